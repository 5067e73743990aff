/*
 * Shows a non-cancelable alert on a fully set-up activity, with a title, a message and a null
 * listener, and then checks through Robolectric's shadow of the latest alert dialog that its
 * cancelable flag is off.
 */
package com.kt.ibaf.sdk.authnr.view;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void theNonCancelableAlertCannotBeCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.showAlertNonCancelable(activity, "title", "message", null);
        assertFalse(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }
}
