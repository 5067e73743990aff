package com.zenteren.fido.uaf.auth.crypto;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.xshield.dc;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.interfaces.ECPublicKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;
import org.spongycastle.math.ec.ECPoint;

/**
 * SECP256k1 관련 Utility 기능을 제공하는 Java 클래스.
 *
 *
 */
public class SECP256K1 {

    // SECP256K1 클래스 로드시 BouncyCastle 공급자를 등록해 준다.
    static{
        // Position 1 puts this provider ahead of all others. The "SC" lookups below need a
        // provider registered under that name.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /**
     * SECP256k1 곡선 OID.
     */
    public final static String SECP256k1_OID = "1.3.132.0.10";

    /**
     * EC 공개키 알고리즘 OID.
     */
    public final static String ECPublicKey_OID = "1.2.840.10045.2.1";


    /**
     * SECP256K1 키를 위한 ECDSA 키쌍을 생성한다.
     *
     * @return 생성된 키쌍 반환
     * @throws AuthException 암호화 라이브러리 처리중 오류가 발생한 경우
     */
    protected static KeyPair generateKey() throws AuthException {
        KeyPair kp = null;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("ECDSA", "SC");
            // Keys are generated on the named secp256k1 parameters, the same curve
            // getPublicKeyfromRaw rebuilds keys on.
            g.initialize(ECNamedCurveTable.getParameterSpec("secp256k1"), SecureRandom.getInstance("SHA1PRNG"));
            kp = g.generateKeyPair();
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is only printed, not attached to the AuthException. The same
            // holds for every catch block in this class.
            throw new AuthException("키 생성시 에러가 발생함");
        }

        return kp;
    }

    /**
     * Raw 서명값(r || s)로부터 DER 인코딩된 서명을 생성한다.
     *
     * @param rawSig Raw 서명 값으로부터 DER 인코딩된 서명을 생성.
     * @return DER 인코딩된 서명값
     * @throws AuthException raw 서명값에 잘못 입력되어 에러가 발생하는 경우.
     */
    public static byte[] getDEREncodedSignature(byte[] rawSig) throws AuthException {
        if (rawSig == null || rawSig.length < 64) {
            throw new AuthException("Raw 서명으로부터 DER 인코딩된 서명 생성시 에러 발생");
        }

        byte[] r = new byte[32];
        byte[] s = new byte[32];
        // Bytes 0..31 are r and bytes 32..63 are s. Anything past byte 64 is never read.
        System.arraycopy(rawSig, 0, r, 0, 32);
        System.arraycopy(rawSig, 32, s, 0, 32);

        // Signum 1 makes the bytes read as unsigned, so a first byte of 0x80 or above does not
        // give a negative r or s.
        BigInteger R = new BigInteger(1, r);
        BigInteger S = new BigInteger(1, s);

        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(new ASN1Integer(R));
        v.add(new ASN1Integer(S));

        byte[] res = null;

        try {
            // A DER SEQUENCE of two INTEGERs is the signature form that sign() returns and
            // verify() accepts.
            res = new DERSequence(v).getEncoded("DER");
        } catch (IOException e) {
            e.printStackTrace();
            throw new AuthException("Raw 서명으로부터 DER 인코딩된 서명 생성시 에러 발생");
        }

        return res;
    }

    /**
     * PKCS#8 형식으로 저장된 개인키 바이트 배열로부터 PrivateKey 객체를 생성한다.
     *
     * @param pkcs8 PKCS#8 형식으로 인코딩된 개인키 바이트 배열
     * @return PrivateKey 객체 반환
     * @throws AuthException 바이트 배열에 잘못 입력되어 에러가 발생하는 경우.
     */
    public static PrivateKey getPrivateKey(byte[] pkcs8) throws AuthException {
        PrivateKey pk = null;

        try {
            KeyFactory kf = KeyFactory.getInstance("ECDSA", "SC");
            PKCS8EncodedKeySpec privateSpec = new PKCS8EncodedKeySpec(pkcs8);
            pk = kf.generatePrivate(privateSpec);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthException("인코딩된 개인키 바이트 배열로부터 개인키 생성시 에러가 발생함");
        }

        return pk;
    }

