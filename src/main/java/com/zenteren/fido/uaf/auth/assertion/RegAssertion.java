/*
 * Builds the binary registration assertion as nested tag-length-value blocks: one outer block
 * holding a KRD block followed by one attestation block. Callers fill the fields through setters
 * and then call encode(). Each encode method first runs its matching calcVSize method, which
 * checks that the required fields are present, throws AuthException if one is missing, and gives
 * the size used to allocate the buffer. The attestation block is either Basic Full (signature plus
 * certificates) or Basic Surrogate (signature only), chosen by attestationBasicFull. Each header
 * is 4 bytes: a 2-byte tag, then a 2-byte length, both written through TLVHelper.
 */
package com.zenteren.fido.uaf.auth.assertion;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.metadata.Registry;
import com.zenteren.fido.uaf.util.FIDODebug;
import com.zenteren.fido.uaf.util.TLVHelper;
import com.xshield.dc;

import java.util.Arrays;

/**
 * Setters do no validation and keep the caller's arrays by reference, so required fields are
 * checked only when a size or encode method runs.
 */
public class RegAssertion
{
    /*
     * TLV tagged fields. Does not include the tag and length fields
     */
    // Assertion info fields(subtag)
    private Byte    authenticationMode;         // 1byte
    /**
     * Must be exactly 9 bytes when encoding; checkKRDFieldExistence rejects any other length,
     * because calcVSize_KRD counts the AAID value as a fixed 9 bytes.
     */
    private byte[]  AAID;                       // 9bytes
    private Short   authenticatorVersion;       // 2bytes
    private Short   signatureAlgAndEncoding;    // 2bytes
    private Short   publicKeyAlgAndEncoding;    // 2bytes
    // Challenge fields(subtag)
    private byte[]  finalChallenge;
    /**
     * Set only through the package-private setKRD. It appears in toString, but encode and equal
     * never read it.
     */
    private byte[]  kRD;
    // KRD fields(subtag)
    private byte[]  keyId;
    /**
     * Written as a 4-byte int in the counters TLV, ahead of regCounter.
     */
    private Integer signCounter;
    private Integer regCounter;
    private byte[]  publicKey;

    // Attestation fields
    private boolean		    attestationBasicFull;   // true이면 서명, 인증서 | false면 서명만
    private byte[]		    signature;              // 서명
    /**
     * Each entry becomes its own certificate TLV, written in array order. An empty array passes
     * the checks and produces no certificate TLVs.
     */
    private byte[][]        certificates;           // 인증서

    public RegAssertion()
    {
    }

    /**
     * Example: a 177-byte KRD value and a 578-byte Full attestation value give 4+177+4+578 = 763
     * for the outer value, so this returns 767, which matches encode().length.
     */
    public short calcTLVSize() throws AuthException
    {
        return (short)(4 + calcVSize_RegAssertion());
    }

    /**
     * Value size of the Full block. Example: a 70-byte signature and one 500-byte certificate give
     * (4+70)+(4+500) = 578.
     */
    private short calcVSize_AttestationBasicFull() throws AuthException
    {
        int attestationBasicFullSize = 0;

        if(signature == null)
        {
            // 서명은 필수!
            throw new AuthException("Signature가 없음");
        }
        else
        {
            // TAG, LENGTH, VALUE
            attestationBasicFullSize += (4 + signature.length);
        }

        // The signature is checked before the certificates, so a call with both missing reports
        // the signature.
        if(certificates != null)
        {
            int index = 0;

            while(index < certificates.length)
            {
                if(certificates[index] == null)
                {
                    throw new AuthException("인증서가 잘 못 디코딩됨");
                }
                // TAG, LENGTH, VALUE
                attestationBasicFullSize += (4 + certificates[index].length);
                index++;
            }
        }
        else
        {
            // 인증서도 필수 필드임
            throw new AuthException("TLV가 Attestation Basic으로 인코딩되어 있는데 인증서가 없음");
        }

        // The int sum is narrowed to short, so the total must stay below 32768 for the length
        // field and the buffer size to match.
        return (short)attestationBasicFullSize;
    }

