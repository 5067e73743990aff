/*
 * Holds one Retrofit client for the app's server. init builds it from R.string.server_url, and
 * every screen and the widget then share it. Each Api method posts a form of the given fields and
 * returns the raw answer text; ScalarsConverterFactory leaves that text unconverted, for the
 * caller to decrypt. init must run before api is read. Callers call it right before each request,
 * and every call after the first returns at once.
 */
package com.kt.ktmyr.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.kt.ktmyr.R
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The app's server (base URL from res/values/config.xml). Every field is sent aes256-encrypted and
 * every answer is an aes256-encrypted JSON text; callbacks run on the main thread.
 */
object Http {
    /**
     * The paths are relative to the base URL, and Retrofit only accepts a base URL that ends in
     * "/".
     */
    interface Api {
        @FormUrlEncoded
        @POST("api/setting/info")
        fun settingInfo(@Field("authKey") authKey: String, @Field("platform") platform: String, @Field("udid") udid: String): Call<String>

        @FormUrlEncoded
        @POST("api/widget/phoneNumUpdate")
        fun widgetPhoneNumUpdate(@Field("authKey") authKey: String, @Field("platform") platform: String, @Field("phoneNum") phoneNum: String, @Field("udid") udid: String): Call<String>

        @FormUrlEncoded
        @POST("api/alarm/settingUpdate")
        fun alarmSettingUpdate(@Field("authKey") authKey: String, @Field("platform") platform: String, @Field("udid") udid: String, @Field("fcmToken") fcmToken: String,
                               @Field("noticeAlarmYn") noticeAlarmYn: String, @Field("advertAlarmYn") advertAlarmYn: String, @Field("pushAlarmYn") pushAlarmYn: String): Call<String>

        @FormUrlEncoded
        @POST("api/widget/info")
        fun widgetInfo(@Field("authKey") authKey: String, @Field("platform") platform: String, @Field("phoneNum") phoneNum: String, @Field("udid") udid: String): Call<String>
    }

    private var service: Api? = null

    val api: Api
        get() = service ?: throw IllegalStateException("Http.init(context) first")

    /** Builds the client once, from the configured server URL. */
    fun init(context: Context) {
        if (service != null) return
        val main = Handler(Looper.getMainLooper())
        // The callback executor posts every onResponse and onFailure to the main looper, so
        // callers may touch views directly. The requests themselves still run on OkHttp's threads.
        service = Retrofit.Builder()
            .baseUrl(context.getString(R.string.server_url))
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor { main.post(it) }
            .build()
            .create(Api::class.java)
    }
}