    /**
     * Raw 바이트 배열(비압축키 형식)로부터 PublicKey 객체를 생성한다.
     *
     * @param raw Raw 형식의 바이트 배열
     * @return Raw 형식의 공개키 바이트 배열으로부터 생성된 SECP256K1 공개키 객체
     * @throws AuthException 공개키 바이트 배열에 잘못 입력되어 에러가 발생하는 경우.
     */
    public static PublicKey getPublicKeyfromRaw(byte[] raw) throws AuthException {
        // Only input starting with 0x04, the uncompressed point prefix, gets past this check.
        if (raw == null || raw[0] != 0x04) {
            throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
        }

        PublicKey pk = null;
        KeyFactory kf = null;

        try {
            kf = KeyFactory.getInstance("ECDSA", "SC");
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
        }

        ECParameterSpec spec = ECNamedCurveTable.getParameterSpec(dc._̌ȏ͎ɑ(1312561169));
        ECPoint point = spec.getCurve().decodePoint(raw);

        ECPublicKeySpec pSpec = new ECPublicKeySpec(point, spec);
        try {
            // A failed cast is also caught here and reported as AuthException.
            pk = (ECPublicKey) kf.generatePublic(pSpec);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
        }

        return pk;
    }

    /**
     * DER 인코딩된 공개키로부터 Raw 형식(비압축키 형식)으로 공개키 바이트 배열을 생성한다.
     *
     * @param encoded DER 인코딩된 공개키 바이트 배열
     * @return Raw 형식으로 공개키 바이트 배열
     * @throws AuthException 공개키 바이트 배열에 잘못 입력되어 에러가 발생하는 경우.
     */
    public static byte[] getRawPublicKey(byte[] encoded) throws AuthException {
        ASN1Sequence seq = null;

        try {
            seq = (ASN1Sequence) ASN1Primitive.fromByteArray(encoded);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
        }

        // OID, PUBLIC KEY 검증
        if ((!(seq.getObjectAt(0) instanceof ASN1Sequence))
                || (!(seq.getObjectAt(1) instanceof DERBitString))) {
            throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
        }

        ASN1Sequence algorithmId = (ASN1Sequence) seq.getObjectAt(0);
        if (!(algorithmId.getObjectAt(0) instanceof ASN1ObjectIdentifier)) {
            throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
        }
        // The first OID must equal one fixed value and the second OID another. Keys for any other
        // algorithm or curve are rejected.
        if (!((ASN1ObjectIdentifier) algorithmId.getObjectAt(0)).toString().equals(dc.ǌ̒ʑǎ(-963556116))) {
            throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
        }
        if (!((ASN1ObjectIdentifier) algorithmId.getObjectAt(1)).toString().equals(dc.ʎ̏͌ʓ(-448329630))) {
            throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
        }

        // Returns the BIT STRING content, which is the key bytes without the algorithm header.
        return ((DERBitString) seq.getObjectAt(1)).getBytes();
    }