    /**
     * Value size of the Surrogate block: one signature TLV. A 70-byte signature gives 74.
     */
    private short calcVSize_AttestationBasicSurrogate() throws AuthException
    {
        int attestationBasicSurrogateSize = 0;

        if(signature == null)
        {
            throw new AuthException("Signature가 설정되어 있지 않음");
        }
        else
        {
            // TAG, LENGTH, VALUE
            attestationBasicSurrogateSize += (4 + signature.length);
        }

        return (short)attestationBasicSurrogateSize;
    }

    /**
     * Fixed parts are AAID 4+9 = 13, assertion info 4+7 = 11 and counters 4+8 = 12. Example: a
     * 32-byte challenge, a 32-byte key ID and a 65-byte public key add 36+36+69, for a total of
     * 177.
     */
    private short calcVSize_KRD() throws AuthException
    {
        int kRDSize = 0;

        // Runs before any length is read, so a missing array fails with AuthException rather than
        // a null dereference.
        checkKRDFieldExistence();

        // TAG, LENGTH, VALUE(AAID)
        kRDSize += (4 + 9);
        // TAG, LENGTH, VALUE(authenticatorVersion, authenticationMode, signatureAlgAndEncoding, publicKeyAlgAndEncoding)
        kRDSize += (4 + 2 + 1 + 2 + 2);
        kRDSize += (4 + finalChallenge.length);
        kRDSize += (4 + keyId.length);
        // TAG, LENGTH, VALUE(signCnt, regCnt)
        kRDSize += (4 + 4 + 4);
        kRDSize += (4 + publicKey.length);

        return (short)kRDSize;
    }

    /**
     * Adds a 4-byte header for each child block to that block's value size, mirroring how encode
     * nests encode_KRD and the chosen attestation encoder.
     */
    private short calcVSize_RegAssertion() throws AuthException
    {
        int regAssertionSize = 0;

        //TAG, LENGTH, VALUE ---> VALUE(KRD)
        regAssertionSize += (4 + calcVSize_KRD());

        if(attestationBasicFull)
        {
            //TAG, LENGTH, VALUE ---> VALUE(AttestationBasicFull)
            regAssertionSize += (4 + calcVSize_AttestationBasicFull());
        }
        else
        {
            //TAG, LENGTH, VALUE ---> VALUE(AttestationBasicSurrogate)
            regAssertionSize += (4 + calcVSize_AttestationBasicSurrogate());
        }

        return (short)regAssertionSize;
    }

    /**
     * Checks run in a fixed order and only the first missing field is reported.
     */
    private void checkKRDFieldExistence() throws AuthException
    {
        if(AAID==null || AAID.length!=9) {
            throw new AuthException("AAID가 없거나 길이가 9가 아님");
        }
        else if(authenticatorVersion == null){
            throw new AuthException("AuthenticatorVersion 값이 없음");
        }
        else if(authenticationMode == null){
            throw new AuthException("AuthenticationMode 값이 없음");
        }
        else if(signatureAlgAndEncoding == null){
            throw new AuthException("SignatureAlgAndEncoding 값이 없음");
        }
        else if(publicKeyAlgAndEncoding == null){
            throw new AuthException("PublicKeyAlgAndEncoding 값이 없음");
        }
        else if(finalChallenge == null){
            throw new AuthException("FINAL_CHALLENGE가 없음");
        }
        else if(keyId == null){
            throw new AuthException("KeyID가 없음");
        }
        else if(signCounter == null){
            throw new AuthException("SignCounter가 없음");
        }
        else if(regCounter == null){
            throw new AuthException("RegCounter가 없음");
        }
        else if(publicKey == null){
            throw new AuthException("Public Key가 없음");
        }
    }

