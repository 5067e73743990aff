/*
 * Parses ASM JSON responses and moves the UAF client flow forward. GetInfo responses add
 * authenticators to the registry group named by the response code. GetRegistrations responses
 * store each authenticator's app registrations and resume the pending UAF message once every
 * expected response is in. Register and Authenticate responses collect assertions in static lists
 * until their count matches the requests counted by AsmRequestDispatcher. They then build the
 * final UAF response message, reset both classes' counters, finish the activity and deliver the
 * result through UafClientContext. A non-zero status code aborts the batch and delivers the error
 * instead.
 */
package com.kt.ibaf.sdk.client.asm.handler;

import android.app.Activity;

import com.zenteren.fido.uaf.application.UAFMessage;
import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.protocol.AuthenticationResponse;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.zenteren.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zenteren.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.zenteren.fido.uaf.protocol.RegistrationResponse;
import com.kt.ibaf.sdk.asm.db.AsmDbTags;
import com.kt.ibaf.sdk.client.asm.protocol.ASMResponse;
import com.kt.ibaf.sdk.client.asm.protocol.AuthenticateOut;
import com.kt.ibaf.sdk.client.asm.protocol.GetInfoOut;
import com.kt.ibaf.sdk.client.asm.protocol.GetRegistrationOut;
import com.kt.ibaf.sdk.client.asm.protocol.RegisterOut;
import com.kt.ibaf.sdk.client.process.UafClientContext;
import com.kt.ibaf.sdk.client.process.UafProcessor;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.common.StatusCodeConverter;
import com.kt.ibaf.sdk.common.StatusCodes;
import com.kt.ibaf.sdk.utility.SdkStrings;
import com.xshield.dc;

import java.util.ArrayList;

public class AsmResponseHandler {
    /**
     * Assertions gathered across responses of the current batch. They are emptied only by
     * resetResponseState.
     */
    private static ArrayList<AuthenticatorRegistrationAssertion> registrationAssertions = new ArrayList<>();
    private static ArrayList<AuthenticatorSignAssertion> signAssertions = new ArrayList<>();

    /**
     * Successful Register and Authenticate responses seen in the current batch, compared with
     * AsmRequestDispatcher's request counts.
     */
    private static int registerCount = 0;
    private static int authenticateCount = 0;

    /**
     * Handle GetInfo Response From an Authenticator app
     * @param ctx the calling context
     * @param responseCode the requestCode that triggered this response
     * @param strResp the content of the response string
     * @throws Exception
     */
    public static void handleGetInfoResponse(Activity ctx, int responseCode, String strResp)
            throws Exception {
        Logger.debug("");

        // Clears the FLAG_FINISHED bit so the remaining value can be used as the group position.
        int groupIndex = responseCode & ~AuthenticatorRegistry.FLAG_FINISHED;

        // elementAt throws for a position outside the vector, so the null check below catches only
        // a stored null entry.
        AuthenticatorSession group =
                AuthenticatorRegistry.getGroups().elementAt(groupIndex);
        if (group == null) {
            throw new UafException(StatusCodes.NO_SUITABLE_AUTHENTICATOR);
        }

        ASMResponse response = new ASMResponse(SdkStrings.decode(dc._̑ǒʒˏ(-695219394)));
        response.fromJSON(strResp);

        short statusCode = response.getStatusCode();
        GetInfoOut getInfoOut = (GetInfoOut) response.getResponseData();
        // Authenticators are taken only from a zero-status response. Any other status, or an empty
        // list, ends in NO_SUITABLE_AUTHENTICATOR.
        AuthenticatorInfo[] infos = statusCode == 0 ? getInfoOut.getAuthenticators() : null;
        if (infos != null && infos.length != 0) {
            group.addAuthenticators(infos);
        } else {
            Logger.error(AsmDbTags.decode(""));
            throw new UafException(StatusCodes.NO_SUITABLE_AUTHENTICATOR);
        }

        // Counted only after authenticators were added, because every failure above throws first.
        ++AuthenticatorRegistry.registeredCount;
        Logger.debug(SdkStrings.decode("") + AuthenticatorRegistry.registeredCount);
    }

