/*
 * Stateless helpers for app version, a persistent app id, real screen size, file name and
 * extension parsing from URLs, and temporary image files. getAdid reads and writes PreferenceUtil
 * under one key, so the id is generated once and reused afterwards.
 */
package com.kt.ktmyr.Util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Environment
import android.text.TextUtils
import android.util.Log

import com.xshield.dc

import java.io.File
import java.util.UUID

class PackageUtil {
    fun getVersionName(context: Context): String {
        val packageInfo = context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        return packageInfo.versionName
    }

    /*
    * APPID
    * */
    fun getAdid(context: Context): String {
        // An empty stored value counts as missing. A new random UUID is then saved under the same
        // key, so later calls return it.
        val adid =
            PreferenceUtil(context).getString(dc.`ʒ͍̒͏`(1982031312))
        if (!TextUtils.isEmpty(adid)) {
            Log.d("", dc.`ʒ͍̒͏`(1982031144) + adid)
            return adid
        }

        val newAdid = UUID.randomUUID().toString()
        Log.d("", "APPID 생성 = " + newAdid)
        PreferenceUtil(context).setString(
            dc.`ʒ͍̒͏`(1982031312),
            newAdid
        )
        return newAdid
    }

    fun getWidth(context: Context): String {
        // context must be an Activity, or the cast throws ClassCastException. getRealSize includes
        // areas covered by system bars.
        val display = (context as Activity).windowManager.defaultDisplay
        val realSize = Point()
        display.getRealSize(realSize)
        return realSize.x.toString()
    }

    fun getHeight(context: Context): String {
        val display = (context as Activity).windowManager.defaultDisplay
        val realSize = Point()
        display.getRealSize(realSize)
        return realSize.y.toString()
    }

    fun getFileNameFromUrl(url: String): String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }

        var tmpUrl = url
        if (tmpUrl.contains("?")) {
            // URL에 쿼리 스트링이 있으면 제거
            tmpUrl = url.substring(0, tmpUrl.indexOf(dc.`ʒ͍̒͏`(1982030336)))
        }

        // Takes the last segment after the query is cut off. For example, "a/b/photo.jpg" gives
        // "photo.jpg", and a trailing slash gives "".
        val split = tmpUrl.split("/")
        if (split.isNotEmpty()) {
            return split[split.size - 1]
        }

        return ""
    }

    fun getFileExtFromUrl(url: String): String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }

        var tmpUrl = url
        if (tmpUrl.contains("?")) {
            // URL에 쿼리 스트링이 있으면 제거
            tmpUrl = url.substring(0, tmpUrl.indexOf(dc.`ʒ͍̒͏`(1982030336)))
        }

        // Only the last path segment is split on dots. "a/b/photo.tar.gz" gives "gz", while
        // "a/b/readme" gives "" because its split has one element, and dots in earlier segments
        // never count.
        val split = tmpUrl.substringAfterLast("/").split(".")
        if (split.size > 1) {
            return split[split.size - 1]
        }

        return ""
    }

    fun createImageFile(context : Context): File {

        // When getExternalFilesDir returns null, createTempFile falls back to the system temporary
        // directory. The name is the prefix, a generated number and the suffix.
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            dc.`_̌ȏ͎ɑ`(1312758737),   /* 원하는 접두어 */
            dc.`ɍȎʒ̎`(1178370287),  /* 원하는 접미어 */
            storageDir     /* 원하는 디렉토리 */
        )
    }
}
