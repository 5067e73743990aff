/*
 * Builds and shows an AlertDialog in a single call per variant. Each method creates a fresh
 * AlertDialog.Builder on the given context, sets the title and message (as resource ids or as
 * text, depending on the overload), attaches one or two buttons and shows the dialog immediately.
 * Nothing is returned, so a caller cannot keep a handle to dismiss the dialog later. Closing
 * happens through the buttons, or through cancellation where the dialog stays cancelable. The
 * context must be able to host a window, such as an Activity.
 */
package com.kt.ibaf.sdk.authnr.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.view.View;

import com.kt.ibaf.sdk.R;

public class DialogHelper {

	/**
	 * Int title and message are string resource ids resolved against c. A confirm button labelled
	 * ibaf_confirm_btn sits in the negative slot and only dismisses the dialog.
	 */
	public static void showAlert(Context c, int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.ibaf_confirm_btn, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public static void showAlert(Context c, int title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.ibaf_confirm_btn, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public static void showAlert(Context c, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.ibaf_confirm_btn, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * The caller's listener is the only click handling. The dialog still stays cancelable by the
	 * back key or an outside touch, and cancelling it does not invoke onClickListener.
	 */
	public static void showAlertWithListener(Context c, String title, String message, OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.ibaf_confirm_btn, onClickListener);
		builder.show();
	}

	public static void showAlertWithListener(Context c, int title, int message, OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.ibaf_confirm_btn, onClickListener);
		builder.show();
	}

    public static void showAlertWithListener(Context c, String title, int message, OnClickListener onClickListener) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton(R.string.ibaf_confirm_btn, onClickListener);
			builder.show();
	}

    public static void showAlertNonCancelable(Context c, String title, String message, OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.ibaf_confirm_btn, onClickListener);
        // setCancelable(false) stops cancellation by the back key and by outside touch, and the
        // key listener below swallows every key event. The confirm button is therefore the only
        // way out, so onClickListener must cope with that; passing null lets the button simply
        // dismiss the dialog.
        builder.setCancelable(false);
        builder.setOnKeyListener(new OnKeyListener() {

            // 모든 키 입력을 소비하여 키로는 닫히지 않게 한다
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        builder.show();
    }  

	public static void showTwoButtonAlert(Context c, String title, String message, int positiveButtonStringId, OnClickListener positiveOnClickListener, int negativeButtonStringId, OnClickListener negativeOnClickListener) {
		// Only this overload forces the light device-default dialog theme; the others use the
		// theme resolved from c.
		AlertDialog.Builder builder = new AlertDialog.Builder(c, android.R.style.Theme_DeviceDefault_Light_Dialog);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButtonStringId, positiveOnClickListener);
		builder.setNegativeButton(negativeButtonStringId,negativeOnClickListener);

		builder.show();
	}

	public static void showTwoButtonAlert(Context c, int title, String message, int positiveButtonStringId, OnClickListener positiveOnClickListener, int negativeButtonStringId, OnClickListener negativeOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButtonStringId, positiveOnClickListener);
		builder.setNegativeButton(negativeButtonStringId,negativeOnClickListener); 

		builder.show();
	}

	/**
	 * Shows a single positive button. The cancel listener fires only when the dialog is cancelled
	 * by the back key or an outside touch, not when the button is pressed, so a caller that needs
	 * one exit path must handle both.
	 */
	public static void showAlertWithCancel(Context c, String title, String message, int positiveButtonStringId, OnClickListener positiveOnClickListener, OnCancelListener listener) {   
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButtonStringId, positiveOnClickListener);
		builder.setOnCancelListener(listener);
		builder.show();
	}

	public static void showTwoButtonAlert(Context c, int title, int message, int positiveButtonStringId, OnClickListener positiveOnClickListener, int negativeButtonStringId, OnClickListener negativeOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButtonStringId, positiveOnClickListener);
		builder.setNegativeButton(negativeButtonStringId,negativeOnClickListener);
		
		builder.show();
	}
	
	/**
	 * The given view takes the place of a message. It must not already have a parent, or attaching
	 * it to the dialog throws.
	 */
	public static void showViewAlert(Context c, int title, View view, int positiveButtonStringId, OnClickListener positiveOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setView(view);
		builder.setPositiveButton(positiveButtonStringId, positiveOnClickListener);

		builder.show();
	}

}
