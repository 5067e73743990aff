/*
 * Builds ASM requests as JSON and hands them to AsmMessenger for the GetInfo, GetRegistrations,
 * Register, Authenticate, Deregister and OpenSettings operations. Every request carries the same
 * ASM version. Each method first finds the AuthenticatorSession that owns the target authenticator
 * in AuthenticatorRegistry, and sends nothing when that session's suppressSend flag is set.
 * Register, Authenticate and Deregister each bump a static counter for every request built, sent
 * or not. AsmResponseHandler compares these counters with its own to know when every expected
 * response has arrived, and then resets them through resetAllCounters.
 */
package com.kt.ibaf.sdk.client.asm.handler;

import android.app.Activity;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.zenteren.fido.uaf.protocol.Transaction;
import com.zenteren.fido.uaf.protocol.Version;
import com.kt.ibaf.sdk.authnr.db.KeyInfoTable;
import com.kt.ibaf.sdk.client.asm.protocol.ASMRequest;
import com.kt.ibaf.sdk.client.asm.protocol.AuthenticateIn;
import com.kt.ibaf.sdk.client.asm.protocol.DeregisterIn;
import com.kt.ibaf.sdk.client.asm.protocol.RegisterIn;
import com.kt.ibaf.sdk.client.asm.protocol.Request;
import com.kt.ibaf.sdk.client.process.AsmMessenger;
import com.kt.ibaf.sdk.client.process.UafProcessor;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.common.StatusCodes;
import com.kt.ibaf.sdk.utility.SdkStrings;
import com.xshield.dc;

import java.util.List;
import java.util.Vector;

public class AsmRequestDispatcher {
    /**
     * Attestation type sent in a Register request unless the target authenticator lists exactly
     * one type of its own.
     */
    private static final int DEFAULT_ATTESTATION_TYPE = 0x3E07;

    /**
     * Count requests built since the last reset. They grow even when sending is suppressed, and
     * AsmResponseHandler reads the register and authenticate counts to decide when a batch is
     * complete.
     */
    private static int registerCount = 0;
    private static int authenticateCount = 0;
    private static int deregisterCount = 0;

    /**
     * Version 1.0, placed in every request this class builds.
     */
    private static Version ASM_VERSION = new Version((short)1,(short)0);

    /**
     * Sends a GetInfo request to the ASM.
     * @param ctx the calling context.
     */
    public static void sendGetInfo(Activity ctx) {
        Logger.info("");

        // GetInfo needs no arguments or authenticator index, so only the type and version are set.
        ASMRequest req = new ASMRequest(null);
        req.setRequestType(Request.GetInfo);
        req.setAsmVersion(ASM_VERSION);
        String strReq = req.toJSON();

        Logger.debug(SdkStrings.decode("") + strReq);
        AsmMessenger.requestGetInfo(ctx, strReq);
    }

    /**
     * Sends a GetRegistrations request for every known authenticator.
     * @param ctx the calling context.
     */
    public static void sendGetRegistrations(Activity ctx) {
        Logger.info("");
        // Restart the tally that AsmResponseHandler.handleGetRegistrationResponse checks before it
        // resumes the pending UAF message.
        AuthenticatorRegistry.expectedCount = 0;
        AuthenticatorRegistry.completedCount = 0;

        int groupIndex = 0;
        for (AuthenticatorSession group : AuthenticatorRegistry.getGroups()) {
            // Pads or trims the registrations vector to the number of authenticator infos, so the
            // response handler can store a result at any info position without an out-of-range
            // error.
            group.resizeRegistrations();  // Align array size.

            Vector<AuthenticatorInfo> infos = group.getAuthenticatorInfos();
            Logger.debug(SdkStrings.decode("") + infos.size());
            if (infos != null) {
                int infoIndex = 0;
                for (AuthenticatorInfo info : infos) {
                    Logger.debug(KeyInfoTable.decodeXor("") + info.getAuthenticatorIndex());

                    ASMRequest req = new ASMRequest(null);
                    req.setRequestType(Request.GetRegistrations);
                    req.setAsmVersion(ASM_VERSION);
                    req.setAuthenticatorIndex(info.getAuthenticatorIndex());
                    String strReq = req.toJSON();

                    Logger.debug(SdkStrings.decode("") + strReq);
                    // MEMO : Req Code 정합성 체크
                    int requestCode = 0x8000 + (groupIndex << 16) + infoIndex;  // to check the corresponding response
                    // With suppressSend set, the request is built and logged but never passed to
                    // the ASM.
                    if (!group.getSuppressSend()) {
                        AsmMessenger.requestGetRegistrations(ctx, strReq, requestCode);
                    }
                    ++infoIndex;
                }
                // Counts every info in the group, including those whose request was suppressed.
                AuthenticatorRegistry.expectedCount += infoIndex;

            }
            ++groupIndex;
        }
        Logger.debug(KeyInfoTable.decodeXor("") + AuthenticatorRegistry.expectedCount);
    }

