/*
 * Drives one registration as a chain of handler messages. onStart parses the request JSON. Step 1
 * looks up the authenticator record by index and writes status 1 for it. Step 2 builds a key
 * handle access token, hashes the final challenge, encodes a RegisterCmd and dispatches it with
 * the owner's result listener. When the reply bundle arrives, onResult checks its first TLV tag,
 * decodes the response, stores a registration record built from values set in the earlier steps,
 * and returns the assertion. Every exit goes through sendResponse, which hands the status and JSON
 * to the owner's finishWithResult.
 */
package com.kt.ibaf.sdk.asm.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.auth.crypto.CryptoHelper;
import com.zenteren.fido.uaf.util.Base64URLHelper;
import com.kt.ibaf.sdk.asm.db.AsmAuthenticatorRecord;
import com.kt.ibaf.sdk.asm.db.AsmRegistrationRecord;
import com.kt.ibaf.sdk.asm.db.AuthDatabaseHelper;
import com.kt.ibaf.sdk.asm.uaf.asm.api.RegisterIn;
import com.kt.ibaf.sdk.asm.uaf.asm.api.RegisterOut;
import com.kt.ibaf.sdk.asm.uaf.asm.api.RegisterRequest;
import com.kt.ibaf.sdk.asm.uaf.asm.api.RegisterResponse;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.RegisterCmd;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.RegisterCmdResp;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.authnr.db.UvTokenRecord;
import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.common.CryptoUtil;
import com.kt.ibaf.sdk.common.DJsonParser;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

import java.io.UnsupportedEncodingException;

/**
 * One instance serves a single registration, and its fields carry data from each step to the next.
 */
public class RegisterProcess extends OperationHandler {
    /**
     * Step codes for this handler's own messages; handleMessage lets the base class see each
     * message before checking these codes.
     */
    private static final int STEP_CHECK_AUTHENTICATOR = 1;
    private static final int STEP_SEND_COMMAND        = 2;

    private Activity activity;
    private AsmProcessor owner;
    private String requestJson;
    private RegisterRequest registerRequest;
    private byte[] appIdBytes;
    /**
     * Generated once per instance and mixed into the access token, then stored as Base64URL in the
     * registration record, so the token and the stored key come from the same bytes.
     */
    private byte[] userKey;
    private AsmAuthenticatorRecord authenticatorRecord;
    private AuthDatabaseHelper authDb;
    /**
     * Set by buildCommandData and read in onResult. onResult only has valid values if step 2
     * reached buildCommandData first.
     */
    private byte[] signedChallenge;
    private byte[] keyHandleHash;

    //---------------------------------------------------------------------------------------------
    public RegisterProcess(Activity activity, AsmProcessor owner, String requestJson)
    {
        super();
        this.activity = activity;
        this.owner = owner;
        this.requestJson = requestJson;
        authDb = AuthDatabaseHelper.getInstance(activity);
        userKey = CryptoUtil.generateUserKey();
    }

    //---------------------------------------------------------------------------------------------
    private byte[] buildCommandData(RegisterIn data)
    {
        byte[] keyHandleAccessToken = null;
        if (data != null)
        {
            // appIdBytes and signedChallenge are written here as a side effect because onResult
            // needs them to build the registration record.
            appIdBytes = data.getAppID().getBytes();
            byte[] asmToken = authDb.getAsmToken();
            signedChallenge = CryptoUtil.createSignedChallenge(activity);
            // Combines the app id, the ASM token from the database, this instance's user key and
            // the signed challenge. A null result makes step 2 report status 1.
            keyHandleAccessToken = CryptoUtil.buildKeyHandleAccessToken(appIdBytes, asmToken, userKey, signedChallenge);
        }
        return keyHandleAccessToken;
    }