    /**
     * DER 인코딩된 서명 값으로부터 Raw 형식(r || s)으로 서명 값을 생성한다.
     *
     * @param derSig DER 인코딩된 서명 값 바이트 배열
     * @return Raw 형식으로 서명 값
     * @throws AuthException 서명 값에 잘못 입력되어 에러가 발생하는 경우.
     */
    public static byte[] getRawSignature(byte[] derSig) throws AuthException {
        ASN1Sequence seq = null;

        try {
            seq = (ASN1Sequence) ASN1Primitive.fromByteArray(derSig);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthException("DER인코딩된 서명 값으로부터 Raw 서명 값 생성 중 에러가 발생함");
        }

        // Element 0 of the DER sequence is r and element 1 is s.
        BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();

        byte[] bArrayR = r.toByteArray();
        byte[] bArrayS = s.toByteArray();
        // Fixed 64-byte output: r in bytes 0..31 and s in bytes 32..63. This is the layout
        // getDEREncodedSignature reads back.
        byte[] raw = new byte[64];

        // A positive 256-bit value takes at most 33 bytes from toByteArray: 32 bytes of value plus
        // one sign byte. Anything longer cannot fit its 32-byte slot.
        if (bArrayR.length > 33 || bArrayS.length > 33) {
            throw new AuthException("DER인코딩된 서명 값으로부터 Raw 서명 값 생성 중 에러가 발생함");
        }

        // 부호화된 양수 값은 여전히 BigInteger 객체로 인식되나 BigInteger.toByteArray 함수는 값의 부호를 나타내기 위해 추가로 1byte 사용함.
        // 우리의 경우 r, s 값은 항상 양수에 해당하므로 실제 값만 사용할 필요가 있음.
        if (bArrayR[0] == 0x00) {
            // A leading 0x00 is only the sign byte that toByteArray adds when the top bit is set.
            // Drop it and right-align the rest in r's 32-byte slot, so a 33-byte array copies 32
            // bytes to offset 0.
            System.arraycopy(bArrayR, 1, raw, 32 - (bArrayR.length - 1), bArrayR.length - 1);
        } else {
            // Shorter values are right-aligned and the gap stays zero. A 31-byte r lands at offset
            // 1 and raw[0] stays 0x00, so r keeps a fixed 32-byte width.
            System.arraycopy(bArrayR, 0, raw, 32 - bArrayR.length, bArrayR.length);
        }

        // Same sign-byte handling as r, but aligned inside s's slot at bytes 32..63. A 31-byte s
        // lands at offset 33.
        if (bArrayS[0] == 0x00) {
            System.arraycopy(bArrayS, 1, raw, 64 - (bArrayS.length - 1), bArrayS.length - 1);
        } else {
            System.arraycopy(bArrayS, 0, raw, 64 - bArrayS.length, bArrayS.length);
        }

        return raw;
    }

    /**
     * Runs 1000 round trips: sign, then DER to raw and back to DER, then public key to raw and
     * back, then verify. Output appears only when a round trip fails verification.
     */
    public static void main(String[] args) throws Exception {
        // 테스트 코드
        for (int i = 0; i < 1000; i++) {
            KeyPair kp = SECP256K1.generateKey();     // (generate DER,PKCS#8 encoded priv, DER pub)
            String msg = dc.ɍȎʒ̎(1178361311);
            String charset = dc._̌ȏ͎ɑ(1312561393);
            byte[] sig = SECP256K1.sign(msg.getBytes(charset), kp.getPrivate());

            byte[] rawSig = SECP256K1.getRawSignature(sig);
            byte[] derSig = SECP256K1.getDEREncodedSignature(rawSig);

            byte[] rawKey = SECP256K1.getRawPublicKey(kp.getPublic().getEncoded());
            PublicKey pk = SECP256K1.getPublicKeyfromRaw(rawKey);

            boolean isValid = SECP256K1.verify(msg.getBytes(charset), derSig, pk);

            if (isValid == false)
            {
                System.out.println(dc.ʒ͍̒͏(1981834384) + sig.length + dc.ɍȎʒ̎(1178357839) + derSig.length);
            }
        }

        System.out.println(dc._̌ȏ͎ɑ(1312561217));
    }

    /**
     * SECP256K1 개인 키를 이용해 서명을 수행한다. SHA256 을 이용한다.
     *
     * @param msg 서명할 메시지
     * @param key 서명에 이용할 개인 키
     * @return 서명한 결과를 DER 형태로 반환
     * @throws AuthException 서명시 예외가 발생하는 경우.
     */
    public static byte[] sign(byte[] msg, PrivateKey key) throws AuthException {
        byte[] res = null;

        try {
            Signature sig = Signature.getInstance("SHA256withECDSA", "SC");
            sig.initSign(key);
            sig.update(msg);
            res = sig.sign();
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthException("서명시 에러가 발생함");
        }

        return res;
    }

    /**
     * SECP256K1 공개 키를 이용해 검증을 수행한다. SHA256 을 이용한다.
     *
     * @param msg 서명했던 메시지
     * @param sig 서명 값
     * @param key 검증에 이용할 공개 키
     * @return 검증 성공 여부.
     * @throws AuthException 서명 검증시 예외가 발생하는 경우.
     */
    public static boolean verify(byte[] msg, byte[] sig, PublicKey key)
            throws AuthException {
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSA", "SC");
            verifier.initVerify(key);
            verifier.update(msg);
            // A signature that does not match gives false. Input the provider cannot parse may
            // throw instead, which surfaces as AuthException.
            return verifier.verify(sig);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthException("서명 검증시 에러가 발생함");
        }
    }
}
