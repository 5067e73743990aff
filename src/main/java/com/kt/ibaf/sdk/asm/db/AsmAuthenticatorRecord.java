/*
 * Reads one authenticator row from a database cursor into plain fields and hands them out
 * unchanged through getters. The constructor does all the reading in one pass through
 * AuthenticatorInfoCursor's readers, so the cursor must already be on the row, and after that the
 * record no longer needs it. AuthenticatorInfo then turns the JSON texts kept here into objects
 * and arrays for a GetInfo answer.
 */
package com.kt.ibaf.sdk.asm.db;

import android.database.Cursor;

/**
 * One authenticator in Table_ASMAuthenticatorInfo (the same columns in the asset database it is
 * imported from): the UAF AuthenticatorInfo of one authenticator (FIDO UAF ASM API) and its
 * metadata version. The fields are named after the AuthenticatorInfo fields they hold.
 * Also a decoder of the SDK's hidden strings, which returns its argument's text unchanged.
 */
public class AsmAuthenticatorRecord {
    /**
     * DeregisterProcess pairs this AAID with the request's KeyID when it deletes a registration
     * row.
     */
    private String aaid;
    /**
     * DeregisterProcess finds a record through getAuthenticatorInfo using the index that a request
     * carries.
     */
    private short authenticatorIndex;
    private String asmVersions;                  // Version JSON
    private boolean userEnrolled;                // the authenticator's status, 1 once registering
    private boolean secondFactorOnly;
    private boolean hasSettings;
    private boolean roamingAuthenticator;
    private long userVerification;
    private long attachmentHint;
    private String attestationTypes;             // JSON array
    private String assertionScheme;
    private String title;
    private String description;
    private String tcDisplayContentType;
    private String tcDisplayPNGCharacteristics;  // JSON array
    private String icon;
    private String supportedExtensionIDs;        // JSON array
    private String metaVersion;                  // version of the metadata
    private short matcherProtection;
    private short keyProtection;
    private short authenticationAlgorithm;
    private short tcDisplay;

    /**
     * Each read call takes one column of the current row, and which column it takes is decided
     * inside AuthenticatorInfoCursor, so the order of these assignments need not follow the column
     * order. The cursor is neither moved nor closed here; the caller keeps ownership of it.
     */
    public AsmAuthenticatorRecord(Cursor c) {
        aaid = AuthenticatorInfoCursor.readFirstString(c);
        authenticatorIndex = AuthenticatorInfoCursor.readFirstShort(c);
        asmVersions = AuthenticatorInfoCursor.readSecondString(c);
        // The four flags are stored as integers, and only exactly 1 counts as true, so 0, 2 or any
        // other value reads as false.
        userEnrolled = AuthenticatorInfoCursor.readFirstInt(c) == 1;
        secondFactorOnly = AuthenticatorInfoCursor.readSecondInt(c) == 1;
        roamingAuthenticator = AuthenticatorInfoCursor.readThirdInt(c) == 1;
        hasSettings = AuthenticatorInfoCursor.readFourthInt(c) == 1;
        userVerification = AuthenticatorInfoCursor.readFirstLong(c);
        attachmentHint = AuthenticatorInfoCursor.readSecondLong(c);
        title = AuthenticatorInfoCursor.readThirdString(c);
        description = AuthenticatorInfoCursor.readFourthString(c);
        attestationTypes = AuthenticatorInfoCursor.readFifthString(c);
        tcDisplayContentType = AuthenticatorInfoCursor.readSixthString(c);
        tcDisplayPNGCharacteristics = AuthenticatorInfoCursor.readSeventhString(c);
        assertionScheme = AuthenticatorInfoCursor.readEighthString(c);
        icon = AuthenticatorInfoCursor.readNinthString(c);
        supportedExtensionIDs = AuthenticatorInfoCursor.readTenthString(c);
        metaVersion = AuthenticatorInfoCursor.readEleventhString(c);
        matcherProtection = AuthenticatorInfoCursor.readSecondShort(c);
        keyProtection = AuthenticatorInfoCursor.readThirdShort(c);
        authenticationAlgorithm = AuthenticatorInfoCursor.readFourthShort(c);
        tcDisplay = AuthenticatorInfoCursor.readFifthShort(c);
    }

    public String getAaid() {
        return aaid;
    }

    public short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    /**
     * AuthenticatorInfo parses this text into a single Version and uses a default Version when the
     * parse gives null.
     */
    public String getAsmVersions() {
        return asmVersions;
    }

    public boolean isUserEnrolled() {
        return userEnrolled;
    }

    /** Active once registration has set its status (isUserEnrolled) to 1. */
    public boolean isActive() {
        // Reads the same field as isUserEnrolled, so the two getters always agree.
        return userEnrolled;
    }

    public boolean isSecondFactorOnly() {
        return secondFactorOnly;
    }

    public boolean hasSettings() {
        return hasSettings;
    }

    public boolean isRoamingAuthenticator() {
        return roamingAuthenticator;
    }

    /**
     * The primitive field is boxed on return, so this Long getter and the Short getters below
     * never return null.
     */
    public Long getUserVerification() {
        return userVerification;
    }

    public Long getAttachmentHint() {
        return attachmentHint;
    }

    /**
     * Kept as JSON text; AuthenticatorInfo parses it into a short array, and parses the PNG
     * characteristics and the extension IDs into their own arrays.
     */
    public String getAttestationTypes() {
        return attestationTypes;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns tcDisplayContentType under another name; AuthenticatorInfo copies it into its field
     * of the same name.
     */
    public String getTransactionContentType() {
        return tcDisplayContentType;
    }

    public String getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public String getIcon() {
        return icon;
    }

    public String getSupportedExtensionIDs() {
        return supportedExtensionIDs;
    }

    public String getMetaVersion() {
        return metaVersion;
    }

    public Short getMatcherProtection() {
        return matcherProtection;
    }

    public Short getKeyProtection() {
        return keyProtection;
    }

    public Short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public Short getTcDisplay() {
        return tcDisplay;
    }

    /**
     * A static cast helper that does not touch the record's fields; a non-String argument throws
     * ClassCastException.
     */
    public static String decode(Object text) {
        return (String) text;
    }
}
