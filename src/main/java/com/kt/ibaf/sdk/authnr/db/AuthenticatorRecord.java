/*
 * Holds one authenticator row in memory. The Cursor constructor copies each column of the current
 * row through AuthenticatorTable's readers. Along the way it narrows two int columns to byte,
 * turns two flag columns into booleans, and rebuilds the display PNG descriptors from JSON text.
 * Plain getters and setters then expose every field. A separate static XOR routine restores
 * strings by walking them from the end with two alternating keys.
 */
package com.kt.ibaf.sdk.authnr.db;

import android.database.Cursor;

import com.kt.ibaf.sdk.asm.uaf.authnr.metadata.DisplayPNGCharacteristicsDescriptor;
import com.kt.ibaf.sdk.common.DJsonParser;

public class AuthenticatorRecord {
    private byte[]                   aaid;
    private byte                     authenticatorIndex;
    private short                    authenticatorVersion;
    private short                    authenticatorType;
    private short                    publicKeyAlg;
    private short                    keyProtection;
    private byte                     userVerification;
    private int                      regCounter;
    /**
     * Private attestation key bytes exactly as stored in the blob column. The getter hands out
     * this same array, so a caller that changes it changes the record.
     */
    private byte[]                   attestPrivKey;
    private short                    matcherProtection;
    private short                    tcDisplay;
    private byte[]                   tcDisplayContentType;
    private boolean                  attestFull;
    private boolean                  attestSurrogate;
    private short                    authenticationAlg;
    private int                      maxKeyHandles;
    /**
     * Wrap-key bytes from the blob column. Like attestPrivKey, the getter hands out this same
     * array.
     */
    private byte[]                   wrapKey;
    /**
     * Parsed from the JSON text column, not stored as separate rows.
     */
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGs;

