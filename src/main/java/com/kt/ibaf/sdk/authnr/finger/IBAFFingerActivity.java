/*
 * Runs the on-screen fingerprint step for registration (10000), authentication (10001) or scanning
 * (20000), reading the mode, authenticator ID and session value from its launch Intent. Each
 * onResume asks the FingerprintKeyManager built from the session value to start the read for its
 * mode, and onPause cancels that read. The shared authCallback turns system errors and successes
 * into short status codes. finishWithResult sends the status to OperationRouter, or to the
 * SdkSession scanning listener in scanning mode, and then closes the activity.
 */
package com.kt.ibaf.sdk.authnr.finger;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.R;
import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.common.FIDOBaseActivity;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.common.ResultConverter;
import com.kt.ibaf.sdk.shared.common.SdkSession;
import com.kt.ibaf.sdk.shared.http.HttpMessages;
import com.kt.ibaf.sdk.shared.view.IBAFCommonLoading;
import com.xshield.dc;

/**
 * 지문인증기 액티비티
 */
public class IBAFFingerActivity extends FIDOBaseActivity {

    /**
     * Zero when the extra is missing; finishWithResult still reports to the router under that
     * value.
     */
    private int mode;

    private byte[] aaid = null;
    private byte[] sessionData = null;

    private TextView descText;
    private Button bottomButton;
    private ImageView fingerprintIcon;

    private Context context;

    /**
     * Null when the launch extras were invalid, which makes onResume return at once.
     */
    private FingerprintKeyManager keyManager;

    /**
     * True between onPause and the next onResume, so errors caused by the activity's own cancel do
     * not end it.
     */
    private boolean paused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Without valid extras no layout is set and the activity closes at once with status 1.
        if (readIntentExtras() == true) {
            setContentView(R.layout.activity_fc_authnr_common);

            setupViews();
            bindBottomButton();
        } else {
            finishWithResult((short) 1);
        }

        // The loading indicator is hidden in both branches.
        IBAFCommonLoading.setShowing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;

        // A read is started on every resume, so returning from the background begins a new read
        // after onPause cancelled the old one.
        if (keyManager == null) {
            return;
        }

