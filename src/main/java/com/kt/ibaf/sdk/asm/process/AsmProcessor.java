/*
 * Runs one ASM request at a time. start parses the request JSON, picks a handler for the request
 * type and posts MSG_START to it. The authenticator result listener turns each reply Intent into a
 * MSG_RESULT message on whatever handler is current. finishWithResult reports to the caller's
 * callback, purges the handler's logged messages and drops the handler. verifyAndFinish and
 * getKeyHandles work directly on the registration databases for the session's current persona id.
 */
package com.kt.ibaf.sdk.asm.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.zenteren.fido.uaf.util.Base64URLHelper;
import com.kt.ibaf.sdk.AlgorithmStrings;
import com.kt.ibaf.sdk.asm.db.AsmRegistrationRecord;
import com.kt.ibaf.sdk.asm.db.AuthDatabaseHelper;
import com.kt.ibaf.sdk.asm.uaf.asm.api.ASMRequest;
import com.kt.ibaf.sdk.asm.uaf.asm.api.Request;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;
import com.kt.ibaf.sdk.authnr.operation.AuthnrResultListener;
import com.kt.ibaf.sdk.client.operation.ClientStrings;
import com.kt.ibaf.sdk.common.DJsonParser;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.common.SdkSession;

/**
 * Keeps a single handler and callback, so a second start before the first finishes redirects later
 * results to the new handler and callback.
 */
public class AsmProcessor {
    /**
     * Has the same value as Activity.RESULT_OK; the listener compares the authenticator's result
     * code against it.
     */
    public static final int RESULT_OK = -1;
    private OperationHandler handler;
    private ProcessCallback callback;
    private AuthnrResultListener authnrListener;
    /**
     * Lets the anonymous classes below pass this processor to handlers, since a bare this inside
     * them would name the anonymous class.
     */
    private AsmProcessor owner = this;
    private Request request;

    public AuthnrResultListener getAuthnrListener() {
        return authnrListener;
    }