    /**
     * Writes the outer header at offset 0, then copies the child blocks in after it. Each child
     * encoder repeats its own size check, so any missing field fails the whole call.
     */
    public byte[] encode() throws AuthException
    {
        short regAssertionSize = calcVSize_RegAssertion();
        int index = 0;
        byte[] regAssertion = new byte[4 + regAssertionSize];

        TLVHelper.setTag(Registry.Tag_UAFV1_Reg_Assertion, regAssertion, 0);
        TLVHelper.setLength(regAssertionSize, regAssertion, 2);

        byte[] encodedKRD = encode_KRD();
        // encodedKRD already includes its own 4-byte header, so it is copied whole at offset 4.
        TLVHelper.setValue(encodedKRD, regAssertion, 4 + index);
        index += encodedKRD.length;
        // The attestation block goes directly after the KRD block. The flag is read again here, so
        // it must not change between the size calculation and this line.
        byte[] encodedAttestation = attestationBasicFull ? encode_AttestationBasicFull() : encode_AttestationBasicSurrogate();
        TLVHelper.setValue(encodedAttestation, regAssertion, 4 + index);
        index += encodedAttestation.length;

        // Confirms that the two child blocks exactly fill the buffer sized by
        // calcVSize_RegAssertion. A mismatch means the size and encode logic have drifted apart.
        if(index + 4 != regAssertion.length){
            throw new AuthException("RegAssertion TLV 버퍼 크기와 모든 요소 인코딩 크기 합이 서로 다름");
        }

        return regAssertion;
    }

    /**
     * Public and callable on its own. All null checks come from calcVSize_AttestationBasicFull,
     * which runs before anything is written.
     */
    public byte[] encode_AttestationBasicFull() throws AuthException
    {
        short attestationBasicFullSize = calcVSize_AttestationBasicFull();
        byte[] attestationBasicFull = new byte[4 + attestationBasicFullSize];
        int index = 0; // (인코딩한 바이트 수)

        TLVHelper.setTag(Registry.Tag_Attestation_Basic_Full, attestationBasicFull, index);
        TLVHelper.setLength(attestationBasicFullSize, attestationBasicFull, index + 2);
        index += 4;

        // Signature
        TLVHelper.setTag(Registry.Tag_Signature, attestationBasicFull, index);
        TLVHelper.setLength((short)signature.length, attestationBasicFull, index + 2);
        TLVHelper.setValue(signature, attestationBasicFull, index + 4);
        index += (4 + signature.length);

        // Certs
        int cert_index = 0;
        // Certificates follow the signature in array order. Each is written under
        // Tag_Attestation_Cert with its own length.
        while(cert_index < certificates.length)
        {
            TLVHelper.setTag(Registry.Tag_Attestation_Cert, attestationBasicFull, index);
            TLVHelper.setLength((short)(certificates[cert_index].length), attestationBasicFull, index + 2);
            TLVHelper.setValue(certificates[cert_index], attestationBasicFull, index + 4);
            index += (4 + certificates[cert_index].length);
            cert_index++;
        }

        return attestationBasicFull;
    }

    /**
     * Same layout as the Full block minus the certificates: the outer header, then one signature
     * TLV at offset 4.
     */
    public byte[] encode_AttestationBasicSurrogate() throws AuthException
    {
        short attestationBasicSurrogateSize = calcVSize_AttestationBasicSurrogate();
        byte[] attestationBasicSurrogate = new byte[4 + attestationBasicSurrogateSize];
        int index = 0;

        TLVHelper.setTag(Registry.Tag_Attestation_Basic_Surrogate, attestationBasicSurrogate, index);
        TLVHelper.setLength(attestationBasicSurrogateSize, attestationBasicSurrogate, index + 2);
        index += 4;

        TLVHelper.setTag(Registry.Tag_Signature, attestationBasicSurrogate, index);
        TLVHelper.setLength((short)signature.length, attestationBasicSurrogate, index + 2);
        TLVHelper.setValue(signature, attestationBasicSurrogate, index + 4);

        return attestationBasicSurrogate;
    }