    /**
     * Sends a Register request to the ASM.
     * @param ctx the calling context.
     * @param appID the app ID.
     * @param info the target AuthenticatorInfo.
     */
    public static void sendRegister(Activity ctx, String appID, AuthenticatorInfo info)
            throws UafException {
        Logger.info(KeyInfoTable.decodeXor(""));

        // Username and final challenge come from the registration request UafProcessor is
        // currently handling. Only null is rejected here; empty strings pass.
        String username = UafProcessor.getRegistrationRequest().getUsername();
        String challenge = UafProcessor.getChallenge();
        if (username == null || challenge == null) {
            Logger.error(SdkStrings.decode("") + username + KeyInfoTable.decodeXor("") + challenge);
            throw new UafException(StatusCodes.UNKNOWN);
        }

        // find the corresponding AuthenticatorSession of the target AuthenticatorInfo
        AuthenticatorSession session = AuthenticatorRegistry.selectByInfo(info);
        if (session == null) {
            Logger.error(SdkStrings.decode(""));
            throw new UafException(StatusCodes.UNKNOWN);
        }

        // With zero or several listed attestation types, the default is sent.
        Short attestationType = DEFAULT_ATTESTATION_TYPE;
        if (info.getAttestationTypes().size() == 1) {
            attestationType = info.getAttestationTypes().get(0);
        }

        RegisterIn regIn = new RegisterIn();
        regIn.setAppID(appID);
        regIn.setUsername(username);
        regIn.setFinalChallenge(challenge);
        regIn.setAttestationType(attestationType);

        ASMRequest req = new ASMRequest(KeyInfoTable.decodeXor(""));
        req.setRequestType(Request.Register);
        req.setAsmVersion(ASM_VERSION);
        req.setAuthenticatorIndex(info.getAuthenticatorIndex());
        req.setArgs(regIn);
        String strReq = req.toJSON();

        Logger.debug(SdkStrings.decode("") + strReq);

        if (!session.getSuppressSend()) {
            AsmMessenger.requestRegister(ctx, strReq);
        }
        // Incremented whether or not the request was sent. handleRegisterResponse waits until its
        // own count of successful responses equals this value.
        ++registerCount;
        Logger.debug(KeyInfoTable.decodeXor("") + registerCount);
    }


    /**
     * Sends an Authenticate request to the ASM.
     * @param ctx the calling context.
     * @param appID the app ID.
     * @param info the target AuthenticatorInfo.
     */
    public static void sendAuthenticate(Activity ctx, String appID, AuthenticatorInfo info)
            throws UafException {
        Logger.info(SdkStrings.decode(""));

        String challenge = UafProcessor.getChallenge();
        // Unlike sendRegister, an empty challenge or app ID is rejected as well as a null one.
        if (StringUtil.isEmpty(challenge) || StringUtil.isEmpty(appID)) {
            Logger.error(KeyInfoTable.decodeXor("") + challenge + SdkStrings.decode("") + appID);
            throw new UafException(StatusCodes.UNKNOWN);
        }

        // find the corresponding AuthenticatorSession of the target AuthenticatorInfo
        AuthenticatorSession session = AuthenticatorRegistry.selectByInfo(info);
        if (session == null) {
            Logger.error(KeyInfoTable.decodeXor(""));
            throw new UafException(StatusCodes.UNKNOWN);
        }

        // Transactions are copied from the pending authentication request into the Authenticate
        // arguments.
        List<Transaction> transactions = UafProcessor.getAuthenticationRequest().getTransaction();

        AuthenticateIn authIn = new AuthenticateIn();
        authIn.setAppID(appID);
        authIn.setTransaction(transactions);
        authIn.setFinalChallenge(challenge);
        // Restricts the Authenticate to the key IDs recorded on the target authenticator info.
        authIn.setKeyIDs(info.getKeyID());

        ASMRequest req = new ASMRequest(SdkStrings.decode(dc.ʎ̏͌ʓ(-448315326)));
        req.setRequestType(Request.Authenticate);
        req.setAsmVersion(ASM_VERSION);
        req.setAuthenticatorIndex(info.getAuthenticatorIndex());
        req.setArgs(authIn);
        String strReq = req.toJSON();

        Logger.debug(KeyInfoTable.decodeXor("") + strReq);

        if (!session.getSuppressSend()) {
            AsmMessenger.requestAuthenticate(ctx, strReq);
        }

        // Incremented whether or not the request was sent. handleAuthenticateResponse waits until
        // its own count of successful responses equals this value.
        ++authenticateCount;
        Logger.debug(SdkStrings.decode("") + authenticateCount);
    }

