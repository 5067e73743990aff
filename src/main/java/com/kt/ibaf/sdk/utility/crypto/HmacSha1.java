/*
 * Computes an HMAC over SHA-1 with a 64-byte block. The constructor pads the key and starts the
 * inner hash with key XOR 0x36. update feeds the message. doFinal ends the inner hash and returns
 * SHA-1 of (key XOR 0x5c) followed by the 20-byte inner result. digestInto resets the inner Sha1,
 * so each instance serves one message.
 */
package com.kt.ibaf.sdk.utility.crypto;

public class HmacSha1 {
	public static final int BLOCK_SIZE = 64;
	public byte paddedKey[] = new byte[BLOCK_SIZE];
 	Sha1 digest;
	public int keyLength;

	public HmacSha1(byte[] k ) {
		
		byte ki[];
		
		// Keys over 64 bytes become their 20-byte SHA-1 digest. Shorter keys leave paddedKey zero
		// after keyLength.
		if (k.length > BLOCK_SIZE) k = new Sha1().digest(k);
		keyLength = k.length > BLOCK_SIZE ? BLOCK_SIZE : k.length;
		System.arraycopy(k, 0, paddedKey, 0, keyLength);

		ki = new byte[BLOCK_SIZE];

  		for (int i = 0; i < BLOCK_SIZE; i++) {
  			ki[i] = (byte) (paddedKey[i] ^ 0x36);
  		}
		digest = new Sha1 ();
  		digest.update(ki, 0, BLOCK_SIZE);
 	}

	
	public void update (byte []t) {
		digest.update(t, 0, t.length);
	}
	
	 
	public byte[] doFinal() {
		byte dg [] = new byte [20]; 
		digest.digestInto(dg,0);
  		byte ko[] = new byte [BLOCK_SIZE];
  		
  		for(int i =0; i< BLOCK_SIZE;i++)
  		{
  			ko[i] = (byte)(paddedKey[i]^0x5c);
  		}
  		Sha1 outer = new Sha1();
  		outer.update(ko, 0, BLOCK_SIZE);
		outer.update(dg, 0, 20);
		dg = new byte[20];
		outer.digestInto(dg,0);
		
 		return dg;
  	}

}