    /**
     * Handle GetRegistrations Response From an Authenticator app
     * @param responseCode the requestCode that triggered this response
     * @param strResp the content of the response string
     * @throws Exception
     */
    public static void handleGetRegistrationResponse(int responseCode, String strResp)
            throws Exception {
        Logger.debug("");

        // Reverses the packing done in sendGetRegistrations. For example, code 0x18002 gives group
        // 1 and info 0x8002 - 0x8000 = 2.
        int groupIndex = (responseCode >>> 16) & 0xFF;
        int infoIndex = (responseCode & 0xFFFF) - 0x8000;  // ex. 0x8000(requestCode) - 0x8000 = 0

        Logger.debug(AsmDbTags.decode(dc.ɍȎʒ̎(1178343495)) + groupIndex);
        Logger.debug(SdkStrings.decode("") + infoIndex);

        ASMResponse response = new ASMResponse(AsmDbTags.decode(""));
        response.fromJSON(strResp);

        short statusCode = response.getStatusCode();
        GetRegistrationOut getRegOut = (GetRegistrationOut) response.getResponseData();
        // A response without registration data still counts toward completion below, but leaves
        // the slot at this info position as it was.
        if (getRegOut != null && getRegOut.getAppRegs() != null) {
            Logger.debug(SdkStrings.decode(""));

            AuthenticatorSession group = AuthenticatorRegistry.getGroups().get(groupIndex);
            // Relies on resizeRegistrations having run in sendGetRegistrations, or set throws for
            // a position beyond the vector's size.
            group.setRegistrationsAt(infoIndex, getRegOut.getAppRegs());
        }

        // Incremented for every response, whether or not registrations were stored, so an empty
        // answer still lets the batch complete.
        ++AuthenticatorRegistry.completedCount;
        Logger.debug(AsmDbTags.decode(""));

        // if all responses to GetRegistrations requests have been returned...
        if(AuthenticatorRegistry.isEnoughRegistered() && AuthenticatorRegistry.isAllCompleted()) {
            UafClientContext processor = UafClientContext.getInstance();
            UafProcessor.continueProcessing(processor.getPendingContext(), processor.getPendingMessage());
        }
    }

    /**
     * Handle Register Response From an Authenticator app(Single Action)
     * @param ctx the calling context
     * @param strResp the content of the response string
     * @throws Exception
     */
    public static void handleRegisterResponse(Activity ctx, String strResp) throws Exception {
        Logger.debug("");

        ASMResponse response =new ASMResponse(SdkStrings.decode(dc._̌ȏ͎ɑ(1312576193)));
        response.fromJSON(strResp);
        short statusCode = response.getStatusCode();
        // Any non-zero status aborts the whole batch, discarding assertions already collected.
        if (statusCode != 0) { endWithError(ctx, strResp); return; }

        RegisterOut regOut = (RegisterOut) response.getResponseData();
        AuthenticatorRegistrationAssertion regAssertion = new AuthenticatorRegistrationAssertion();
        regAssertion.setAssertionScheme(regOut.getAssertionScheme());
        regAssertion.setAssertion(regOut.getAssertion());
        registrationAssertions.add(regAssertion);

        ++registerCount;
        Logger.debug(AsmDbTags.decode("") + AsmRequestDispatcher.getRegisterCount());
        Logger.debug(SdkStrings.decode("") + registerCount);

        // True once every Register request counted by the dispatcher has had a successful
        // response. Until then, this response only adds its assertion.
        if (AsmRequestDispatcher.getRegisterCount() == registerCount) {

            RegistrationResponse regResponse = new RegistrationResponse();
            // The header is taken from the original registration request, and the challenge fills
            // the final challenge parameters.
            regResponse.setHeader(UafProcessor.getRegistrationRequest().getHeader());
            regResponse.setFcParams(UafProcessor.getChallenge());

            int index = 0;
            while (index < registrationAssertions.size()) {
                regResponse.addAssertion(registrationAssertions.get(index));
                ++index;
            }

            UAFMessage uafMessage = new UAFMessage();
            uafMessage.setUafProtocolMessage(regResponse.toJSON());

            // Reset resources
            AsmRequestDispatcher.resetAllCounters();
            // State is cleared before the result goes out, so the counters and lists are already
            // empty when the callback runs.
            resetResponseState();
            ctx.finish();

            // 사용자 엑티비티 콜백 실행...(결과값 전달)
            String uafErrMsg = StatusCodeConverter.toMessage(statusCode);
            // statusCode is always 0 here, because non-zero codes returned earlier.
            UafClientContext.getInstance().deliverResult(uafErrMsg, null, uafMessage.toJSON());
        }
    }

