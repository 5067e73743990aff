package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;

/**
 *
 * <pre>
 *  CounterCommand class holding a counter and flags
 * </pre>
 *
 */
public class CounterCommand extends TlvCommand
{
	private int counter;
	private int flags;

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
			short datalen = calcTLVSize(); // counter+flags
			final byte[] data = new byte[datalen];

			AsmStrings.writeInt(counter, data, 0);
			AsmStrings.writeInt(flags, data, 4);

			return data;
		}
		catch (final AuthException e)
		{
			throw e;
		}
		catch (final Exception e)
		{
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
		int len = counterCommand.calcTLVSize(); // counter+flags
		if (data.length == len)
		{
			counterCommand.setCounter(AsmStrings.readInt(data, 0));
			counterCommand.setFlags(AsmStrings.readInt(data, 4));
			return counterCommand;
		}
		return null;
	}

	public int getCounter()
	{
		return counter;
	}

	public void setCounter(int counter)
	{
		this.counter = counter;
	}

	public int getFlags()
	{
		return flags;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}
}