    /**
     * Sends a Deregister request to the ASM.
     * @param ctx the calling context.
     * @param appID the app ID.
     * @param aaid the value of a AAID.
     * @param keyID the value of the keyID that will be de-registered.
     */
    public static void sendDeregister(Activity ctx, String appID, String aaid, String keyID)
            throws UafException {
        Logger.info(KeyInfoTable.decodeXor(""));

        // find the corresponding AuthenticatorSession of the target AAID
        AuthenticatorSession session = AuthenticatorRegistry.findByAaid(aaid);
        // An AAID that no session knows ends the deregistration with UNKNOWN before any request is
        // built.
        if (session == null) {
            throw new UafException(StatusCodes.UNKNOWN);
        }
        // The session matches by substring, and the last matching info wins. It returns -1 when
        // none matches.
        Short authenticatorIndex = session.findAuthenticatorIndex(aaid);
        Logger.debug(SdkStrings.decode("") + aaid + KeyInfoTable.decodeXor("") + authenticatorIndex);
        if (authenticatorIndex == -1) {
            throw new UafException(StatusCodes.UNKNOWN);
        }

        DeregisterIn deregIn = new DeregisterIn();
        deregIn.setAppID(appID);
        deregIn.setKeyID(keyID);
        Logger.debug(SdkStrings.decode("") + appID + KeyInfoTable.decodeXor("") + keyID);

        ASMRequest req = new ASMRequest(SdkStrings.decode(""));
        req.setRequestType(Request.Deregister);
        req.setAsmVersion(ASM_VERSION);
        req.setAuthenticatorIndex(authenticatorIndex);
        req.setArgs(deregIn);
        String strReq = req.toJSON();

        Logger.debug(KeyInfoTable.decodeXor("") + strReq);

        if (!session.getSuppressSend()) {
            AsmMessenger.requestDeregister(ctx, strReq);
        }

        ++deregisterCount;
        Logger.debug(SdkStrings.decode("") + deregisterCount);
    }


    /**
     * Sends an OpenSettings request to the ASM.
     * @param ctx the calling context.
     * @param authenticatorIndex the target index.
     * @param aaid the value of a AAID.
     */
    public static void sendOpenSettings(Activity ctx, Short authenticatorIndex, String aaid) throws UafException {
        Logger.info(SdkStrings.decode(""));

        AuthenticatorSession session = AuthenticatorRegistry.findByAaid(aaid);
        if (session == null) {
            throw new UafException(StatusCodes.UNKNOWN);
        }

        ASMRequest req = new ASMRequest(null);
        req.setRequestType(Request.OpenSettings);
        req.setAsmVersion(ASM_VERSION);
        // The index is used exactly as passed in. The AAID only selects the session whose
        // suppressSend flag is checked.
        req.setAuthenticatorIndex(authenticatorIndex);
        String strReq = req.toJSON();

        Logger.debug(KeyInfoTable.decodeXor("") + strReq);

        if (!session.getSuppressSend()) {
            AsmMessenger.requestOpenSettings(ctx, strReq);
        }
    }

    public static int getRegisterCount() {
        return registerCount;
    }
    public static void resetRegisterCount() {
        registerCount = 0;
    }

    public static int getAuthenticateCount() {
        return authenticateCount;
    }
    public static void resetAuthenticateCount() {
        authenticateCount = 0;
    }

    public static int getDeregisterCount() {
        return deregisterCount;
    }
    public static void resetDeregisterCount() {
        deregisterCount = 0;
    }

    /**
     * Reset all request counters
     */
    public static void resetAllCounters() {
        // Called by AsmResponseHandler once a batch has finished or an error response has arrived,
        // so the next operation starts counting from zero.
        deregisterCount = 0;
        authenticateCount = 0;
        registerCount = 0;
    }

}
