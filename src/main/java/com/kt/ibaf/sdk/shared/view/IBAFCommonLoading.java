/*
 * Static state shared by the whole process: one context and at most one dialog at a time.
 */
package com.kt.ibaf.sdk.shared.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The SDK's one loading indicator: shown on the screen last given to setContext while an
 * operation works; setContext(null) lets go of that screen.
 */
public final class IBAFCommonLoading {
    private static Context context;
    private static ProgressDialog dialog;

    private IBAFCommonLoading() {
    }

    public static void setContext(Context ctx) {
        if (ctx != context) {
            // Switching to another screen first dismisses the dialog shown on the old one, so it
            // never stays tied to a screen that was replaced.
            setShowing(false);
        }
        context = ctx;
    }

    public static void setShowing(boolean showing) {
        // Showing twice keeps a single dialog, and with no context set nothing is shown.
        if (showing && dialog == null && context != null) {
            dialog = new ProgressDialog(context);
            // Not cancelable, so back does not close it; only setShowing(false) or a setContext to
            // another screen ends it.
            dialog.setCancelable(false);
            dialog.show();
        } else if (!showing && dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
