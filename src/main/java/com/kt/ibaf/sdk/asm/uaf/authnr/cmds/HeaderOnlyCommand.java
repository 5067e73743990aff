/*
 * Represents a command with no payload: encode emits only a 4-byte header with tag 0x3401 and a
 * length of zero. calcTLVSize confirms the tag through checkFieldsValid and returns 4. decode
 * checks the incoming tag and returns a new instance without reading any body.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.client.o.ClientStrings;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.rp.api.KTFidoSdk;

/**
 *
 * <pre>
 *  HeaderOnlyCommand Class which has no arguments
 * </pre>
 *
 */
public class HeaderOnlyCommand extends TlvCommand
{
	public HeaderOnlyCommand()
	{
		setCommandTag((short) 0x3401);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] encode() throws AuthException
	{
		try
		{
			final short totalLen = calcTLVSize();
			// For this tag calcTLVSize yields 4, so the buffer holds only the tag and a length of
			// 0.
			final byte[] data = new byte[totalLen];

			// set tag value
			AsmStrings.writeTag(getCommand(), data, 0);

			// set length
			AsmStrings.writeLength((short) (totalLen - 4), data, 2);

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
		// Fails if the command tag differs from the one set in the constructor.
		if (getCommand() != 0x3401)
		{
			throw new AuthException(KTFidoSdk.decodeString(""));
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected short calcTLVSize() throws AuthException
	{
		int hdrSize = 4;
		int datalen = 0;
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
	 * {@inheritDoc}
	 */
	@Override
	protected void setTLVUnit(final TlvUnit tlv) throws AuthException
	{
		// do nothing as there is nothing to process
	}

	public static HeaderOnlyCommand decode(final byte[] data) throws AuthException
	{
		TlvUnit tlv = AsmStrings.readTlv(data, (short) 0);
		// Only the outer tag is compared; the declared length and any trailing bytes are ignored.
		if (tlv.getTag() != 0x3401)
		{
			throw new AuthException(ClientStrings.decodeString((Object) ""));
		}
		HeaderOnlyCommand headerOnlycommand = new HeaderOnlyCommand();
		return headerOnlycommand;
	}
}
