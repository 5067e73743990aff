/*
 * Encrypts and decrypts with AES, using the key field as the AES key. The IV comes from password
 * and salt, through either deriveKey (iterated SHA-1, which also resets key by mode) or pbkdf2
 * (HMAC-SHA1, which leaves key alone). Encryption appends a pad of 1 to 16 bytes, each holding the
 * pad count. Decryption returns null unless the plaintext starts with 0x30 and the pad checks out.
 * An encryption must be paired with the decryption that uses the same IV derivation.
 */
package com.kt.ibaf.sdk.utility.crypto;

import static com.kt.ibaf.sdk.utility.crypto.Log.logBytes;
import static com.kt.ibaf.sdk.utility.crypto.Log.logMessage;
import static com.kt.ibaf.sdk.utility.crypto.Log.logTagged;

import com.kt.ibaf.sdk.rp.api.KTFidoSdk;
import com.kt.ibaf.sdk.shared.http.HttpHandler;
import com.xshield.dc;

public class PbkdfCipher {

	final public static int ALT_12 = 12;
	final public static int ALT_13 = 13;
	final public static int MODE_FIXED_KEY = 4;
	
	final public static int ALT_3= 3;
	final public static int MODE_DERIVED_KEY= 15;
	
	/**
	 * Selects how deriveKey sets key. setMode takes any int, but deriveKey throws for values other
	 * than the two MODE constants.
	 */
	public int mode;
	/**
	 * The 16-byte AES key. It is null after the no-argument constructor until deriveKey runs.
	 */
	public byte key[];

	public PbkdfCipher(byte []k)
	{
		mode = MODE_FIXED_KEY;
		key = new byte [16];
		// Only the first 16 bytes of k are copied. A shorter k makes arraycopy throw.
		System.arraycopy(k,0,key,0,key.length);
	}
	
	public PbkdfCipher()
	{
		mode = MODE_DERIVED_KEY;
	}
	
	public void setMode (int mode)
	{
		this.mode = mode;
	}
	
	public int getMode ()
	{
		return mode;
	}
	
	
	public byte[]encrypt (byte [] in, byte [] psw, byte [] salt) throws CryptoException
	{
		return encryptWithIterations(in, psw, salt, 1024); 
	}
	public byte[]encryptWithIterations (byte [] in, byte [] psw, byte [] salt, int iter) throws CryptoException
	{
		// deriveKey replaces key by mode, so this call must come before key is read on the next
		// line.
		byte iv[]= deriveKey(psw, salt, iter, 16);
		byte k[] = key;
		// Always adds 1 to 16 bytes. For example, an input of 20 bytes gives 20 % 16 = 4, so 12
		// pad bytes and 32 in total. An input of 32 bytes gets a full 16-byte pad, giving 48.
		byte[] block = new byte[16 - (in.length % 16) + in.length];
		int cipherLength = block.length;
		
		System.arraycopy(in, 0, block,0, in.length);
		// The pad value is the pad count, for example twelve bytes of 0x0C.
		byte padByte = (byte) (cipherLength - in.length);
		for (int i = 0; i < padByte; i++) {
			block[in.length + i] = padByte;
		}
		AesCipher aes = new AesCipher ();
		byte[] cipher = aes.encrypt(block,k,iv);

		
		logBytes(KTFidoSdk.decodeString(""),iv);
		String keyTag = dc.ɍȎʒ̎(1178340951);
		logBytes(HttpHandler.decodeString(keyTag),k);
		String saltTag = dc.ʒ͍̒͏(1981823544);
		logBytes(KTFidoSdk.decodeString(saltTag),salt);
		logMessage(HttpHandler.decodeString("")+iter);
		
		// Once the ciphertext exists, this clears the IV, the key field's own array (k aliases
		// key) and the caller's salt array. The key must be set again before this instance
		// encrypts or decrypts.
		for(int i =0; i<iv.length;i++)
			iv[i] = 0;
		for(int i =0; i<k.length;i++)
			k[i] = 0;
		for(int i =0; i<salt.length;i++)
			salt[i] = 0;
		
		logBytes(KTFidoSdk.decodeString(""),iv);
		logBytes(HttpHandler.decodeString(keyTag),k);
		logBytes(KTFidoSdk.decodeString(saltTag),salt);
		logMessage(HttpHandler.decodeString("")+0);
		
		return cipher;
 		
	}

