/*
 * Runs in two halves: start decodes the command, finds the record and shows the authenticator's
 * enrolment screen, and handleResult takes that screen's status and, on success, builds the
 * response in register. The command, the record and the response are kept in fields between the
 * halves, so handleResult must follow start. register makes the key pair and key handle, stores
 * the KeyID with the access token, raises the registration counter, builds the KRD and signs it
 * with full or surrogate attestation. sendResult reports once.
 */
package com.kt.ibaf.sdk.authnr.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.auth.crypto.CryptoHelper;
import com.zenteren.fido.uaf.auth.crypto.PBKDF2;
import com.zenteren.fido.uaf.metadata.Registry;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AttestationBasicSurrogate;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AuthDataCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.ChunkedCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.CounterCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.ExtensionTlv;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.RegAssertion;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.RegisterCmd;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.RegisterCmdResp;
import com.kt.ibaf.sdk.asm.uaf.util.RawKeyHandle;
import com.kt.ibaf.sdk.authnr.AuthActivityHandler;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorRecord;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.common.SdkSession;
import com.xshield.dc;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The authenticator's REGISTER_CMD (0x3402, FIDO UAF Authenticator Commands): enrols the user on
 * the authenticator's screen (mode 10000), makes a key pair for the signature algorithm of the
 * authenticator, wraps it into a key handle bound to the key handle access token, keeps the KeyID,
 * and answers REGISTER_CMD_RESPONSE (0x3602) with the attested registration assertion.
 */
public class RegisterOperation implements Operation {
    /**
     * Status sent when the requested attestation type is not one the record allows.
     */
    private static final short UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED = 0x07;

    private final Activity activity;
    private final byte[] commandBytes;
    private final AuthenticatorDatabase keyStore;
    private AuthnrResultListener callback;
    private RegisterCmd command;
    private AuthenticatorRecord keyRecord;
    /**
     * Replaced by register's result on success.
     */
    private RegisterCmdResp response;

    public RegisterOperation(Activity activity, byte[] command, AuthnrResultListener callback) {
        this.activity = activity;
        this.commandBytes = command;
        this.callback = callback;
        this.keyStore = AuthenticatorDatabase.getInstance(activity);
    }

    @Override
    public void start() {
        response = new RegisterCmdResp();
        // Preset to 1, failure, so an early sendResult below reports failure.
        response.setStatusCode((short) 1);
        try {
            command = RegisterCmd.decode(commandBytes);
            keyRecord = keyStore.getAuthenticator(command.getAuthenticatorIndex());
            AuthActivityHandler authActivity = keyRecord == null ? null
                    : OperationRouter.createAuthenticator(activity, keyRecord.getAaid());
            // No record for the index, or no handler for its AAID, ends the operation at once.
            if (authActivity == null) {
                sendResult();
                return;
            }
            // enrol the user: the authenticator's screen answers through handleResult
            authActivity.startRegistration(keyRecord.getAaid(), null);
        } catch (Exception ex) {
            Logger.logError(ex);
            sendResult();
        }
    }

    @Override
    public void handleResult(int requestCode, Bundle bundle) {
        // A missing Bundle counts as status 1.
        short status = bundle != null ? bundle.getShort(dc.ȒƏˎ͌(-871481739)) : 1;
        if (status != 0) {
            // A non-zero screen status is passed on unchanged as the command's status.
            response.setStatusCode(status);
        } else {
            try {
                response = register();
            } catch (Exception ex) {
                Logger.logError(ex);
                // Any exception in register, such as an unknown algorithm or a failed wrap, is
                // reported as status 1.
                response = new RegisterCmdResp();
                response.setStatusCode((short) 1);
            }
        }
        sendResult();
    }

