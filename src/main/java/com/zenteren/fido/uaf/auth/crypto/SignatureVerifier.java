package com.zenteren.fido.uaf.auth.crypto;

import com.zenteren.fido.uaf.auth.assertion.AuthAssertion;
import com.zenteren.fido.uaf.auth.assertion.RegAssertion;
import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.metadata.Registry;
import com.xshield.dc;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * The Class SignatureVerifier.
 * 시그니처 검증을 지원 하는 클래스임
 * 인증시에 AuthAssersion 으로 생성된 공개키로 시그니처 검증함 
 * 등록시에 RegAssertion 으로 생성된 공개키로 시그니처 검증함 
 */
public class SignatureVerifier {

	/**
	 * Verify signature.
	 * 전달받은 AuthAssertion 의 공개키로 시그니처를 검증함
	 *
	 * @param authAssertion the auth assertion
	 * @param pubKey the pub key
	 * @param alg 전달 받은 공개키에 대한 알고리즘 정보
	 * @param sig_alg the sig_alg
	 * @return true, if successful
	 * @throws AuthException the auth exception
	 */
	public static boolean verifySignature(AuthAssertion authAssertion, byte[] pubKey, short alg, short sig_alg)
			throws AuthException {

		byte[] signedData = authAssertion.getSignedData();
		byte[] signature = authAssertion.getSignature();
                
		// The key is built from pubKey, alg and sig_alg before the switch, so key decoding runs
		// even for a sig_alg that the switch then rejects.
		PublicKey publicKey = CryptoHelper.getPublicKeyfromBytes(pubKey, alg, sig_alg);

		// Raw and DER variants of the same curve call different verifiers, so sig_alg must match
		// how the signature bytes are encoded. Any value outside these six throws instead of
		// returning false.
		switch (sig_alg) {
		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw:
			return CryptoCommon.verify_SECP256R1_ECDSA_SHA256_RAW_Signature(signedData, signature, publicKey);

		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER:
			return CryptoCommon.verify_SECP256R1_ECDSA_SHA256_DER_Signature(signedData, signature, publicKey);

		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw:
			return CryptoCommon.verify_RSASSA_PSS_SHA256_RAW_Signature(signedData, signature, publicKey);

		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_DER:
			return CryptoCommon.verify_RSASSA_PSS_SHA256_DER_Signature(signedData, signature, publicKey);

		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw:
			return CryptoCommon.verify_SECP256K1_ECDSA_SHA256_RAW_Signature(signedData, signature, publicKey);

		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER:
			return CryptoCommon.verify_SECP256K1_ECDSA_SHA256_DER_Signature(signedData, signature, publicKey);

		default:
			throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
		}
	}

	/**
	 * Verify signature.
	 * 전달받은 RegAssertion 의 공개키로 시그니처 검증함 
	 *
	 * @param regAssertion the reg assertion
	 * @return true, if successful
	 * @throws AuthException the auth exception
	 */
	public static boolean verifySignature(RegAssertion regAssertion) throws AuthException  {
		PublicKey publicKey = null;

		// With full attestation the signature is checked against the first certificate's key.
		// Otherwise it is checked against the newly registered key itself, read with the
		// assertion's own key and signature algorithm codes.
		if (regAssertion.isAttestationBasicFull()) {
			// 등록시 Attestation Basic Full 로 생성된 키는 인증서를 사용하여 서명을 검증한다.
			final byte[][] certs = regAssertion.getCertificates();
			// A null chain throws an AuthException with no message.
			if (certs == null)
				throw new AuthException();

			X509Certificate x509Cert = CryptoHelper.getX509Certificate(certs[0]);
			publicKey = x509Cert.getPublicKey();
		} else {
			// 등록시 Attestation Basic Surrogate 로 생성된 키는 전달 받은 키로 서명을 검증한다.
			publicKey = CryptoHelper.getPublicKeyfromBytes(regAssertion.getPublicKey(), regAssertion.getPublicKeyAlgAndEncoding(), regAssertion.getSignatureAlgAndEncoding());
		}

		// The signed bytes are the KRD block, not the whole assertion.
		byte[] signedData = regAssertion.getKRD();
		byte[] signature = regAssertion.getSignature();
                
		System.out.println(dc.ɍȎʒ̎(1178358199) + regAssertion.getSignatureAlgAndEncoding());
		// This is the same dispatch as the authentication overload, so add a new algorithm to both
		// switches. An unknown value throws, and its number goes into the message.
		switch (regAssertion.getSignatureAlgAndEncoding()) {
		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw:
			return CryptoCommon.verify_SECP256R1_ECDSA_SHA256_RAW_Signature(signedData, signature, publicKey);

		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER:
			return CryptoCommon.verify_SECP256R1_ECDSA_SHA256_DER_Signature(signedData, signature, publicKey);

		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw:
			return CryptoCommon.verify_RSASSA_PSS_SHA256_RAW_Signature(signedData, signature, publicKey);

		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_DER:
			return CryptoCommon.verify_RSASSA_PSS_SHA256_DER_Signature(signedData, signature, publicKey);

		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw:
			return CryptoCommon.verify_SECP256K1_ECDSA_SHA256_RAW_Signature(signedData, signature, publicKey);

		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER:
			return CryptoCommon.verify_SECP256K1_ECDSA_SHA256_DER_Signature(signedData, signature, publicKey);

		default:
			throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임 alg : " + regAssertion.getSignatureAlgAndEncoding());
		}
	}
}