    /**
     * Field order is AAID, assertion info, final challenge, key ID, counters, public key. Each TLV
     * starts right after the previous one, tracked by index.
     */
    public byte[] encode_KRD() throws AuthException
    {
        short kRDSize = calcVSize_KRD();
        byte[] kRD = new byte[4 + kRDSize];
        int index = 0;

        TLVHelper.setTag(Registry.Tag_UAFV1_KRD, kRD, index);
        TLVHelper.setLength(kRDSize, kRD, index + 2);
        index += 4;

        TLVHelper.setTag(Registry.Tag_AAID, kRD, index);
        TLVHelper.setLength((short)(AAID.length), kRD, index + 2);
        TLVHelper.setValue(AAID, kRD, index + 4);
        index += (4 + AAID.length);

        TLVHelper.setTag(Registry.Tag_Assertion_Info, kRD, index);
        // The 7-byte value holds authenticatorVersion at +4, authenticationMode at +6,
        // signatureAlgAndEncoding at +7 and publicKeyAlgAndEncoding at +9. This order differs from
        // the field declarations.
        TLVHelper.setLength(((short)7), kRD, index + 2);
        TLVHelper.setShortValue(authenticatorVersion, kRD, index + 4);              // 2bytes
        // The Byte is auto-unboxed. checkKRDFieldExistence, which runs in calcVSize_KRD above, has
        // already rejected null.
        kRD[index + 6] = authenticationMode;                                        // 1byte
        TLVHelper.setShortValue(signatureAlgAndEncoding, kRD, index + 7);           // 2bytes
        TLVHelper.setShortValue(publicKeyAlgAndEncoding, kRD, index + 9);           // 2bytes
        index += (4 + 2 + 1 + 2 + 2);

        TLVHelper.setTag(Registry.Tag_Final_Challenge, kRD, index);
        TLVHelper.setLength((short)finalChallenge.length, kRD, index + 2);
        TLVHelper.setValue(finalChallenge, kRD, index + 4);
        index += (4 + finalChallenge.length);

        TLVHelper.setTag(Registry.Tag_KeyId, kRD, index);
        TLVHelper.setLength((short)(keyId.length), kRD, index + 2);
        TLVHelper.setValue(keyId, kRD, index + 4);
        index += (4 + keyId.length);

        // Counters
        TLVHelper.setTag(Registry.Tag_Counters, kRD, index);
        // Two 4-byte ints: signCounter at +4 and regCounter at +8.
        TLVHelper.setLength((short)(2 * 4), kRD, index + 2);
        TLVHelper.setIntValue(signCounter, kRD, index + 4);
        TLVHelper.setIntValue(regCounter, kRD, index + 8);
        index += (4 + 4 + 4);

        // PublicKey
        TLVHelper.setTag(Registry.Tag_Pub_Key, kRD, index);
        TLVHelper.setLength((short)(publicKey.length), kRD, index + 2);
        TLVHelper.setValue(publicKey, kRD, index + 4);

        return kRD;
    }

    /**
     * Compares every field except kRD through FIDODebug.equal and returns false at the first
     * difference. A null argument gives false.
     */
    public boolean equal(RegAssertion assertion)
    {
        if(assertion == null)
        {
            return false;
        }
        if(!FIDODebug.equal(AAID, assertion.getAAID()))
        {
            return false;
        }
        if(!FIDODebug.equal(authenticatorVersion, assertion.getAuthenticatorVersion()))
        {
            return false;
        }
        if(!FIDODebug.equal(authenticationMode, assertion.getAuthenticationMode()))
        {
            return false;
        }
        if(!FIDODebug.equal(signatureAlgAndEncoding, assertion.getSignatureAlgAndEncoding()))
        {
            return false;
        }
        if(!FIDODebug.equal(publicKeyAlgAndEncoding, assertion.getPublicKeyAlgAndEncoding()))
        {
            return false;
        }
        if(!FIDODebug.equal(finalChallenge, assertion.getFinalChallenge()))
        {
            return false;
        }
        if(!FIDODebug.equal(keyId, assertion.getKeyId()))
        {
            return false;
        }
        if(!FIDODebug.equal(signCounter, assertion.getSignCounter()))
        {
            return false;
        }

        if(!FIDODebug.equal(regCounter, assertion.getRegCounter()))
        {
            return false;
        }
        if(!FIDODebug.equal(publicKey, assertion.getPublicKey()))
        {
            return false;
        }
        // The attestation flag is compared directly as a primitive before the signature and
        // certificates.
        if(isAttestationBasicFull() != assertion.isAttestationBasicFull())
        {
            return false;
        }
        if(!FIDODebug.equal(signature, assertion.getSignature()))
        {
            return false;
        }
        if(!FIDODebug.equal(certificates, assertion.getCertificates()))
        {
            return false;
        }
        return true;
    }

    public byte[] getAAID()
    {
        return AAID;
    }

