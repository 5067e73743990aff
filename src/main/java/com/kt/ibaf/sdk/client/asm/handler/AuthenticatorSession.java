/*
 * Holds one group of authenticators reported by a GetInfo response, with their app registrations
 * and an optional intent. Registrations live in a vector kept parallel to the authenticator infos:
 * the registrations at position i belong to the info at position i. resizeRegistrations must run
 * before setRegistrationsAt can fill a slot. AAID lookups use exact matching in isRegistered but
 * substring matching in findAuthenticatorIndex and containsAaid.
 */
package com.kt.ibaf.sdk.client.asm.handler;

import android.content.Intent;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.kt.ibaf.sdk.authnr.db.UvTokenRecord;
import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.client.asm.protocol.AppRegistration;
import com.kt.ibaf.sdk.common.Logger;

import java.util.Vector;

public class AuthenticatorSession {
    private Intent intent;
    private Vector<AuthenticatorInfo> authenticatorInfos = new Vector<AuthenticatorInfo>();
    /**
     * Parallel to authenticatorInfos by position. A slot holds null until its GetRegistrations
     * response is stored.
     */
    private Vector<AppRegistration[]> appRegistrations = new Vector<>();
    /**
     * When true, the request dispatcher builds requests for this group but does not send them.
     */
    private Boolean suppressSend;

    public AuthenticatorSession(Boolean suppressSend) {
        this.suppressSend = suppressSend;
    }

    public boolean isRegistered(String aaid) {
        if (StringUtil.isEmpty(aaid)) {
            return false;
        }

        boolean isRegistered = false;
        for (int idx = 0; idx < authenticatorInfos.size(); ++idx) {
            AuthenticatorInfo info = authenticatorInfos.get(idx);
            // Exact AAID match. Every info is checked, and any match with a non-empty registration
            // array gives true.
            if (info.getAaid().equals(aaid)) {
                // A slot beyond the vector's current size counts as no registrations.
                AppRegistration[] regs = idx < appRegistrations.size() ? appRegistrations.get(idx) : null;
                if (regs != null && regs.length > 0) {
                    isRegistered = true;
                }
            }
        }

        return isRegistered;
    }

    public Short findAuthenticatorIndex(String aaid) {
        Short authenticatorIndex = (short) -1;
        if (StringUtil.isEmpty(aaid)) {
            return authenticatorIndex;
        }
        for (int idx = 0; idx < authenticatorInfos.size(); ++idx) {
            AuthenticatorInfo info = authenticatorInfos.get(idx);
            // Substring match that keeps scanning, so the last matching info wins. The result is
            // -1 when nothing matches.
            if (info.getAaid().contains(aaid)) {
                authenticatorIndex = info.getAuthenticatorIndex();
            }
        }
        return authenticatorIndex;
    }

    public Intent getIntent() {
        return this.intent;
    }
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public boolean containsAaid(String aaid) {
        if (StringUtil.isEmpty(aaid)) {
            return false;
        }
        for (AuthenticatorInfo record : authenticatorInfos) {
            // Substring match that returns on the first hit.
            if (record.getAaid().contains(aaid)) {
                return true;
            }
        }
        return false;
    }

    public Vector<AuthenticatorInfo> getAuthenticatorInfos() { return this.authenticatorInfos; }

    public void addAuthenticators(AuthenticatorInfo[] infos) {
        for (AuthenticatorInfo info : infos) {
            authenticatorInfos.add(info);
        }
    }
    public Vector<AppRegistration[]> getAppRegistrations() { return this.appRegistrations; }

    public AppRegistration[] getRegistrationsAt(int authenticatorIndex) {
        // The argument is used as a position in the registrations vector. Any value outside it
        // returns null instead of throwing.
        boolean inRange = authenticatorIndex >= 0 && authenticatorIndex < appRegistrations.size();
        Logger.info(toString() + OperationRouter.decodeText("") + authenticatorIndex
                + UvTokenRecord.decodeXor("") + (inRange ? appRegistrations.get(authenticatorIndex) : null)
                 + OperationRouter.decodeText("") + appRegistrations.toString());
        if (!inRange) {
            return null;
        }
        return appRegistrations.get(authenticatorIndex);
    }

    public void resizeRegistrations() {
        // Vector.setSize pads with null entries or drops trailing ones, so registrations already
        // stored at lower positions stay in place.
        appRegistrations.setSize(authenticatorInfos.size());
    }

    public void setRegistrationsAt(int authenticatorIndex, AppRegistration[] registrations) {
        Logger.info(toString() + UvTokenRecord.decodeXor("") + authenticatorIndex +
                OperationRouter.decodeText("") + registrations + UvTokenRecord.decodeXor("") +
                appRegistrations.toString());
        // Throws for a position at or beyond the current size, so the vector must already have
        // been resized.
        appRegistrations.set(authenticatorIndex, registrations);
    }

    /**
     * Drops the intent, the authenticators and their registrations. suppressSend keeps its value.
     */
    public void clearSession() {
        this.intent = null;
        authenticatorInfos.clear();
        appRegistrations.clear();
    }

    public Boolean getSuppressSend() {
        return suppressSend;
    }

    public void setSuppressSend(Boolean suppressSend) {
        this.suppressSend = suppressSend;
    }

    /**
     * Same vector as getAuthenticatorInfos, not a copy.
     */
    public Vector<AuthenticatorInfo> getInfoList() {
        return getAuthenticatorInfos();
    }

    /**
     * Delegates to getRegistrationsAt, so an out-of-range position gives null.
     */
    public AppRegistration[] getAppRegistrations(int index) {
        return getRegistrationsAt(index);
    }
}