    public AuthenticatorRecord(Cursor cursor) {
        // With a null cursor nothing is read, so the fields keep their defaults: 0 for numbers,
        // false for flags and null for arrays, until setters fill them.
        if(cursor != null){
            this.aaid               = AuthenticatorTable.readAaid(cursor);
            // The reader returns int; the byte cast keeps only the low 8 bits, so a stored 200
            // comes back as -56.
            this.authenticatorIndex = (byte)AuthenticatorTable.readAuthenticatorIndex(cursor);
            this.authenticatorVersion = AuthenticatorTable.readAuthenticatorVersion(cursor);
            this.authenticatorType = AuthenticatorTable.readAuthenticatorType(cursor);
            this.publicKeyAlg = AuthenticatorTable.readPublicKeyAlg(cursor);
            this.keyProtection = AuthenticatorTable.readKeyProtection(cursor);
            // Narrowed to byte the same way as authenticatorIndex, keeping only the low 8 bits of
            // the int column.
            this.userVerification = (byte)AuthenticatorTable.readUserVerification(cursor);
            this.regCounter = AuthenticatorTable.readRegCounter(cursor);
            this.attestPrivKey = AuthenticatorTable.readAttestPrivKey(cursor);
            this.matcherProtection = AuthenticatorTable.readMatcherProtection(cursor);
            this.tcDisplay = AuthenticatorTable.readTcDisplay(cursor);
            this.tcDisplayContentType = AuthenticatorTable.readTcDisplayContentType(cursor);
            // A flag is true only when the stored value is exactly 1. Any other value, such as 0
            // or 2, reads as false. The same rule applies to attestSurrogate below.
            this.attestFull = AuthenticatorTable.readAttestFull(cursor) == 1;
            this.attestSurrogate = AuthenticatorTable.readAttestSurrogate(cursor) == 1;
            this.authenticationAlg = AuthenticatorTable.readAuthenticationAlg(cursor);
            this.maxKeyHandles = AuthenticatorTable.readMaxKeyHandles(cursor);
            this.wrapKey = AuthenticatorTable.readWrapKey(cursor);
            // The column holds JSON text, which DJsonParser turns into a
            // DisplayPNGCharacteristicsDescriptor array.
            this.tcDisplayPNGs = DJsonParser.fromJson(AuthenticatorTable.readTcDisplayPNGs(cursor), DisplayPNGCharacteristicsDescriptor[].class);
        }
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getAaid() {
        return this.aaid;
    }

    public void setAaid(byte[] aaid) {
        this.aaid = aaid;
    }

    public byte getAuthenticatorIndex() {
        return this.authenticatorIndex;
    }

    public void setAuthenticatorIndex(byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public short getAuthenticatorVersion() {
        return this.authenticatorVersion;
    }

    public void setAuthenticatorVersion(short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    public short getAuthenticatorType() {
        return this.authenticatorType;
    }

    public void setAuthenticatorType(short authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    public short getPublicKeyAlg() {
        return this.publicKeyAlg;
    }

    public void setPublicKeyAlg(short publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public short getKeyProtection() {
        return this.keyProtection;
    }

    public void setKeyProtection(short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public byte getUserVerification() {
        return this.userVerification;
    }

    public void setUserVerification(byte userVerification) {
        this.userVerification = userVerification;
    }

    public int getRegCounter() {
        return this.regCounter;
    }

    public void setRegCounter(int regCounter) {
        this.regCounter = regCounter;
    }

    public byte[] getAttestPrivKey() {
        return this.attestPrivKey;
    }

    public void setAttestPrivKey(byte[] attestPrivKey) {
        this.attestPrivKey = attestPrivKey;
    }

    public short getMatcherProtection() {
        return this.matcherProtection;
    }

    public void setMatcherProtection(short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public short getTcDisplay() {
        return this.tcDisplay;
    }

    public void setTcDisplay(short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public byte[] getTcDisplayContentType() {
        return this.tcDisplayContentType;
    }

    public void setTcDisplayContentType(byte[] tcDisplayContentType) {
        this.tcDisplayContentType = tcDisplayContentType;
    }

    public boolean isAttestFull() {
        return this.attestFull;
    }

    public void setAttestFull(boolean attestFull) {
        this.attestFull = attestFull;
    }

    public boolean isAttestSurrogate() {
        return this.attestSurrogate;
    }

    public void setAttestSurrogate(boolean attestSurrogate) {
        this.attestSurrogate = attestSurrogate;
    }

    public short getAuthenticationAlg() {
        return this.authenticationAlg;
    }

    public void setAuthenticationAlg(short authenticationAlg) {
        this.authenticationAlg = authenticationAlg;
    }

    public int getMaxKeyHandles() {
        return this.maxKeyHandles;
    }

    public void setMaxKeyHandles(int maxKeyHandles) {
        this.maxKeyHandles = maxKeyHandles;
    }

    public byte[] getWrapKey() {
        return this.wrapKey;
    }

    public void setWrapKey(byte[] wrapKey) {
        this.wrapKey = wrapKey;
    }

    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGs() {
        return this.tcDisplayPNGs;
    }

    public void setTcDisplayPNGs(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGs) {
        this.tcDisplayPNGs = tcDisplayPNGs;
    }

    // Restores a string by XOR-ing its chars from the end with two alternating keys
    public static String decode(Object object) {
        return decodeXor(object);
    }

    /**
     * Fills the result from the last index downward, two chars per pass. The last char is XORed
     * with 0x4c and the one before it with 0x6d, then the pattern repeats. Because of this, a
     * char's key depends on its distance from the end. For a 3-char input, index 2 takes 0x4c,
     * index 1 takes 0x6d and index 0 takes 0x4c. An empty string gives an empty result. A
     * non-String argument fails the cast with ClassCastException.
     */
    public static String decodeXor(Object object) {
        String string = (String) object;
        int n = string.length();
        char[] cArray = new char[n];
        int n2 = n - 1;
        while (n2 >= 0) {
            char c = string.charAt(n2);
            int n3 = n2 - 1;
            cArray[n2] = (char)(c ^ 0x4c);
            // This break is reached only for odd lengths, when index 0 got the first key and no
            // partner char is left. It keeps charAt(-1) from being called.
            if (n3 < 0) break;
            n2 = n3 - 1;
            cArray[n3] = (char)(string.charAt(n3) ^ 0x6d);
        }
        return new String(cArray);
    }
}