        // 10000: 등록, 10001: 인증, 20000: 스캐닝
        if (mode == 10000) {
            // A failed enrollment deletes any key it created and reports 3200; the specific code
            // from authenticate is not passed on.
            if (!keyManager.enrollFingerprint(context, authCallback)) {
                keyManager.removeKey();
                finishWithResult((short) 3200);
            }
        } else if (mode == 10001) {
            short status = keyManager.authenticate(context, authCallback);

            // Zero means the read started and the outcome comes later through authCallback; any
            // other code ends the activity at once.
            if (status != 0) {
                finishWithResult(status);
            }
        } else if (mode == 20000) {
            short status = keyManager.startScan(context, authCallback);

            if (status != 0) {
                finishWithResult(status);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is set before cancel so the cancel error delivered to authCallback is ignored.
        paused = true;
        if (keyManager != null) {
            keyManager.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the context held by the loading helper when the activity goes away.
        IBAFCommonLoading.setContext(null);
    }

    @Override
    public void onBackPressed() {
        // Back, the bottom button and a cancelled read all report status 5.
        finishWithResult((short) 5);
    }

    @Override
    public void finishWithStatus(short status) {
        finishWithResult(status);
    }

    private void setupViews() {
        LinearLayout serviceLogo = findViewById(R.id.ibaf_fc_authnr_common_service_applogo_layout);
        // The scan-mode value is used as a drawable resource ID. The logo is shown only when that
        // value is positive and the drawable loads; a load failure leaves it hidden.
        if ((SdkSession.getInstance() != null) && (SdkSession.getInstance().getScanMode() > 0)) {
            Drawable scanModeLogo = null;
            try {
                // From API 21 the theme-aware getDrawable overload is used, here with a null
                // theme.
                if (Build.VERSION.SDK_INT >= 21) {
                    scanModeLogo = getResources().getDrawable(SdkSession.getInstance().getScanMode(), null);
                } else {
                    scanModeLogo = getResources().getDrawable(SdkSession.getInstance().getScanMode());
                }
            } catch (Exception e) {
            }

            if (scanModeLogo != null) {
                ((ImageView) findViewById(R.id.ibaf_fc_authnr_common_service_applogo_img)).setImageDrawable(scanModeLogo);
                serviceLogo.setVisibility(View.VISIBLE);
            }
        }

        TextView titleText = findViewById(R.id.ibaf_authenticator_name_text);

        // The generic authenticator name remains the title for any mode other than the three known
        // ones.
        String title = getString(R.string.ibaf_finger_name);
        if (mode == 10000) {
            title = getString(R.string.ibaf_finger_reg);
        } else if (mode == 10001) {
            title = getString(R.string.ibaf_finger_auth);
        } else if (mode == 20000) {
            title = getString(R.string.ibaf_finger_scanning);
        }

        titleText.setText(title);

        // The fingerprint content is inflated into the center area of the shared layout, and its
        // description text is used for later messages.
        RelativeLayout fingerContainer = (RelativeLayout) View.inflate(context,
                R.layout.activity_fc_authnr_finger, null);
        RelativeLayout container = findViewById(R.id.ibaf_fc_authnr_common_center_layout);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(fingerContainer);

        descText = fingerContainer.findViewById(R.id.ibaf_fc_authnr_finger_desc_txt);

        bottomButton = findViewById(R.id.ibaf_fc_authnr_common_contants_bottom_btn);
    }

    private void bindBottomButton() {
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult((short) 5);
            }
        });
    }

    private boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra(dc.ʒ͍̒͏(1981829752), 0);
            aaid = intent.getByteArrayExtra(dc.ɍȎʒ̎(1178368079));
            sessionData = intent.getByteArrayExtra(dc.ʒ͍̒͏(1981830016));

            //Check Required values
            if (ByteHelper.isEmpty(aaid) || ByteHelper.isEmpty(sessionData)) {
                return false;
            }

            // The session value becomes the persona ID, so it also determines the key alias.
            keyManager = new FingerprintKeyManager(sessionData);

            return true;
        } else {
            Logger.error(HttpMessages.decode(""));
        }

        return false;
    }

    private void showMessageResource(boolean error, int resourceId) {
        // Resource IDs of zero or below are ignored.
        if (resourceId > 0) {
            showMessage(error, getResources().getString(resourceId));
        }
    }

    private void showMessage(boolean error, String msg) {
        // An empty message leaves the current text and color unchanged.
        if (!StringUtil.isEmpty(msg)) {
            descText.setText(msg);

            if (error) {
                descText.setTextColor(getResources().getColor(R.color.ibaf_mahogany));
            } else {
                descText.setTextColor(getResources().getColor(R.color.ibaf_zambezi));
            }
        }
    }

    private void finishWithResult(short status) {
        // In scanning mode the status goes through ResultConverter to the listener, and is dropped
        // if no listener is set. Both paths then finish the activity.
        if (mode != 20000) {
            Intent intent = new Intent();

            Bundle dataBundle = new Bundle();
            // The status goes into a Bundle that is carried inside the result Intent.
            dataBundle.putShort(dc.ȒƏˎ͌(-871481739), status);

            intent.putExtra(dc.ǌ̒ʑǎ(-963544244), dataBundle);

            OperationRouter.getInstance().onActivityResult(mode, intent);
        } else {
            // 스캐닝 결과 전송
            SdkSession.OnScanningListener listener = SdkSession.getInstance().getScanningListener();
            if (listener != null) {
                listener.onResult(ResultConverter.convert(status));
            }
        }
        finish();
    }

    private FingerprintManager.AuthenticationCallback authCallback = new FingerprintManager.AuthenticationCallback() {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);

            // Error IDs of zero or below are ignored.
            if (errMsgId > 0) {
                short status = 3200;
                // User or system cancel maps to 5, a temporary lockout to 3201 and a permanent
                // lockout to 3202; all other errors give 3200.
                if ((errMsgId == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED)
                        || (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED)) {
                    status = 5;
                } else if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    status = 3201;
                } else if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    status = 3202;
                }

                // While paused, the error comes from the activity's own cancel and is ignored, so
                // the read restarted in onResume can continue.
                if (paused == false) {
                    if (mode == 10000) {
                        //RegFail시 생성된 키 삭제
                        keyManager.removeKey();
                    }

                    showMessage(true, String.valueOf(errString));
                    finishWithResult(status);
                }
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);

            showMessage(false, "");

            // Finalizes the Mac this success authorized and runs the registration or
            // authentication step on it; scanning mode returns 0 at once.
            short status = keyManager.checkResult(mode);

            finishWithResult(status);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();

            // A finger that does not match only shows a message; the system keeps the read
            // running, so no status is sent.
            showMessageResource(true, R.string.ibaf_fineerprint_auth_fail);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help messages are passed to the base class but not shown.
            super.onAuthenticationHelp(helpMsgId, helpString);
        }
    };
}