    private RegisterCmdResp register() throws Exception {
        RegisterCmdResp result = new RegisterCmdResp();
        String persona = SdkSession.getInstance().getQrData();
        // Without session QR data there is no persona to derive the wrap key from or to store with
        // the key, so the command fails.
        if (StringUtil.isEmpty(persona)) {
            result.setStatusCode((short) 1);
            return result;
        }
        short attestationType = command.getAttestationType();
        // Full attestation needs both the request and the record to allow it; otherwise surrogate
        // must be requested and allowed. Example: a surrogate request to a record with only full
        // attestation enabled gets 0x07.
        boolean full = attestationType == Registry.Tag_Attestation_Basic_Full && keyRecord.isAttestFull();
        if (!full && !(attestationType == Registry.Tag_Attestation_Basic_Surrogate && keyRecord.isAttestSurrogate())) {
            result.setStatusCode(UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED);
            return result;
        }

        byte[] aaid = keyRecord.getAaid();
        short signAlg = keyRecord.getAuthenticatorType();
        KeyPair keyPair = generateKeyPair(signAlg);
        // The KeyID is 32 random bytes; it goes into the handle, the store and the KRD.
        byte[] keyId = new byte[32];
        CryptoHelper.generateRandom(keyId);

        // The handle's AES key comes from the persona and the record's wrap key, so unwrapping
        // needs the same two inputs.
        byte[] symKey = PBKDF2.generateKey(persona.toCharArray(), keyRecord.getWrapKey(), 1024, 32);
        // After this the private key exists only inside the wrapped handle; the store keeps the
        // access token and KeyID, which deregistration later compares.
        byte[] keyHandle = new RawKeyHandle(command.getKeyHandleAccessToken(), command.getUserName(), keyId,
                keyPair.getPrivate().getEncoded()).wrap(symKey);
        if (!keyStore.insertKeyInfo(aaid, persona.getBytes(), command.getKeyHandleAccessToken(), keyId)) {
            result.setStatusCode((short) 1);
            return result;
        }
        // The counter is saved here, before the KRD is built, so a later exception still leaves it
        // raised.
        int regCounter = keyRecord.getRegCounter() + 1;
        keyStore.updateRegCounter(aaid, regCounter);

        ExtensionTlv assertionInfo = new ExtensionTlv();
        assertionInfo.setAlgorithm(keyRecord.getAuthenticationAlg());
        // Flags 1 in the assertion info; the counters below start the new key's sign counter at 0.
        assertionInfo.setFlags((byte) 1);
        assertionInfo.setAuthenticatorType(signAlg);
        assertionInfo.setPublicKeyAlg(keyRecord.getPublicKeyAlg());
        CounterCommand counters = new CounterCommand();
        counters.setSignCounter(0);
        counters.setRegCounter(regCounter);
        AuthDataCommand krd = new AuthDataCommand();
        krd.setAaid(aaid);
        krd.setAssertionInfo(assertionInfo);
        krd.setFinalChallenge(command.getFinalChallenge());
        krd.setKeyId(keyId);
        krd.setCounters(counters);
        // The public key is encoded as the record's public key algorithm asks; the same algorithm
        // also goes into the assertion info.
        krd.setPublicKey(encodePublicKey(keyPair.getPublic(), keyRecord.getPublicKeyAlg()));

        RegAssertion assertion = new RegAssertion();
        assertion.setTagKRD(krd);
        // The encoded KRD is what both attestation kinds sign.
        byte[] signedKrd = assertion.getTLVKRD();
        if (full) {
            ChunkedCommand attestation = new ChunkedCommand();
            // Full attestation signs with the record's attestation private key and adds the stored
            // certificates, or null when there are none.
            attestation.setSignature(CryptoHelper.sign(
                    CryptoHelper.getPrivateKeyfromBytes(keyRecord.getAttestPrivKey(), signAlg), signedKrd, signAlg));
            byte[][] certs = keyStore.getAttestationCerts(aaid);
            attestation.setAttestationCerts(certs == null ? null : new ArrayList<>(Arrays.asList(certs)));
            assertion.setTagAttestationBasicFull(attestation);
        } else {
            AttestationBasicSurrogate attestation = new AttestationBasicSurrogate();
            // Surrogate attestation signs the KRD with the new private key itself.
            attestation.setSignature(CryptoHelper.sign(keyPair.getPrivate(), signedKrd, signAlg));
            assertion.setTagAttestationBasicSurrogate(attestation);
        }

        result.setStatusCode((short) 0);
        result.setAssertion(assertion);
        result.setKeyHandle(keyHandle);
        return result;
    }

