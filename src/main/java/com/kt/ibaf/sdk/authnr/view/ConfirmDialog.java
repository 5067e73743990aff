/*
 * Builds an AlertDialog around an ImageView showing the given bitmap; callers add buttons through
 * the resource-id overload of setButton.
 */
package com.kt.ibaf.sdk.authnr.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A confirmation dialog that shows an image (a transaction's PNG) above its buttons.
 */
public class ConfirmDialog extends AlertDialog {

    /** The dialog's button layout: two buttons, confirm and cancel. */
    public enum NormalDialogType {
        eTwoButton
    }

    public ConfirmDialog(Activity activity, Bitmap image, NormalDialogType type, boolean cancelable) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        ImageView imageView = new ImageView(activity);
        // Keeps the image's aspect ratio when the dialog scales it.
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(image);
        setView(imageView);
        setCancelable(cancelable);
    }

    /**
     * Resolves the string resource with the dialog's context and passes it to AlertDialog's text
     * overload.
     */
    public void setButton(int whichButton, int textResId, OnClickListener listener) {
        setButton(whichButton, getContext().getString(textResId), listener);
    }
}
