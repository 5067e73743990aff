package com.kt.ktmyr.Util

import android.app.AlertDialog
import android.content.Context
import com.xshield.dc

/**
 * The app's dialogs. A listener hears which button was pressed: "1" (or false) for the first
 * button, dc.ǌ̒ʑǎ(-963552492) (or true) for the other.
 */
class DialogUtil(val context: Context) {
    interface OnDialogClickListener {
        fun onClicked(which: String)
    }

    private var listener: ((Boolean) -> Unit)? = null
    private var dialogClickListener: OnDialogClickListener? = null

    fun setOnClickListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    fun setOnClickListener(listener: OnDialogClickListener) {
        this.dialogClickListener = listener
    }

    private fun clicked(yes: Boolean) {
        listener?.invoke(yes)
        dialogClickListener?.onClicked(if (yes) dc.`ǌ̒ʑǎ`(-963552492) else "1")
    }

    fun showTitle2Dialog(context: Context, title: String, msg: String, btnNo: String, btnYes: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setCancelable(false)
            .setNegativeButton(btnNo) { _, _ -> clicked(false) }
            .setPositiveButton(btnYes) { _, _ -> clicked(true) }
            .show()
    }
}