    /**
     * Returns the tag constant of the block encode would write, based on the current flag.
     */
    public short getAttestationType()
    {
        return (isAttestationBasicFull() ? Registry.Tag_Attestation_Basic_Full : Registry.Tag_Attestation_Basic_Surrogate);
    }

    public Byte getAuthenticationMode()
    {
        return authenticationMode;
    }

    public Short getAuthenticatorVersion()
    {
        return authenticatorVersion;
    }

    public byte[][] getCertificates()
    {
        return certificates;
    }

    public byte[] getFinalChallenge()
    {
        return finalChallenge;
    }

    public byte[] getKeyId()
    {
        return keyId;
    }

    public byte[] getKRD()
    {
        return kRD;
    }

    public byte[] getPublicKey()
    {
        return publicKey;
    }

    public Short getPublicKeyAlgAndEncoding()
    {
        return publicKeyAlgAndEncoding;
    }

    public Integer getRegCounter()
    {
        return regCounter;
    }

    public byte[] getSignature()
    {
        return signature;
    }

    public Short getSignatureAlgAndEncoding()
    {
        return signatureAlgAndEncoding;
    }

    public Integer getSignCounter()
    {
        return signCounter;
    }

    public boolean isAttestationBasicFull()
    {
        return attestationBasicFull;
    }

    public void setAAID(byte[] AAID)
    {
        this.AAID = AAID;
    }

    public void setAttestationBasicFull(boolean attestationBasicFull)
    {
        this.attestationBasicFull = attestationBasicFull;
    }

    public void setAuthenticationMode(Byte authenticationMode)
    {
        this.authenticationMode = authenticationMode;
    }

    public void setAuthenticatorVersion(Short authenticatorVersion)
    {
        this.authenticatorVersion = authenticatorVersion;
    }

    public void setCertificates(byte[][] certificates)
    {
        this.certificates = certificates;
    }

    public void setFinalChallenge(byte[] finalChallenge)
    {
        this.finalChallenge = finalChallenge;
    }

    public void setKeyId(byte[] keyId)
    {
        this.keyId = keyId;
    }

    /**
     * Package-private, so only code in this package can set the stored KRD bytes.
     */
    void setKRD(byte[] kRD){
        this.kRD = kRD;
    }


    public void setPublicKey(byte[] publicKey)
    {
        this.publicKey = publicKey;
    }

    public void setPublicKeyAlgAndEncoding(Short publicKeyAlgAndEncoding)
    {
        this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
    }

    public void setRegCounter(Integer regCounter)
    {
        this.regCounter = regCounter;
    }

    public void setSignature(byte[] signature)
    {
        this.signature = signature;
    }

    public void setSignatureAlgAndEncoding(Short signatureAlgAndEncoding)
    {
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
    }

    public void setSignCounter(Integer signCounter)
    {
        this.signCounter = signCounter;
    }

    @Override
    public String toString()
    {
        // Joins labelled field values into one string, with arrays shown through Arrays.toString.
        // It includes kRD, the signature and the certificates.
        return dc.ʎ̏͌ʓ(-448331486) + Arrays.toString(AAID) +
                dc._̑ǒʒˏ(-695242114) + authenticatorVersion +
                dc.ǌ̒ʑǎ(-963528292) + authenticationMode +
                dc.ʒ͍̒͏(1981846416) + signatureAlgAndEncoding +
                dc.ɍȎʒ̎(1178360743) + publicKeyAlgAndEncoding +
                dc._̌ȏ͎ɑ(1312616017) + Arrays.toString(finalChallenge) +
                dc.ɍȎʒ̎(1178379671) + Arrays.toString(keyId) +
                dc._̌ȏ͎ɑ(1312616233) + signCounter +
                dc.ʎ̏͌ʓ(-448330926) + regCounter +
                dc._̑ǒʒˏ(-695235802) + Arrays.toString(publicKey) +
                dc._̑ǒʒˏ(-695235914) + attestationBasicFull +
                dc.ʒ͍̒͏(1981920616) + Arrays.toString(signature) +
                dc._̌ȏ͎ɑ(1312560353) + Arrays.toString(certificates) +
                dc.ʒ͍̒͏(1981835784) + Arrays.toString(kRD) +
                dc.ʎ̏͌ʓ(-448387006);
    }
}
