/*
 * Checked exception for the crypto utilities. It carries either a message or an integer code,
 * which it stores as its decimal string.
 */
package com.kt.ibaf.sdk.utility.crypto;

public class CryptoException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public CryptoException()
	{
		super ();
	}

	public CryptoException(String s)
	{
		super (s);
	}
	public CryptoException(int opcode)
	{
		super (Integer.toString(opcode));
	}
	
}
