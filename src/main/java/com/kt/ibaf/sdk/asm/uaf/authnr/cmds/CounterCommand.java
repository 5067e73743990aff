/*
 * Converts a sign counter and a registration counter to and from a fixed 8-byte array that has no
 * tag or length header. encode sizes the buffer through calcTLVSize and writes each counter with
 * AsmStrings.writeInt. decode accepts only input of exactly that size and reads the two ints back
 * in the same order.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;

/**
 *
 * <pre>
 *  CounterCommand class holding the sign counter and the registration counter
 * </pre>
 *
 */
public class CounterCommand extends TlvCommand
{
	private int signCounter;
	private int regCounter;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setTLVUnit(TlvUnit tlv) throws AuthException
	{
		// Not used.
	}

	/**
	 * 
	 * {@inheritDoc}
	 *
	 * @see com.kt.ibaf.sdk.asm.uaf.authnr.cmds.TlvCommand#encode()
	 */
	@Override
	public byte[] encode() throws AuthException
	{
		try
		{
			// Here calcTLVSize returns 8, one 4-byte int for each counter.
			short datalen = calcTLVSize(); // signCounter+regCounter
			final byte[] data = new byte[datalen];

			AsmStrings.writeInt(signCounter, data, 0);
			// The registration counter is stored directly after the sign counter, at offset 4.
			AsmStrings.writeInt(regCounter, data, 4);

			return data;
		}
		catch (final AuthException e)
		{
			throw e;
		}
		catch (final Exception e)
		{
			// Failures other than AuthException are logged and produce null.
			Logger.logException(e);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean checkFieldsValid() throws AuthException
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected short calcTLVSize() throws AuthException
	{
		int hdrSize = 4;
		int datalen = 4;
		try
		{
			checkFieldsValid();
			// hdrSize adds room for the second 4-byte int, not a header, so the total is 8.
			datalen += hdrSize;
		}
		catch (final AuthException e)
		{
			throw e;
		}
		return (short) datalen;
	}

	/**
	 * <pre>
	 * decodes the encoded CounterCommand
	 * </pre>
	 *
	 * @param data
	 *            - encoded bytes array
	 * @return decoded CounterCommand
	 * @throws AuthException
	 */
	public static CounterCommand decode(byte[] data) throws AuthException
	{
		CounterCommand counterCommand = new CounterCommand();
		int len = counterCommand.calcTLVSize(); // signCounter+regCounter
		// Any length other than 8 returns null instead of throwing.
		if (data.length == len)
		{
			counterCommand.setSignCounter(AsmStrings.readInt(data, 0));
			counterCommand.setRegCounter(AsmStrings.readInt(data, 4));
			return counterCommand;
		}
		return null;
	}

	public int getSignCounter()
	{
		return signCounter;
	}

	public void setSignCounter(int signCounter)
	{
		this.signCounter = signCounter;
	}

	public int getRegCounter()
	{
		return regCounter;
	}

	public void setRegCounter(int regCounter)
	{
		this.regCounter = regCounter;
	}
}
