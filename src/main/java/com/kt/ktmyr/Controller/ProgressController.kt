/*
 * Each controller holds one dialog, shown over the activity with a bare ProgressBar on a
 * transparent background.
 */
package com.kt.ktmyr.Controller

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/** A loading indicator over the activity while a page loads. */
class ProgressController {
    private var dialog: Dialog? = null

    fun showProgress(activity: Activity) {
        // Returns early, so repeated calls show one dialog and none is attached to an activity
        // that is closing.
        if (activity.isFinishing || dialog?.isShowing == true) return
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            show()
        }
    }

    fun dismissProgress(activity: Activity) {
        // Skips dismiss on a destroyed activity, whose window is gone; the reference is cleared
        // either way, so the next showProgress starts fresh.
        dialog?.let { if (it.isShowing && !activity.isDestroyed) it.dismiss() }
        dialog = null
    }
}