	public byte[]encryptDefault (byte [] in, byte [] psw, byte [] salt) throws CryptoException
	{
		int iter = 1024;
		// pbkdf2 does not touch key, so key must already hold a value from the byte-array
		// constructor or an earlier deriveKey.
		byte iv[]= pbkdf2(psw, salt, iter, 16);
		byte k[] = key;
		byte[] block = new byte[16 - (in.length % 16) + in.length];
		int cipherLength = block.length;
		
		System.arraycopy(in, 0, block,0, in.length);
		byte padByte = (byte) (cipherLength - in.length);
		for (int i = 0; i < padByte; i++) {
			block[in.length + i] = padByte;
		}
		AesCipher aes = new AesCipher ();
		byte[] cipher = aes.encrypt(block,k,iv);
		
		return cipher;
 		
	}

	public byte[]encryptPadded (byte [] in, byte [] psw, byte [] salt, int iter) throws CryptoException
	{
		// Same as encryptDefault, except that the caller picks the iteration count.
		byte iv[]= pbkdf2(psw, salt, iter, 16);
		byte k[] = key;
		byte[] block = new byte[16 - (in.length % 16) + in.length];
		int cipherLength = block.length;
		
		System.arraycopy(in, 0, block,0, in.length);
		byte padByte = (byte) (cipherLength - in.length);
		for (int i = 0; i < padByte; i++) {
			block[in.length + i] = padByte;
		}
		AesCipher aes = new AesCipher ();
		byte[] cipher = aes.encrypt(block,k,iv);
		
		
		return cipher;
 		
	}

	
 	public byte[] decrypt(byte[] in, byte[] psw, byte[] salt, int iter) throws CryptoException{
 		int padByte;
 		// Uses deriveKey, so this matches encrypt and encryptWithIterations only under the same
 		// mode, salt and iteration count.
 		byte iv[] = deriveKey(psw, salt, iter, 16);
 		
  		byte k[] = key;


		AesCipher aes = new AesCipher ();
 		byte[] out = aes.decrypt(in, k, iv);
 
  		// The last byte, read unsigned, is the pad count.
  		padByte = out[out.length - 1] &0xFF;
 
  		// Plaintext that does not begin with 0x30 is rejected before padding is checked.
  		if(out[0]!=0x30){
			return null;
		}
 		
 		
  		// Each of the last padByte bytes must equal the count, or null is returned. A count of 0
  		// skips the check and strips nothing.
  		for(int i = 0; i < padByte; i++){
 			if((out[out.length-1-i]) != (byte)padByte){
 				return null;
  			}
 		}
 		
 		byte[] deCryptData = new byte[out.length-padByte];
 		System.arraycopy(out, 0, deCryptData, 0, deCryptData.length);
 
 		return deCryptData;
 		 
  	}
  	/**
  	 * Pairs with encryptDefault and encryptPadded through the pbkdf2 IV. It leaves key unchanged
  	 * and logs its inputs, failures and result.
  	 */
  	public byte[] decryptChecked(byte[] in, byte[] psw, byte[] salt, int iter) throws CryptoException{
 		int padByte;
  		logBytes(KTFidoSdk.decodeString(dc._̌ȏ͎ɑ(1312572529)),in);
 		logBytes(HttpHandler.decodeString(""),psw);
 		logBytes(KTFidoSdk.decodeString(""),salt);
 		logMessage(HttpHandler.decodeString("")+iter);

  		byte iv[] = pbkdf2(psw, salt, iter, 16);

 		byte k[] = key;

 		AesCipher aes = new AesCipher ();
 		byte[] out = aes.decrypt(in, k, iv);
 
  		padByte = out[out.length - 1] &0xFF;
 
  		if(out[0]!=0x30){
  			logTagged(KTFidoSdk.decodeString(""), HttpHandler.decodeString(""));
			return null;
		}
 		
 		
  		for(int i = 0; i < padByte; i++){
 			if((out[out.length-1-i]) != (byte)padByte){
  				logTagged(KTFidoSdk.decodeString(""), HttpHandler.decodeString(""));
 				return null;
  			}
 		}
 		
 		byte[] deCryptData = new byte[out.length-padByte];
 		System.arraycopy(out, 0, deCryptData, 0, deCryptData.length);
 
		logBytes(KTFidoSdk.decodeString(""),deCryptData);

 		return deCryptData;
 		 
  	}