    /**
     * Handle Authenticate Response From an Authenticator app(Single Action)
     * @param ctx the calling context
     * @param strResp the content of the response string
     * @throws Exception
     */
    public static void handleAuthenticateResponse(Activity ctx, String strResp) throws Exception {
        Logger.debug("");

        ASMResponse response = new ASMResponse(AsmDbTags.decode(""));
        response.fromJSON(strResp);
        short statusCode = response.getStatusCode();
        // Any non-zero status aborts the whole batch, discarding sign assertions already
        // collected.
        if (statusCode != 0) { endWithError(ctx, strResp); return; }

        AuthenticateOut authOut = (AuthenticateOut) response.getResponseData();
        AuthenticatorSignAssertion signAssertion = new AuthenticatorSignAssertion();
        signAssertion.setAssertionScheme(authOut.getAssertionScheme());
        signAssertion.setAssertion(authOut.getAssertion());
        signAssertions.add(signAssertion);

        ++authenticateCount;
        Logger.debug(SdkStrings.decode("") + authenticateCount);

        // True once every Authenticate request counted by the dispatcher has had a successful
        // response.
        if (AsmRequestDispatcher.getAuthenticateCount() == authenticateCount) {

            AuthenticationResponse authResponse = new AuthenticationResponse();
            authResponse.setHeader(UafProcessor.getAuthenticationRequest().getHeader());
            authResponse.setFcParams(UafProcessor.getChallenge());

            int index = 0;
            while (index < signAssertions.size()) {
                authResponse.addAssertion(signAssertions.get(index));
                ++index;
            }

            UAFMessage uafMessage = new UAFMessage();
            uafMessage.setUafProtocolMessage(authResponse.toJSON());

            // Reset resources
            AsmRequestDispatcher.resetAllCounters();
            resetResponseState();
            // Counters and lists are reset before the activity finishes and the result is
            // delivered, as for Register.
            ctx.finish();

            // 사용자 엑티비티 콜백 실행...(결과값 전달)
            String uafErrMsg = StatusCodeConverter.toMessage(statusCode);
            UafClientContext.getInstance().deliverResult(uafErrMsg, null, uafMessage.toJSON());
        }
    }

    /**
     * Handle Error Response From an Authenticator app
     * @param ctx the calling context
     * @param strResp the content of the response string
     * @throws Exception
     */
    public static void handleErrorResponse(Activity ctx, String strResp) throws Exception {
        Logger.debug("");

        ASMResponse response = new ASMResponse(null);
        response.fromJSON(strResp);

        // Only the status code of the response is used. No UAF message goes with the error.
        String uafErrMsg = StatusCodeConverter.toMessage(response.getStatusCode());
        UafClientContext.getInstance().deliverResult(uafErrMsg, null, null);
    }

    /**
     * Ends a Register or Authenticate whose ASM answered an error: the state is reset, the
     * selection screen closed and the error handed back.
     */
    private static void endWithError(Activity ctx, String strResp) throws Exception {
        // Both classes' state is cleared before the activity finishes. The response is then parsed
        // again by handleErrorResponse to deliver its status message.
        AsmRequestDispatcher.resetAllCounters();
        resetResponseState();
        ctx.finish();
        handleErrorResponse(ctx, strResp);
    }

    /**
    * Reset status of AsmResponseHandler
    */
    public static void resetResponseState() {
        Logger.info("");
        // Clears only this class's state. AsmRequestDispatcher's counters are reset separately.
        registrationAssertions.clear();
        signAssertions.clear();
        authenticateCount = 0;
        registerCount = 0;
    }
}
