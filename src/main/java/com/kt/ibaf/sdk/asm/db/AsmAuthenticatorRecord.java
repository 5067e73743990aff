package com.kt.ibaf.sdk.asm.db;

import android.database.Cursor;

/**
 * One authenticator in Table_ASMAuthenticatorInfo (the same columns in the asset database it is
 * imported from): the UAF AuthenticatorInfo of one authenticator (FIDO UAF ASM API) and its
 * metadata version. AuthDatabaseHelper stores the fields under the names of its columns; the
 * comments give the AuthenticatorInfo field each one holds.
 * Also a decoder of the SDK's hidden strings, which returns its argument's text unchanged.
 */
public class AsmAuthenticatorRecord {
    private String aaid;
    private short authenticatorIndex;
    private String userName;          // asmVersions (Version JSON)
    private boolean modified;         // isUserEnrolled: the authenticator's status, 1 once registering
    private boolean uafProtocol;      // isSecondFactorOnly
    private boolean registered;       // hasSettings
    private boolean synced;           // isRoamingAuthenticator
    private long keyGenDateTime;      // userVerification
    private long createDate;          // attachmentHint
    private String attestationKey;    // attestationTypes (JSON array)
    private String masterSecretKey;   // assertionScheme
    private String publicKeyStore;    // title
    private String description;       // description
    private String fcmToken;          // tcDisplayContentType
    private String deviceName;        // tcDisplayPNGCharacteristics (JSON array)
    private String userId;            // icon
    private String uafToken;          // supportedExtensionIDs (JSON array)
    private String metaVersion;       // version of the metadata
    private short publicKeyType;      // matcherProtection
    private short status;             // keyProtection
    private short version;            // authenticationAlgorithm
    private short keyLength;          // tcDisplay

    public AsmAuthenticatorRecord(Cursor c) {
        aaid = AuthenticatorInfoCursor.readFirstString(c);
        authenticatorIndex = AuthenticatorInfoCursor.readFirstShort(c);
        userName = AuthenticatorInfoCursor.readSecondString(c);
        modified = AuthenticatorInfoCursor.readFirstInt(c) == 1;
        uafProtocol = AuthenticatorInfoCursor.readSecondInt(c) == 1;
        synced = AuthenticatorInfoCursor.readThirdInt(c) == 1;
        registered = AuthenticatorInfoCursor.readFourthInt(c) == 1;
        keyGenDateTime = AuthenticatorInfoCursor.readFirstLong(c);
        createDate = AuthenticatorInfoCursor.readSecondLong(c);
        publicKeyStore = AuthenticatorInfoCursor.readThirdString(c);
        description = AuthenticatorInfoCursor.readFourthString(c);
        attestationKey = AuthenticatorInfoCursor.readFifthString(c);
        fcmToken = AuthenticatorInfoCursor.readSixthString(c);
        deviceName = AuthenticatorInfoCursor.readSeventhString(c);
        masterSecretKey = AuthenticatorInfoCursor.readEighthString(c);
        userId = AuthenticatorInfoCursor.readNinthString(c);
        uafToken = AuthenticatorInfoCursor.readTenthString(c);
        metaVersion = AuthenticatorInfoCursor.readEleventhString(c);
        publicKeyType = AuthenticatorInfoCursor.readSecondShort(c);
        status = AuthenticatorInfoCursor.readThirdShort(c);
        version = AuthenticatorInfoCursor.readFourthShort(c);
        keyLength = AuthenticatorInfoCursor.readFifthShort(c);
    }

    public String getAaid() {
        return aaid;
    }

    public short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isModified() {
        return modified;
    }

    /** Active once registration has set its status (isModified) to 1. */
    public boolean isActive() {
        return modified;
    }

    public boolean isUafProtocol() {
        return uafProtocol;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isSynced() {
        return synced;
    }

    public Long getKeyGenDateTime() {
        return keyGenDateTime;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public String getAttestationKey() {
        return attestationKey;
    }

    public String getMasterSecretKey() {
        return masterSecretKey;
    }

    public String getAssertionScheme() {
        return masterSecretKey;
    }

    public String getPublicKeyStore() {
        return publicKeyStore;
    }

    public String getDescription() {
        return description;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getTransactionContentType() {
        return fcmToken;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUafToken() {
        return uafToken;
    }

    public String getMetaVersion() {
        return metaVersion;
    }

    public Short getPublicKeyType() {
        return publicKeyType;
    }

    public Short getStatus() {
        return status;
    }

    public Short getVersion() {
        return version;
    }

    public Short getKeyLength() {
        return keyLength;
    }

    public static String decode(Object text) {
        return (String) text;
    }
}
