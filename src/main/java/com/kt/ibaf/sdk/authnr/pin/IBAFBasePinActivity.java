/*
 * Runs a passcode screen for one authenticator operation. onCreate reads the task type, then the
 * AAID and session data from the intent, and fails at once with status 1 if either is empty;
 * otherwise it builds the shared layout and picks the register or verify forms from the task type.
 * A subclass supplies the keypad through applyLayout, then calls savePasscode or checkPasscode,
 * startPasscodeUpdate in the two-step case, and finishWithResult. Every exit, including back and
 * the bottom button, goes through finishWithResult, which reports to OperationRouter under
 * taskType before the screen closes.
 */
package com.kt.ibaf.sdk.authnr.pin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.R;
import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.common.CryptoUtil;
import com.kt.ibaf.sdk.common.FIDOBaseActivity;
import com.xshield.dc;

/**
 * The passcode authenticator's screen: the mode the operation asks for (10000 register a new
 * passcode, typed twice; 10001 verify it; 10002 verify it, then register a new one), the input
 * forms the subclass fills with its keypad, the description line, the stored passcode, and the
 * status it ends with, handed to the waiting operation.
 */
public abstract class IBAFBasePinActivity extends FIDOBaseActivity {

    public enum PasscodeInputMode {
        Register, Verify
    }

    /**
     * Form1 belongs to both modes and form2 only to register, so the passcode is typed twice
     * there; showForms relies on this when it hides every form except VERIFY_FORMS[0] in verify
     * mode.
     */
    private static final int[] REGISTER_FORMS = { R.id.ibaf_authnr_pin_input_form1, R.id.ibaf_authnr_pin_input_form2 };
    private static final int[] VERIFY_FORMS = { R.id.ibaf_authnr_pin_input_form1 };

    protected Context context;
    /**
     * Read once in onCreate and 0 when the extra is missing, which takes the verify branch;
     * finishWithResult also reports under it, so it must not change while the screen is open.
     */
    protected int taskType;
    protected PasscodeInputMode inputMode;
    protected int descriptionResId;
    protected int failCount;
    protected PasscodeStore passcodeStore;
    protected String storeName;
    protected String storeKey;

    private RelativeLayout pinLayout;
    private TextView descText;

    /** Lets the keypad work on the given input forms (ids of views inside technicalPinLayout). */
    protected abstract void applyLayout(RelativeLayout technicalPinLayout, int[] inputForms);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Intent intent = getIntent();
        taskType = intent.getIntExtra(dc.ʒ͍̒͏(1981829752), 0);
        byte[] aaid = intent.getByteArrayExtra(dc.ɍȎʒ̎(1178368079));
        byte[] sessionData = intent.getByteArrayExtra(dc.ʒ͍̒͏(1981830016));
        // taskType is read before this check, so an incomplete request is still reported under the
        // right task; the return keeps the rest of onCreate from building a layout or a store.
        if (ByteHelper.isEmpty(aaid) || ByteHelper.isEmpty(sessionData)) {
            finishWithResult((short) 1);
            return;
        }
        passcodeStore = new PasscodeStore(this);
        // The AAID becomes the store name and the unique id the store key, kept as strings for
        // every later save and check.
        storeName = new String(aaid);
        storeKey = new String(CryptoUtil.getUniqueId());

        setContentView(R.layout.activity_fc_authnr_common);
        RelativeLayout container = findViewById(R.id.ibaf_fc_authnr_common_center_layout);
        pinLayout = (RelativeLayout) View.inflate(this, R.layout.ibaf_authnr_pin, null);
        container.addView(pinLayout);
        descText = pinLayout.findViewById(R.id.ibaf_authnr_pin_desc_txt);
        // The bottom button and onBackPressed send the same status 5, so the waiting operation
        // sees both exits alike.
        findViewById(R.id.ibaf_fc_authnr_common_contants_bottom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult((short) 5);
            }
        });

        // Only 10000 starts with the register forms; 10001, 10002 and any other value start in
        // verify mode, and 10002 moves to register later through startPasscodeUpdate.
        if (taskType == 10000) {
            showForms(PasscodeInputMode.Register, R.string.ibaf_pin_reg_desc, R.string.ibaf_pin_reg);
        } else {
            showForms(PasscodeInputMode.Verify, R.string.ibaf_pin_auth_desc, R.string.ibaf_pin_auth);
        }
    }

    /**
     * Switches the screen to a mode: records the mode and description for later messages, sets the
     * title, shows and clears the forms, and hands only the chosen form ids to the subclass.
     */
    private void showForms(PasscodeInputMode mode, int descriptionId, int titleId) {
        inputMode = mode;
        descriptionResId = descriptionId;
        ((TextView) findViewById(R.id.ibaf_authenticator_name_text)).setText(titleId);
        int[] forms = mode == PasscodeInputMode.Register ? REGISTER_FORMS : VERIFY_FORMS;
        // Walks every form, not just the chosen ones, so a form from an earlier mode is hidden and
        // emptied; in verify mode form1 stays visible and form2 becomes GONE, and after
        // startPasscodeUpdate both are visible again with empty text.
        for (int form : REGISTER_FORMS) {
            View formView = pinLayout.findViewById(form);
            formView.setVisibility(mode == PasscodeInputMode.Register || form == VERIFY_FORMS[0] ? View.VISIBLE : View.GONE);
            ((EditText) formView.findViewById(R.id.ibaf_fc_authnr_pin_input_edit)).setText("");
        }
        showDescription(false, descriptionId);
        // Runs last, so the subclass gets forms that are already visible and cleared.
        applyLayout(pinLayout, forms);
    }

    /** After the current passcode was verified (mode 10002): the new passcode, typed twice. */
    protected void startPasscodeUpdate() {
        showForms(PasscodeInputMode.Register, R.string.ibaf_pin_update_desc, R.string.ibaf_pin_update);
    }

    protected void showDescription(boolean isError, int resId) {
        showDescriptionText(isError, getString(resId));
    }

    /**
     * Text and color are set together, so an error color never stays behind on a normal message.
     */
    protected void showDescriptionText(boolean isError, String text) {
        descText.setText(text);
        descText.setTextColor(getResources().getColor(isError ? R.color.ibaf_mahogany : R.color.ibaf_zambezi, null));
    }

    /**
     * Both use the name and key fixed in onCreate, so they work only after onCreate got past its
     * empty-input check.
     */
    protected boolean savePasscode(byte[] passcode) {
        return passcodeStore.save(storeName, storeKey, passcode);
    }

    protected boolean checkPasscode(byte[] passcode) {
        return passcodeStore.check(storeName, storeKey, passcode);
    }

    /**
     * Another entry point that ends exactly as finishWithResult does.
     */
    public void onResultCode(short resultCode) {
        finishWithResult(resultCode);
    }

    @Override
    public void finishWithStatus(short status) {
        finishWithResult(status);
    }

    @Override
    public void onBackPressed() {
        finishWithResult((short) 5);
    }

    /** Hands the status to the operation waiting for this screen, then closes it. */
    protected void finishWithResult(short status) {
        // The status travels in a bundle inside the result intent, handed straight to
        // OperationRouter under taskType rather than set as the activity's result; finish comes
        // after, so the router hears before the screen closes.
        Bundle dataBundle = new Bundle();
        dataBundle.putShort(dc.ȒƏˎ͌(-871481739), status);
        Intent intent = new Intent();
        intent.putExtra(dc.ǌ̒ʑǎ(-963544244), dataBundle);
        OperationRouter.getInstance().onActivityResult(taskType, intent);
        finish();
    }
}
