/*
 * Holds numeric constants for the UAF TLV format: tag numbers, signature and public-key algorithm
 * codes, and bit flags for key protection, matcher protection, transaction display, user
 * verification and attachment hints, plus the assertion-scheme name. SignatureVerifier switches on
 * the six signature codes to choose a verification routine. It also passes that same signature
 * code, with a key code, to CryptoHelper.getPublicKeyfromBytes.
 */
package com.zenteren.fido.uaf.metadata;

/**
 * This class contains some static constants for FIDO.
 * 
 */
public class Registry {

	/**
	 * These tags and the other 0x3E tags below carry bit 0x1000, which the 0x2E tags lack: 0x3E01
	 * & 0x1000 = 0x1000, while 0x2E0B & 0x1000 = 0.
	 */
	public static final short Tag_UAFV1_Reg_Assertion = 0x3E01;
	public static final short Tag_UAFV1_Auth_Assertion = 0x3E02;
	public static final short Tag_UAFV1_KRD = 0x3E03;
	public static final short Tag_UAFV1_Signed_Data = 0x3E04;

	public static final short Tag_AAID = 0x2E0B;
	public static final short Tag_KeyId = 0x2E09;
	public static final short Tag_Final_Challenge = 0x2E0A;
	public static final short Tag_Signature = 0x2E06;
	public static final short Tag_Attestation_Cert = 0x2E05;
	
	public static final short Tag_Transaction_Content_Hash = 0x2E10;
	public static final short Tag_Authenticator_Nonce = 0x2E0F;
	public static final short Tag_Assertion_Info = 0x2E0E;
	public static final short Tag_Counters = 0x2E0D;
	public static final short Tag_Pub_Key = 0x2E0C;
	
	public static final short Tag_Unkwon1 = 0x0104;
	
	public static final short Tag_Attestation_Basic_Full = (short) 0x3E07;
	public static final short Tag_Attestation_Basic_Surrogate = (short) 0x3E08;

	public static final short Tag_Critical_Extension = (short) 0x3E11;
	public static final short Tag_Non_Critical_Extension = (short) 0x3E12;

	public static final short Tag_Extension_Id = 0x2E13;
	public static final short Tag_Extension_Data = 0x2E14;
	
	/**
	 * These six values are the case labels in both SignatureVerifier.verifySignature methods, and
	 * any other signature code makes those methods throw AuthException. A new code therefore needs
	 * a matching case there, and it must stay a compile-time constant to be usable as a label.
	 */
	public static final short UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw = 0x0001;
	public static final short UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER = 0x0002;
	public static final short UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw = 0x0003;
	public static final short UAF_Alg_Sign_RSASSA_PSS_SHA256_DER = 0x0004;
	public static final short UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw = 0x0005;
	public static final short UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER = 0x0006;
	
	/**
	 * Key encoding codes start at 0x0100, so they stay apart from the signature codes 0x0001 to
	 * 0x0006.
	 */
	public static final short UAF_Alg_Key_ECC_X962_Raw = 0x0100;
	public static final short UAF_Alg_Key_ECC_X962_DER  = 0x0101;
	public static final short UAF_Alg_Key_RSA_2048_PSS_Raw = 0x0102;
	public static final short UAF_Alg_Key_RSA_2048_PSS_DER  = 0x0103;

	/**
	 * Each value in the flag groups below is a single bit, so several can be OR-ed into one field
	 * and tested with &. For example, Key_Protection_Hardware | Key_Protection_TEE = 0x0006. The
	 * same bit means different things in different groups: 0x0001 is Software here, Software for
	 * matchers, and Any for displays.
	 */
	public static final short Key_Protection_Software = (short) 0x0001;
	public static final short Key_Protection_Hardware = (short) 0x0002;
	public static final short Key_Protection_TEE = (short) 0x0004;
	public static final short Key_Protection_Secure_Element = (short) 0x0008;
	public static final short Key_Protection_Remote_Handle = (short) 0x0010;

	public static final short Matcher_Protection_Software = (short) 0x0001;
	public static final short Matcher_Protection_TEE = (short) 0x0002;
	public static final short Matcher_Protection_On_Chip = (short) 0x0004;

	public static final short Transaction_Confirmation_Display_Any = (short) 0x0001;
	public static final short Transaction_Confirmation_Display_Privileged_Software = (short) 0x0002; // Bit
																										// 2
	public static final short Transaction_Confirmation_Display_TEE = (short) 0x0004; // Bit
																							// 3
	public static final short Transaction_Confirmation_Display_Hardware = (short) 0x0008; // Bit
																								// 4
	public static final short Transaction_Confirmation_Display_Remote = (short) 0x0010; // Bit
																							// 5

	public static final int User_Verify_Presence = 0x0001;
	public static final int User_Verify_Fingerprint = 0x0002;
	public static final int User_Verify_Passcode = 0x0004;
	public static final int User_Verify_Voiceprint = 0x0008;
	public static final int User_Verify_Faceprint = 0x0010;
	public static final int User_Verify_Location = 0x0020;
	public static final int User_Verify_Eyeprint = 0x0040;
	public static final int User_Verify_Pattern = 0x0080;
	public static final int User_Verify_Handprint = 0x0100;
	/**
	 * User_Verify_None and User_Verify_All are bits of their own (0x0200 and 0x0400), not 0 or an
	 * all-ones mask, so a field with no bits set is not equal to User_Verify_None.
	 */
	public static final int User_Verify_None = 0x0200;
	public static final int User_Verify_All = 0x0400;

	/**
	 * This group and the user-verification group are declared int, unlike the short groups above,
	 * so storing them in a short needs a cast.
	 */
	public static final int Attachment_Hint_Internal = 0x0001;
	public static final int Attachment_Hint_External = 0x0002;
	public static final int Attachment_Hint_Wired = 0x0004;
	public static final int Attachment_Hint_Wireless = 0x0008;
	public static final int Attachment_Hint_NFC = 0x0010;
	public static final int Attachment_Hint_Bluetooth = 0x0020;
	public static final int Attachment_Hint_Network = 0x0040;
	public static final int Attachment_Hint_Ready = 0x0080; 
	public static final int Attachment_Hint_Wifi_Direct = 0x0100;

	public static final String UAF_TLV_Based_Assertion_Scheme = "UAFV1TLV";
	
}