    private static KeyPair generateKeyPair(short signAlg) throws Exception {
        KeyPairGenerator generator;
        // Raw and DER variants share a key type here; an unlisted algorithm throws AuthException.
        switch (signAlg) {
            case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw:
            case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER:
                generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                break;
            case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw:
            case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER:
                // secp256k1 is asked of the spongycastle provider passed in directly, not of the
                // platform default.
                generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
                generator.initialize(new ECGenParameterSpec("secp256k1"));
                break;
            case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw:
            case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_DER:
                generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                break;
            default:
                throw new AuthException("Unknown signature algorithm: " + signAlg);
        }
        return generator.generateKeyPair();
    }

    /** The public key in the encoding of keyAlg (FIDO UAF Registry, UAF_ALG_KEY_*). */
    static byte[] encodePublicKey(PublicKey key, short keyAlg) throws AuthException {
        switch (keyAlg) {
            case Registry.UAF_Alg_Key_ECC_X962_Raw:
                // A key whose type doesn't fit keyAlg throws ClassCastException.
                ECPublicKey ec = (ECPublicKey) key;
                // Uncompressed point: 0x04, then X and Y of 32 bytes each, 65 bytes in all.
                byte[] point = new byte[65];
                point[0] = 0x04;
                System.arraycopy(unsigned(ec.getW().getAffineX(), 32), 0, point, 1, 32);
                System.arraycopy(unsigned(ec.getW().getAffineY(), 32), 0, point, 33, 32);
                return point;
            case Registry.UAF_Alg_Key_RSA_2048_PSS_Raw:
                RSAPublicKey rsa = (RSAPublicKey) key;
                // Modulus fixed at 256 bytes, then the exponent in its minimal signed form: 65537
                // adds 01 00 01, giving 259 bytes.
                byte[] modulus = unsigned(rsa.getModulus(), 256);
                byte[] exponent = rsa.getPublicExponent().toByteArray();
                byte[] raw = Arrays.copyOf(modulus, modulus.length + exponent.length);
                System.arraycopy(exponent, 0, raw, modulus.length, exponent.length);
                return raw;
            case Registry.UAF_Alg_Key_ECC_X962_DER:
            case Registry.UAF_Alg_Key_RSA_2048_PSS_DER:
                // The DER forms are the key's own standard encoding.
                return key.getEncoded();
            default:
                throw new AuthException("Unknown key encoding: " + keyAlg);
        }
    }

    private static byte[] unsigned(BigInteger value, int size) {
        // toByteArray is signed and minimal: a 32-byte number with its top bit set comes as 33
        // bytes with a leading 0, and a small one may be shorter. Copying the last bytes
        // right-aligned drops that 0 or pads zeros on the left.
        byte[] bytes = value.toByteArray();
        byte[] fixed = new byte[size];
        int copy = Math.min(bytes.length, size);
        System.arraycopy(bytes, bytes.length - copy, fixed, size - copy, copy);
        return fixed;
    }

    @Override
    public void sendResult() {
        Bundle bundle = new Bundle();
        try {
            // If encoding fails, the Bundle lacks the response bytes, but RESULT_OK is still sent.
            bundle.putByteArray(dc.ʒ͍̒͏(1981833000), response.encode());
        } catch (AuthException ex) {
            Logger.logError(ex);
        }
        Intent data = new Intent();
        data.putExtra(dc.ǌ̒ʑǎ(-963544244), bundle);
        if (callback != null) {
            callback.onResult(Activity.RESULT_OK, data);
            // Dropping the listener makes a second sendResult report nothing.
            callback = null;
        }
    }
}