    //---------------------------------------------------------------------------------------------
    private void createAuthnrListener()
    {
        Logger.debug(AlgorithmStrings.decode(""));
        // The listener reads the handler field when each result arrives, not when the listener is
        // created, so replies go to the handler that is current at that moment.
        authnrListener = new AuthnrResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                Logger.debug(ClientStrings.decode((Object) ""));

                // Only RESULT_OK forwards data. Any other code ends the operation with that code
                // as the error string; for example, 0 becomes "0".
                if (resultCode == RESULT_OK) {
                    if (handler != null) {
                        // The reply bundle is posted as MSG_RESULT instead of being handled here,
                        // so it is processed on the handler's thread after any messages already
                        // queued.
                        Bundle b = data.getBundleExtra(com.xshield.dc.ǌ̒ʑǎ(-963544244));
                        Message msg = handler.obtainMessage();
                        msg.what = OperationHandler.MSG_RESULT;
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } else {
                        Logger.debug(AsmRegistrationRecord.decode((Object) ""));
                        // A null handler means finishWithResult already ran or no handler was set,
                        // so the reply is dropped and the callback is told.
                        finishWithResult("", null);
                    }
                } else {
                    Logger.debug(ClientStrings.decode((Object) ""));
                    String err = String.valueOf(resultCode);
                    finishWithResult(err, null);
                }
            }
        };
    }

    //---------------------------------------------------------------------------------------------
    private void installAndThen(Context context, DbInstaller.InstallCompleteCallback callback)
    {
        DbInstaller installer = new DbInstaller(context);
        installer.startInstall(callback);
    }

    //---------------------------------------------------------------------------------------------
    public void start(final Activity activity, final String reqMsg, ProcessCallback callback)
    {
        this.callback = callback;

        //Create the authenticator result listener first,
        //   which is referenced by handlers
        createAuthnrListener();

        try {
            Logger.debug(new StringBuilder().insert(0, AsmStrings.decode("")).append(activity.getClass().getSimpleName()).toString());

            // A null or empty message ends the call at once, before any parsing.
            if ((reqMsg == null) || ((reqMsg != null) && (reqMsg.length() <= 0))) {
                finishWithResult("", null);
                return;
            }

            ASMRequest asmRequest = DJsonParser.fromJson(reqMsg, ASMRequest.class);
            // A failed parse ends the call the same way as an empty message.
            if (asmRequest == null) {
                finishWithResult("", null);
                return;
            }

            request = asmRequest.getRequestType();
            // A missing request type throws here, and the catch below ends the operation.
            Logger.debug(new StringBuilder().insert(0, AlgorithmStrings.decode("")).append(request.name()).toString());
            switch (request) {
                case Register:
                    handler = new RegisterProcess(activity, owner, reqMsg);
                    handler.sendEmptyMessage(OperationHandler.MSG_START);
                    break;
                case Authenticate:
                    handler = new AuthenticateHandler(activity, owner, reqMsg);
                    handler.sendEmptyMessage(OperationHandler.MSG_START);
                    break;
                case Deregister:
                    handler = new DeregisterProcess(activity, owner, reqMsg);
                    handler.sendEmptyMessage(OperationHandler.MSG_START);
                    break;
                case OpenSettings:
                    handler = new OpenSettingsProcess(activity, owner, reqMsg);
                    handler.sendEmptyMessage(OperationHandler.MSG_START);
                    break;
                case GetInfo:
                    // GetInfo is the one request type that waits for DbInstaller. Its handler is
                    // created and started only in onComplete, so the handler field does not change
                    // until the install finishes.
                    installAndThen(activity, new DbInstaller.InstallCompleteCallback(){
                        @Override
                        public void onComplete()
                        {
                            handler = new GetInfoHandler(activity, owner, reqMsg);
                            handler.sendEmptyMessage(OperationHandler.MSG_START);
                        }});
                    break;
                case GetRegistrations:
                    handler = new GetRegistrationsHandler(activity, owner, reqMsg);
                    handler.sendEmptyMessage(OperationHandler.MSG_START);
                    break;
                // Any other request type creates no handler and calls nothing, so the callback is
                // not invoked for it.
                default:
                    break;
            }
        } catch (Exception error) {
            // Any exception during parsing or handler setup is logged and then reported through
            // finishWithResult.
            Logger.error(error);
            finishWithResult("", null);
        }
    }

    //---------------------------------------------------------------------------------------------
    public void verifyAndFinish(Activity activity, String aaid, ProcessCallback callback)
    {
        Logger.debug(AsmStrings.decode(""));
        this.callback = callback;
        // The ASM database keys records by the Base64URL text of the persona id, while the
        // authenticator database takes the raw bytes.
        byte[] personaId = SdkSession.getInstance().getQrDataBytes();

        boolean deletedAsm, deletedAuthnr;
        // A non-empty aaid limits deletion to that authenticator's records; a null or empty aaid
        // removes every record for the persona.
        if ((aaid != null) && (aaid.length() > 0)) {
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] aaidBytes = aaid.getBytes();
            deletedAsm = AuthDatabaseHelper.getInstance(activity).deleteRegisterInfoByAaid(Base64URLHelper.encodeToString(personaId), aaid);
            deletedAuthnr = AuthenticatorDatabase.getInstance(activity).deleteByAaidAndPersonaId(personaId, aaidBytes);
        } else {
            deletedAsm = AuthDatabaseHelper.getInstance(activity).deleteRegisterInfoByClause(Base64URLHelper.encodeToString(personaId));
            deletedAuthnr = AuthenticatorDatabase.getInstance(activity).deleteByPersonaId(personaId);
        }

        Logger.debug(new StringBuilder().insert(0, AlgorithmStrings.decode("")).append(deletedAsm).append(AsmStrings.decode("")).append(deletedAuthnr).toString());

        if (deletedAsm && deletedAuthnr) {
            finishWithResult("", null);
        } else {
            finishWithResult("", null);
        }
    }

    //---------------------------------------------------------------------------------------------
    public String[] getKeyHandles(Context context)
    {
        Logger.debug(AlgorithmStrings.decode(""));
        byte[] personaId = SdkSession.getInstance().getQrDataBytes();
        // Returns whatever getAaidsByCondition finds for the Base64URL form of the current persona
        // id.
        String[] keyHandles = AuthDatabaseHelper.getInstance(context).getAaidsByCondition(Base64URLHelper.encodeToString(personaId));
        return keyHandles;
    }

    //---------------------------------------------------------------------------------------------
    protected void finishWithResult(String error, String result)
    {
        // The callback is not cleared afterwards, so a second call reports again; only the handler
        // is cleared.
        if (callback != null) {
            callback.onResult(error, result);
        }

        if (handler != null) {
            if (handler.getMessageLog() != null) {
                // Removing each logged message id stops queued steps from running after the result
                // is reported. Messages whose ids are not in the log stay queued.
                for (Integer messageID : handler.getMessageLog()) {
                    handler.removeMessages(messageID);
                }
            }

            // With the handler cleared, later authenticator results take the no-handler branch in
            // the listener.
            handler = null;
            Logger.debug(AsmStrings.decode(""));
        }
    }
}
