/*
 * Lists the authenticator sets from UafProcessor.getAuthenticatorInfos, one row each, and on a tap
 * sends one ASM request per authenticator in the chosen set through AsmRequestDispatcher. Every
 * early exit (no choices, a failed dispatch, back) sends a status through
 * UafProcessor.sendErrorResponse before finishing, so the caller always gets an answer.
 * StateManager is marked busy before the requests go out.
 */
package com.kt.ibaf.sdk.client.asm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.zenteren.fido.uaf.protocol.Operation;
import com.kt.ibaf.sdk.R;
import com.kt.ibaf.sdk.client.asm.handler.AsmRequestDispatcher;
import com.kt.ibaf.sdk.client.process.UafProcessor;
import com.kt.ibaf.sdk.common.StateManager;
import com.kt.ibaf.sdk.common.StatusCodes;
import com.xshield.dc;

/**
 * The choice of authenticators for a UAF request: one row per set of authenticators the request's
 * policy accepts. The chosen set gets the ASM Register (or Authenticate) requests; the ASM's
 * answers come back to this screen, which the response handling closes. Going back cancels.
 */
public class AsmListActivity extends Activity {
    private AuthenticatorInfo[][] choices;
    private String operation;
    private String appID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operation = getIntent().getStringExtra(dc.ʎ̏͌ʓ(-448313926));
        appID = getIntent().getStringExtra("");
        choices = UafProcessor.getAuthenticatorInfos();
        // Null and an empty array both end here, before any layout is set.
        if (choices == null || choices.length == 0) {
            UafProcessor.sendErrorResponse(StatusCodes.NO_SUITABLE_AUTHENTICATOR);
            finish();
            return;
        }

        setContentView(R.layout.ibaf_activity_asm_list);
        String[] rows = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            // A row joins each authenticator's title, or its AAID when the title is null, with " +
            // "; a set titled "PIN" and "Face" shows "PIN + Face".
            StringBuilder row = new StringBuilder();
            for (AuthenticatorInfo info : choices[i]) {
                row.append(row.length() > 0 ? " + " : "").append(info.getTitle() != null ? info.getTitle() : info.getAaid());
            }
            rows[i] = row.toString();
        }
        ListView list = findViewById(R.id.ibaf_asm_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });
    }

    private void choose(int position) {
        // Set before the first request goes out.
        StateManager.getInstance().setBusy(true);
        try {
            for (AuthenticatorInfo info : choices[position]) {
                // Any operation other than Reg's string, null included, sends Authenticate.
                if (Operation.Reg.toString().equals(operation)) {
                    AsmRequestDispatcher.sendRegister(this, appID, info);
                } else {
                    AsmRequestDispatcher.sendAuthenticate(this, appID, info);
                }
            }
        } catch (UafException e) {
            UafProcessor.sendErrorResponse(e.getStatusCode());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        UafProcessor.sendErrorResponse(StatusCodes.USER_CANCELLED);
        finish();
    }
}