    //---------------------------------------------------------------------------------------------
    private byte[] hashChallenge(String challenge)
    {
        byte[] hashedChallenge = null;
        try {
            // Any failure yields null. For example, a null challenge throws NullPointerException,
            // lands in the last catch and returns null. An AuthException is swallowed without
            // logging.
            hashedChallenge = CryptoHelper.hashWithSHA256(challenge.getBytes(AsmStrings.decode("")));
        } catch (AuthException error) {
        } catch (UnsupportedEncodingException error) {
            Logger.error(error);
        } catch (Exception error) {
            Logger.error(error);
        }
        return hashedChallenge;
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        int step = msg.what;
        switch(step){
            case STEP_CHECK_AUTHENTICATOR:
            {
                // The index is narrowed to short here and to byte for the command, so values
                // outside those ranges wrap.
                short index = (short)registerRequest.getAuthenticatorIndex();
                authenticatorRecord = authDb.getAuthenticatorInfo(index);
                if (authenticatorRecord != null)
                {
                    // Writes status 1 before the command is sent. A missing record or a failed
                    // update ends the operation with status 1.
                    int status = 1;
                    if (authDb.updateAuthenticatorStatus(authenticatorRecord.getAaid(), (short)status))
                    {
                        // The command step is queued rather than called directly, so it runs after
                        // any messages already pending.
                        sendEmptyMessage(STEP_SEND_COMMAND);
                    }
                    else
                    {
                        sendResponse((short)1, null);
                    }
                }
                else
                {
                    sendResponse((short)1, null);
                }
                break;
            }
            case STEP_SEND_COMMAND:
            {
                RegisterIn registerIn = registerRequest.getArgs();
                if (registerIn != null)
                {
                    byte[] keyHandleAccessToken = buildCommandData(registerIn);
                    if (keyHandleAccessToken == null)
                    {
                        sendResponse((short)1, null);
                        break;
                    }

                    byte[] finalChallengeHash = hashChallenge(registerIn.getFinalChallenge());
                    if (finalChallengeHash == null)
                    {
                        sendResponse((short)1, null);
                        break;
                    }

                    try
                    {
                        RegisterCmd registerCmd = new RegisterCmd();
                        // Narrowed to a byte for the command; for example, an index of 256 is sent
                        // as 0.
                        registerCmd.setAuthenticatorIndex((byte)registerRequest.getAuthenticatorIndex());
                        registerCmd.setAppId(registerIn.getAppID().getBytes());
                        registerCmd.setFinalChallenge(finalChallengeHash);
                        registerCmd.setUserName(registerIn.getUsername().getBytes());
                        registerCmd.setAttestationType(registerIn.getAttestationType());
                        registerCmd.setKeyHandleAccessToken(keyHandleAccessToken);
                        byte[] regCmdData = registerCmd.encode();

                        // The encoded command travels as a byte-array extra, and the owner's
                        // listener is the one that receives the authenticator's outcome.
                        Intent intent = new Intent("kt.ibaf.sdk.intent.FIDO_AUTHENTICATOR_OPERATION");
                        intent.putExtra("command", regCmdData);
                        OperationRouter.getInstance().dispatch(activity, intent, owner.getAuthnrListener());
                    }
                    catch (AuthException error)
                    {
                        // Only AuthException from building or encoding the command is caught here;
                        // other exceptions propagate out of handleMessage.
                        sendResponse((short)1, null);
                    }
                }
                else
                {
                    sendResponse((short)1, null);
                }
                break;
            }
            default:
                break;
        }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onStart()
    {
        // Parses the same request JSON again, this time as RegisterRequest, which supplies the
        // authenticator index and arguments.
        registerRequest = DJsonParser.fromJson(requestJson, RegisterRequest.class);
        if (registerRequest != null)
        {
            sendEmptyMessage(STEP_CHECK_AUTHENTICATOR);
        }
        else
        {
            sendResponse((short)1, null);
        }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onResult(Bundle data)
    {
        // Any exception while reading or decoding the reply is caught below and reported as status
        // 1.
        byte[] result = data.getByteArray(dc.ʒ͍̒͏(1981833000));
        try
        {
            // Only the first TLV, at offset 0, is checked. 13826 is 0x3602, and any other tag ends
            // with status 1 before decoding.
            if (AsmStrings.readTlv(result, (short)0).getTag() != 13826) //Authenticator Register response
            {
                sendResponse((short)1, null);
                return;
            }

            RegisterCmdResp regCmdResp = RegisterCmdResp.decode(result);
            int statusCode = regCmdResp.getStatusCode();
            // The registration is stored first, and only then is the response built and sent.
            if (statusCode == 0)
            {
                AsmRegistrationRecord regInfo = new AsmRegistrationRecord();
                // The aaid, appIdBytes, signedChallenge and userKey all come from earlier steps of
                // this same instance.
                regInfo.setAaid(authenticatorRecord.getAaid());
                regInfo.setAppId(new String(appIdBytes));
                regInfo.setSignedChallenge(Base64URLHelper.encodeToString(signedChallenge));
                String keyHandle = Base64URLHelper.encodeToString(regCmdResp.getKeyHandle());
                regInfo.setKeyHandle(keyHandle);
                String keyId = Base64URLHelper.encodeToString(regCmdResp.getAssertion().getTagKRD().getKeyId());
                regInfo.setKeyId(keyId);
                // The timestamp records when the reply was processed, in milliseconds since the
                // epoch.
                regInfo.setTimeStamp(System.currentTimeMillis());
                regInfo.setUserKey(Base64URLHelper.encodeToString(userKey));
                authDb.insertRegisterInfo(regInfo);

                RegisterOut responseData = new RegisterOut();
                // Makes the same decode call as AuthenticatorInfoCursor.defaultAssertionScheme, so
                // both report the same scheme.
                responseData.setAssertionScheme(UvTokenRecord.decodeXor(""));
                responseData.setAssertion(Base64URLHelper.encodeToString(regCmdResp.getAssertion().encode()));
                sendResponse((short)0, responseData);
            }
            else
            {
                // Non-zero authenticator codes are translated by CryptoUtil into ASM status codes
                // rather than all becoming 1.
                sendResponse(CryptoUtil.toAsmStatusCode(regCmdResp.getStatusCode()), null);
            }
        }
        catch (AuthException error)
        {
            Logger.error(error);
            sendResponse((short)1, null);
        }
        catch (Exception error)
        {
            Logger.error(error);
            sendResponse((short)1, null);
        }
    }

    //---------------------------------------------------------------------------------------------
    private void sendResponse(short statusCode, RegisterOut responseData)
    {
        RegisterResponse response = new RegisterResponse();
        response.setStatusCode(statusCode);
        // Without data, only the status code is serialized.
        if (responseData != null) {
            response.setResponseData(responseData);
        }
        String responseJson = response.toJson();
        // The status code doubles as the error string, so success reports "0" alongside the JSON
        // and failures report values such as "1". With no owner, the response is built and then
        // discarded.
        if (owner != null)
            owner.finishWithResult(String.valueOf(statusCode), responseJson);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onFinish()
    {
    }
}
