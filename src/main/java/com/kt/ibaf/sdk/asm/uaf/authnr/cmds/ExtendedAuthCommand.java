/*
 * Encodes and decodes a TLV tagged 0x3E02 that holds a SignRequestCommand as signed data (inner
 * tag 0x3E04) followed by a raw signature (inner tag 0x2E06). checkFieldsValid requires both
 * fields before calcTLVSize will size the message. encode writes the outer header, then the signed
 * data, then the signature. decode checks the outer tag and hands each inner TLV to setTLVUnit,
 * which parses the signed data with SignRequestCommand.parse and stores the signature bytes as
 * given. encodeSignedData produces only the wrapped 0x3E04 part.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.http.HttpHandler;

/**
 *
 * <pre>
 *  TAG_UAFV1_AUTH_ASSERTION: the signed data (0x3E04) and its signature (0x2E06)
 * </pre>
 *
 */
public class ExtendedAuthCommand extends TlvCommand
{
	private SignRequestCommand signedData;
	private byte[] signature;

	public ExtendedAuthCommand()
	{
		setCommandTag((short) 0x3E02);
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
			final byte[] data = new byte[totalLen];
			AsmStrings.writeTag(getCommand(), data, 0);
			AsmStrings.writeLength((short) (totalLen - 4), data, 2);

			// The signed-data length comes from calcTLVSize while the bytes come from encode, so
			// the two must agree for the signature TLV to start at ptr.
			short signedDataLen = signedData.calcTLVSize();
			AsmStrings.writeTag((short) 0x3E04, data, 4);
			AsmStrings.writeLength(signedDataLen, data, 6);
			AsmStrings.writeBytes(signedData.encode(), data, 8);
			// ptr skips the 4-byte outer header, the 4-byte inner header and the signed data.
			int ptr = 8 + signedDataLen;

			short signatureLen = (short) signature.length;
			AsmStrings.writeTag((short) 0x2E06, data, ptr);
			AsmStrings.writeLength(signatureLen, data, ptr + 2);
			AsmStrings.writeBytes(signature, data, ptr + 4);
			return data;
		}
		catch (final AuthException e)
		{
			// The AuthException is logged here and then rethrown to the caller.
			Logger.logException(e);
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
		if (signedData == null)
			throw new AuthException(AsmStrings.decodeString(""));
		if (signature == null)
			throw new AuthException(HttpHandler.xorDecode(""));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected short calcTLVSize() throws AuthException
	{
		int totalLength = 0;
		int signedDataLen = 0;
		int signatureLen = 0;
		try
		{
			checkFieldsValid();
			signedDataLen = signedData.calcTLVSize();
			// Example: with 100 bytes of signed data and a 71-byte signature the total is 4 + 4 +
			// 100 + 4 + 71 = 183, and encode writes 179 as the outer length.
			totalLength = 4 + 4 + signedDataLen;
			signatureLen = signature.length;
			totalLength += 4 + signatureLen;
		}
		catch (final AuthException e)
		{
			throw e;
		}
		return (short) totalLength;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setTLVUnit(final TlvUnit tlv) throws AuthException
	{
		switch (tlv.getTag())
		{
		case 0x3E04:
			setSignedData(SignRequestCommand.parse(tlv.getValue()));
			break;
		case 0x2E06:
			setSignature(tlv.getValue());
			break;
		default:
			// Unrecognised tags are logged and skipped.
			Logger.logMessage(HttpHandler.xorDecode("") + tlv.getTag());
		}
	}

	public static ExtendedAuthCommand decode(final byte[] data) throws AuthException
	{
		ExtendedAuthCommand extendedAuthCommand = null;
		// Input shorter than 4 bytes returns null.
		if (data.length >= 4)
		{
			short index = 0;
			TlvUnit tlv = AsmStrings.readTlv(data, (short) 0);
			if (tlv.getTag() != 0x3E02)
			{
				throw new AuthException(HttpHandler.xorDecode(""));
			}
			extendedAuthCommand = new ExtendedAuthCommand();
			short tlvLen = tlv.getLength();
			byte[] varData = tlv.getValue();
			// The declared length must be positive and equal the number of value bytes returned;
			// otherwise an AuthException is thrown.
			if (tlvLen > 0 && tlvLen == varData.length)
			{
				do
				{
					tlv = AsmStrings.readTlv(varData, index);
					extendedAuthCommand.setTLVUnit(tlv);
					index += tlv.getEncodedSize();
				}
				while (index < tlvLen);
			}
			else
			{
				throw new AuthException(AsmStrings.decodeString(""));
			}
		}
		return extendedAuthCommand;
	}

	public SignRequestCommand getSignedData()
	{
		return signedData;
	}

	public void setSignedData(SignRequestCommand signedData)
	{
		this.signedData = signedData;
	}

	public byte[] getSignature()
	{
		return signature;
	}

	public void setSignature(byte[] signature)
	{
		this.signature = signature;
	}

	/**
	 * Unlike encode, this takes the length from the encoded bytes themselves; an AuthException is
	 * logged and leaves the result null.
	 */
	public byte[] encodeSignedData()
	{
		byte[] data = null;
		try
		{
			byte[] command = signedData.encode();
			data = new byte[4 + command.length];
			AsmStrings.writeTag((short) 0x3E04, data, 0);
			AsmStrings.writeLength((short) command.length, data, 2);
			AsmStrings.writeBytes(command, data, 4);
		}
		catch (AuthException e)
		{
			Logger.logException(e);
		}
		return data;
	}
}
