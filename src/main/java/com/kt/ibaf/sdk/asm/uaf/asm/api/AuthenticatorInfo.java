/*
 * Converts an AsmAuthenticatorRecord into the shape GetInfo reports. Plain values are copied, and
 * the JSON texts stored in the record are parsed into a Version, arrays and PNG descriptors.
 * GetInfoOut holds an array of these objects for the answer.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

import com.zenteren.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.kt.ibaf.sdk.asm.db.AsmAuthenticatorRecord;
import com.kt.ibaf.sdk.asm.uaf.protocol.Version;
import com.kt.ibaf.sdk.common.DJsonParser;

/**
 * One authenticator as GetInfo reports it (FIDO UAF ASM API, AuthenticatorInfo), made from its
 * record in the ASM database.
 */
public class AuthenticatorInfo {
    private short authenticatorIndex;
    private Version[] asmVersions;
    private boolean isUserEnrolled;
    private boolean hasSettings;
    private String aaid;
    private String assertionScheme;
    private short authenticationAlgorithm;
    private short[] attestationTypes;
    private long userVerification;
    private short keyProtection;
    private short matcherProtection;
    private long attachmentHint;
    private boolean isSecondFactorOnly;
    private boolean isRoamingAuthenticator;
    private String[] supportedExtensionIDs;
    private short tcDisplay;
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    private String title;
    private String description;
    private String icon;

    public AuthenticatorInfo(AsmAuthenticatorRecord record) {
        authenticatorIndex = record.getAuthenticatorIndex();
        // The record stores one Version as JSON while the field wants an array, so the parsed
        // Version is wrapped in a one-element array; a null parse falls back to a default Version,
        // so the array never holds null.
        Version version = DJsonParser.fromJson(record.getAsmVersions(), Version.class);
        asmVersions = new Version[] { version != null ? version : new Version() };
        isUserEnrolled = record.isUserEnrolled();
        hasSettings = record.hasSettings();
        aaid = record.getAaid();
        assertionScheme = record.getAssertionScheme();
        authenticationAlgorithm = record.getAuthenticationAlgorithm();
        // Unlike asmVersions, the three array fields get no fallback and take whatever DJsonParser
        // returns for their text.
        attestationTypes = DJsonParser.fromJson(record.getAttestationTypes(), short[].class);
        // The record's Long and Short getters are unboxed back into primitives here.
        userVerification = record.getUserVerification();
        keyProtection = record.getKeyProtection();
        matcherProtection = record.getMatcherProtection();
        attachmentHint = record.getAttachmentHint();
        isSecondFactorOnly = record.isSecondFactorOnly();
        isRoamingAuthenticator = record.isRoamingAuthenticator();
        supportedExtensionIDs = DJsonParser.fromJson(record.getSupportedExtensionIDs(), String[].class);
        tcDisplay = record.getTcDisplay();
        tcDisplayContentType = record.getTransactionContentType();
        tcDisplayPNGCharacteristics = DJsonParser.fromJson(record.getTcDisplayPNGCharacteristics(),
                DisplayPNGCharacteristicsDescriptor[].class);
        title = record.getTitle();
        description = record.getDescription();
        icon = record.getIcon();
    }

    /**
     * This is the only getter; the other fields have none.
     */
    public String getAaid() {
        return aaid;
    }
}
