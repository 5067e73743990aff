/*
 * Builds the app's AlertDialogs and reports every button press through the single private
 * clicked() path. That path calls whichever listeners are set: the Boolean lambda, the string
 * OnDialogClickListener, or both. clicked reads the listeners at the moment of the press, so a
 * listener set after show() but before the tap is still heard. Setting a listener replaces the
 * earlier one of the same kind.
 */
package com.kt.ktmyr.Util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.kt.ktmyr.data.DTO.SettingWidget
import com.xshield.dc

/**
 * The app's dialogs. A listener hears which button was pressed: "1" (or false) for the first
 * button, dc.ǌ̒ʑǎ(-963552492) (or true) for the other; a dialog with one button answers true. The
 * line picker leaves the line chosen in selectedIndex.
 */
class DialogUtil(val context: Context) {
    interface OnDialogClickListener {
        fun onClicked(which: String)
    }

    private var listener: ((Boolean) -> Unit)? = null
    private var dialogClickListener: OnDialogClickListener? = null
    /**
     * showRadioConfirmationDialog writes this as the user taps lines; the caller reads it when the
     * true answer arrives.
     */
    var selectedIndex = 0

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

    /**
     * setCancelable(false) stops back and outside taps from closing the dialog, so every close
     * goes through a button and the listener always hears one answer.
     */
    fun showTitle2Dialog(context: Context, title: String, msg: String, btnNo: String, btnYes: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setCancelable(false)
            .setNegativeButton(btnNo) { _, _ -> clicked(false) }
            .setPositiveButton(btnYes) { _, _ -> clicked(true) }
            .show()
    }

    /**
     * Not cancelable either, so the lone button is the only way out and it always reports true.
     */
    fun showTitle1Dialog(context: Context, title: String, msg: String, btn: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(btn) { _, _ -> clicked(true) }
            .show()
    }

    /** One button that only closes the dialog. */
    fun showTitle1DialogDismiss(context: Context, title: String, msg: String, btn: String) {
        // This dialog is cancelable by default, so back or an outside tap also closes it without
        // reporting anything.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(btn, null)
            .show()
    }

    /** Like showTitle2Dialog, with an info text under the message. */
    fun showTitleinfo2Dialog(context: Context, title: String, msg: String, info: String, btnNo: String, btnYes: String) {
        // The info text follows the message after a blank line.
        showTitle2Dialog(context, title, msg + "\n\n" + info, btnNo, btnYes)
    }

    /** The lines to pick from, selectedIndex checked first; confirming answers true with the pick in selectedIndex. */
    fun showRadioConfirmationDialog(activity: Activity, list: MutableList<SettingWidget>, selectedIndex: Int) {
        // Set before the dialog shows, so confirming without any tap returns the line that was
        // preselected.
        this.selectedIndex = selectedIndex
        // Each row is the masked number, two spaces, then bizrNm and prodNm. For example, telNum
        // "01012345678" starts its row with "010-****-5678  ".
        val items = list.map { "${UtilControll.phoneNumMasking(it.telNum)}  ${it.bizrNm} ${it.prodNm}" }.toTypedArray()
        // A tap only moves selectedIndex; nothing is reported until a button is pressed. Cancel
        // reports false but leaves selectedIndex at the last line tapped.
        AlertDialog.Builder(activity)
            .setTitle("위젯 회선 선택")
            .setSingleChoiceItems(items, selectedIndex) { _, which -> this.selectedIndex = which }
            .setNegativeButton("취소") { _, _ -> clicked(false) }
            .setPositiveButton("확인") { _, _ -> clicked(true) }
            .show()
    }
}
