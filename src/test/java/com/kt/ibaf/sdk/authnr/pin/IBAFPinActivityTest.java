/*
 * Robolectric tests that drive the PIN screen only through its intent extras and read what it
 * reports to a WaitingOperation. pinIntent puts a mode, an aaid byte array and a three-byte array
 * under keys from dc. Mode 10000 gives the two-field registration screen, and mode 10001 gives the
 * one-field verification screen. Each test installs the operation before it builds the activity,
 * so that every result the screen reports lands in that operation's list.
 */
package com.kt.ibaf.sdk.authnr.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kt.ibaf.sdk.R;
import com.kt.ibaf.sdk.authnr.operation.WaitingOperation;
import com.xshield.dc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IBAFPinActivityTest {

    private static Intent pinIntent(int mode, byte[] aaid) {
        return new Intent(RuntimeEnvironment.getApplication(), IBAFPinActivity.class)
                .putExtra(dc.ʒ͍̒͏(1981829752), mode)
                .putExtra(dc.ɍȎʒ̎(1178368079), aaid)
                .putExtra(dc.ʒ͍̒͏(1981830016), new byte[] { 1, 2, 3 });
    }

    /**
     * Both input forms use the same child id for their EditText, so the lookup must go through the
     * form's own view first; a lookup on the activity would find only the first match.
     */
    private static EditText field(IBAFPinActivity pin, int form) {
        return pin.findViewById(form).findViewById(R.id.ibaf_fc_authnr_pin_input_edit);
    }

    @Test
    public void registrationTakesTheTypedPasscodeUpToTheKeypadsHiddenResultKeys() throws Exception {
        WaitingOperation operation = WaitingOperation.install();
        IBAFPinActivity pin = Robolectric.buildActivity(IBAFPinActivity.class, pinIntent(10000, "0012#0001".getBytes()))
                .setup().get();
        TextView description = pin.findViewById(R.id.ibaf_authnr_pin_desc_txt);
        assertEquals(pin.getString(R.string.ibaf_pin_reg), ((TextView) pin.findViewById(R.id.ibaf_authenticator_name_text)).getText());
        assertEquals(pin.getString(R.string.ibaf_pin_reg_desc), description.getText());
        assertEquals(View.VISIBLE, pin.findViewById(R.id.ibaf_authnr_pin_input_form2).getVisibility());

        // five digits, then the second field: the keypad closes the first input as too short
        field(pin, R.id.ibaf_authnr_pin_input_form1).setText("12345");
        // Moving to the second field is what makes the keypad judge the first one; five digits
        // fail and six end the input, so six is the shortest entry accepted here.
        field(pin, R.id.ibaf_authnr_pin_input_form2).performClick();
        assertEquals(pin.getString(R.string.ibaf_pin_input_desc_minlenght), description.getText());
        assertEquals(pin.getColor(R.color.ibaf_mahogany), description.getCurrentTextColor());
        assertEquals("", field(pin, R.id.ibaf_authnr_pin_input_form1).getText().toString());

        // six digits end the input; the keypad's result (length, cipher data) is read under
        // hidden keys, so the entry never completes: nothing is reported, the screen stays
        field(pin, R.id.ibaf_authnr_pin_input_form2).setText("123456");
        // An empty list also shows that the screen reports nothing while the entry is left
        // incomplete.
        assertTrue(operation.results.isEmpty());
        assertFalse(pin.isFinishing());

        // Only the bottom button makes the screen report: a single result, 5 under request code
        // 10000, after which the activity finishes.
        pin.findViewById(R.id.ibaf_fc_authnr_common_contants_bottom_btn).performClick();
        assertEquals("[10000:5]", operation.results.toString());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void verificationShowsOneFieldAndAScreenWithoutItsDataEndsAtOnce() throws Exception {
        WaitingOperation operation = WaitingOperation.install();
        IBAFPinActivity pin = Robolectric.buildActivity(IBAFPinActivity.class, pinIntent(10001, "0012#0001".getBytes()))
                .setup().get();
        assertEquals(View.GONE, pin.findViewById(R.id.ibaf_authnr_pin_input_form2).getVisibility());
        assertEquals(pin.getString(R.string.ibaf_pin_auth_desc),
                ((TextView) pin.findViewById(R.id.ibaf_authnr_pin_desc_txt)).getText());
        // Going back on the verification screen reports 5 under code 10001, which is the first of
        // the two results asserted below.
        pin.onBackPressed();

        // With an empty aaid, create() alone is enough: the screen reports 1 and finishes before
        // any start or resume.
        IBAFPinActivity empty = Robolectric.buildActivity(IBAFPinActivity.class, pinIntent(10001, new byte[0])).create().get();
        assertEquals("[10001:5, 10001:1]", operation.results.toString());
        assertTrue(empty.isFinishing());
    }
}
