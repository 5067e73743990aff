/*
 * Builds a registration assertion with the SDK's command classes, signs it with a fresh P-256 key,
 * and checks that a separate UAF library decodes the same bytes and verifies the signature. The
 * key registration data is encoded through getTLVKRD and signed, and the signature goes into the
 * basic surrogate attestation. That way the signature covers exactly the bytes the decoder checks.
 * The SDK's own decode must also reproduce the encoding byte for byte.
 */
package com.kt.ibaf.sdk.authnr.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenteren.fido.uaf.auth.assertion.RegAssertionDecoder;
import com.zenteren.fido.uaf.auth.crypto.CryptoHelper;
import com.zenteren.fido.uaf.auth.crypto.SignatureVerifier;
import com.zenteren.fido.uaf.metadata.Registry;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AttestationBasicSurrogate;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AuthDataCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.CounterCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.ExtensionTlv;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.RegAssertion;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

public class RegistrationAssertionTest {

    @Test
    public void theAuthenticatorsRegistrationAssertionIsReadAndVerifiedByTheUafLibrary() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // secp256r1 is the curve named by the sign and key constants below, so the key fits the
        // algorithm the decoder verifies with.
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair key = generator.generateKeyPair();
        short signAlg = Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw;

        ExtensionTlv info = new ExtensionTlv();
        info.setAlgorithm((short) 1);
        info.setFlags((byte) 1);
        // The authenticator type field carries the sign algorithm, and the decoder reports that
        // value back as the signature algorithm and encoding.
        info.setAuthenticatorType(signAlg);
        info.setPublicKeyAlg(Registry.UAF_Alg_Key_ECC_X962_Raw);
        CounterCommand counters = new CounterCommand();
        // The registration counter 3 is read back by the decoder as an Integer.
        counters.setRegCounter(3);
        AuthDataCommand krd = new AuthDataCommand();
        krd.setAaid("0012#0001".getBytes());
        krd.setAssertionInfo(info);
        krd.setFinalChallenge(new byte[32]);
        krd.setKeyId(new byte[] { 5, 6, 7 });
        krd.setCounters(counters);
        // RegisterOperation's encoder writes the public key in the raw X9.62 form that the key
        // constant names, which the verifier needs in order to rebuild the key.
        krd.setPublicKey(RegisterOperation.encodePublicKey(key.getPublic(), Registry.UAF_Alg_Key_ECC_X962_Raw));
        RegAssertion assertion = new RegAssertion();
        assertion.setTagKRD(krd);
        AttestationBasicSurrogate attestation = new AttestationBasicSurrogate();
        // The signature covers the KRD element as encoded at this moment, so krd has to be
        // complete first; changing it afterwards would make verification fail.
        attestation.setSignature(CryptoHelper.sign(key.getPrivate(), assertion.getTLVKRD(), signAlg));
        assertion.setTagAttestationBasicSurrogate(attestation);

        com.zenteren.fido.uaf.auth.assertion.RegAssertion read = RegAssertionDecoder.decode(assertion.encode());
        assertEquals("0012#0001", new String(read.getAAID()));
        assertArrayEquals(new byte[] { 5, 6, 7 }, read.getKeyId());
        assertEquals((Integer) 3, read.getRegCounter());
        assertEquals((Short) signAlg, read.getSignatureAlgAndEncoding());
        assertTrue(SignatureVerifier.verifySignature(read));
        // Decoding with the SDK's own RegAssertion and encoding again must give identical bytes.
        assertArrayEquals(assertion.encode(), RegAssertion.decode(assertion.encode()).encode());
    }
}