   	// Iterated SHA-1 over password and salt; also sets the cipher key according to the mode.
   	public byte[] deriveKey(byte[] psw, byte[] salt, int iter, int dklen) throws CryptoException{
 		logMessage(KTFidoSdk.decodeString(""));
		logBytes(HttpHandler.decodeString(""),psw);
		logBytes(KTFidoSdk.decodeString(""),salt);
		logMessage(HttpHandler.decodeString("")+iter);

		// The output is cut from a single 20-byte SHA-1 digest, so a dklen over 20 is rejected.
		if (dklen > 20 && mode == MODE_FIXED_KEY || dklen > 20 && mode == MODE_DERIVED_KEY)
			throw new CryptoException (KTFidoSdk.decodeString(""));
		if (mode != MODE_FIXED_KEY && mode != MODE_DERIVED_KEY)
			throw new CryptoException (HttpHandler.decodeString(""));

  		// The first round hashes psw followed by salt, and each later round hashes the previous
  		// 20-byte digest. With iter 1024 that is 1024 digests; an iter of 1 or less gives one.
  		byte[] temp = new byte[psw.length + salt.length];
 		System.arraycopy(psw, 0, temp, 0, psw.length);
 		System.arraycopy(salt, 0, temp, psw.length, salt.length);
 
  		// A single Sha1 is reused, which works because digestInto resets it after each digest.
  		Sha1 sha = new Sha1();
 
  		byte[] result = sha.digest(temp);
 
  		for(int i = 1; i < iter; i++){
 			result = sha.digest(result);
 		}

  		byte[] DK = new byte[dklen];
 		// DK is a prefix of the final digest, so dklen 16 takes bytes 0 to 15.
 		System.arraycopy(result, 0, DK, 0, dklen);
 		
 		if(mode==MODE_FIXED_KEY){
			key = new byte[16];
			// In fixed mode, the key given to the constructor is replaced by the first 16 bytes of
			// a decoded string, encoded with the default charset.
			System.arraycopy(KTFidoSdk.decodeString("").getBytes(),0,key,0,16);
		}
		else if(mode==MODE_DERIVED_KEY){
			// Key is the hash of the last four bytes of the derived digest
			byte[] t = new byte[4];
 			// With dklen 16, bytes 16 to 19 are exactly the digest bytes not returned in DK.
 			System.arraycopy(result, 16, t, 0, 4);
 			result = sha.digest(t); 
 			key = new byte[16];
 			System.arraycopy(result, 0, key,0, 16);
  
 		}
  		else
 			throw new CryptoException (HttpHandler.decodeString(""));


 		logMessage(KTFidoSdk.decodeString(""));
		logBytes(HttpHandler.decodeString(""),DK);
		return DK; 
 	}
 	 

   	
 	/**
 	 * PBKDF2 with HMAC-SHA1 and a 20-byte block output. Blocks are numbered from 1 and
 	 * concatenated until dkLen bytes are filled; a dkLen of 0 returns an empty array.
 	 */
 	public byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int dkLen) throws CryptoException {
 
 		byte[] dk = new byte[dkLen];
 
 		HmacSha1 HMAC; 

 
 		int hLen = 20; 
 		int remaining = dkLen;

 		byte[] T = new byte[hLen];
 		byte[] U;
 		byte[] INT_i = new byte[4];
 
 		byte[] F;

 		int start = 0;
 		int i = 1;
 
  		while(remaining > 0){
 			// Block index i written as a 4-byte big-endian counter and appended to the salt.
 			INT_i[0] = (byte) (i >>> 24);
 			INT_i[1] = (byte) (i >>> 16);
 			INT_i[2] = (byte) (i >>> 8);
 			INT_i[3] = (byte) (i);
 			i++;
 	
 			// A new HmacSha1 is needed for each MAC, because doFinal leaves the instance without
 			// its keyed inner state.
 			HMAC = new HmacSha1(password);
 			HMAC.update(salt);
  			HMAC.update(INT_i);
 
 			U = HMAC.doFinal();
 			F = U;
 
 			// T is overwritten with U1 here, so XOR results from the previous block do not carry
 			// over.
 			System.arraycopy(F, 0, T, 0, hLen);
 
 			// Each further U is the HMAC of the previous U, XORed into T. With iterations of 1 or
 			// less, T is just U1.
 			for(int j = 2; j <= iterations; j++){
 				HMAC = new HmacSha1(password);
 				HMAC.update(U);
 				U = HMAC.doFinal();
 
 				for(int p = 0; p < hLen; p++){
 					T[p] = (byte) (T[p] ^ U[p]);
 				}
 			}
 
 			// The last block is truncated. For example, dkLen 16 copies 16 of 20 bytes from one
 			// block, and dkLen 40 copies two full blocks.
 			if(remaining < hLen){
 				System.arraycopy(T, 0, dk, start, remaining);
 				start += remaining;
 				remaining = 0;
 			}else{
 				System.arraycopy(T, 0, dk, start, hLen);
 				remaining -= hLen;
 				start += hLen;
 			}

 		}
 		
 		 return dk;
 	}
 

}
