/*
 * Builds and parses a TLV message tagged 0x3601 that carries a status code (inner tag 0x2808), a
 * one-byte version (0x280E) and a list of AuthRequestCommand entries, each wrapped in its own
 * 0x3811 TLV. calcTLVSize first validates the fields through checkFieldsValid and then sizes the
 * buffer. encode fills that buffer at fixed offsets and appends the entries after offset 15.
 * decode reads the outer TLV, checks its tag and passes each inner TLV to setTLVUnit, which sets
 * fields by tag.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.process.DbInstaller;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.authnr.db.KeyInfoTable;
import com.kt.ibaf.sdk.common.Logger;

import java.util.ArrayList;

/**
 *
 * <pre>
 * Command carrying a status code, a version and a list of entries.
 * </pre>
 *
 */
public class AuthListCommand extends TlvCommand
{
	/**
	 * Zero means success, negative values are rejected by checkFieldsValid, and any nonzero value
	 * makes encode stop after the status TLV.
	 */
	private short status;
	private byte version;
	/**
	 * Stays null until setEntries is called or the first 0x3811 TLV is decoded; it must be
	 * non-empty only when status is zero.
	 */
	private ArrayList<AuthRequestCommand> entries;

	public AuthListCommand()
	{
		setCommandTag((short) 0x3601);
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
			// The length field excludes the 4-byte tag and length header; with two 20-byte entries
			// totalLen is 15 + 24 + 24 = 63, so 59 is written.
			AsmStrings.writeLength((short) (totalLen - 4), data, 2);
			AsmStrings.writeTag((short) 0x2808, data, 4);
			AsmStrings.writeLength((short) 2, data, 6);
			AsmStrings.writeShortValue(status, data, 8);
			// On a nonzero status the header length is rewritten to 6, the size of the status TLV
			// (2-byte tag, 2-byte length, 2-byte value), and version and entries are not written.
			if (status != 0)
			{
				// only the status is sent on failure
				AsmStrings.writeLength((short) 6, data, 2);
				return data;
			}
			AsmStrings.writeTag((short) 0x280E, data, 10);
			AsmStrings.writeLength((short) 1, data, 12);
			AsmStrings.writeBytes(new byte[] { version }, data, 14);
			// Offset 15 follows the 4-byte header, the 6-byte status TLV and the 5-byte version
			// TLV.
			int ptr = 15;
			for (final java.util.Iterator<AuthRequestCommand> iterator = entries.iterator(); iterator.hasNext();)
			{

				AuthRequestCommand entry = iterator.next();
				short entryLen = entry.calcTLVSize();
				AsmStrings.writeTag((short) 0x3811, data, ptr);
				AsmStrings.writeLength(entryLen, data, ptr + 2);
				// Writing the entry's encode output at ptr + 4 and then advancing by entryLen
				// requires that output to be exactly calcTLVSize bytes long.
				AsmStrings.writeBytes(entry.encode(), data, ptr + 4);
				ptr += 4 + entryLen;
			}
			return data;
		}
		catch (final AuthException e)
		{
			throw e;
		}
		catch (final Exception e)
		{
			// Any exception other than AuthException is logged, and the method returns null
			// instead of throwing.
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
		if (status < 0)
		{
			throw new AuthException(KeyInfoTable.decodeXor(""));
		}
		// Version and entries are checked only when status is zero; a failure status needs
		// neither.
		if (status == 0 && version != 1)
		{
			throw new AuthException(DbInstaller.copyAssetToDatabase(""));
		}
		if (status == 0 && (entries == null || entries.size() <= 0))
		{
			throw new AuthException(KeyInfoTable.decodeXor(""));
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected short calcTLVSize() throws AuthException
	{
		// The 15 bytes cover the header, the status TLV and the version TLV, even when status is
		// nonzero.
		int myMaxSize = 10 + 5;
		int datalen = 0;
		try
		{
			checkFieldsValid();
			datalen += myMaxSize;
			if (entries != null)
			{
				for (AuthRequestCommand entry : entries)
				{
					datalen += 4 + entry.calcTLVSize();
				}
			}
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
		switch (tlv.getTag())
		{
		case 0x3811:
			if (entries == null)
			{
				entries = new ArrayList<>();
			}
			// Each 0x3811 value is parsed as a separate AuthRequestCommand and appended in the
			// order it arrives.
			AuthRequestCommand entry = AuthRequestCommand.parse(tlv.getValue());
			entries.add(entry);
			break;
		case 0x2808:
			setStatus(tlv.getShortValue());
			break;
		case 0x280E:
			byte[] varData = tlv.getValue();
			setVersion(varData[0]);
			break;
		default:
			// Unknown tags are only logged, so decoding continues past them.
			Logger.logMessage(DbInstaller.copyAssetToDatabase("") + tlv.getTag());
		}
	}

	public static AuthListCommand decode(final byte[] data) throws AuthException
	{
		// Input shorter than a 4-byte header yields null rather than an exception.
		if (data.length >= 4)
		{
			short index = 0;
			TlvUnit tlv = AsmStrings.readTlv(data, (short) 0);
			if (tlv.getTag() != 0x3601)
			{
				throw new AuthException(KeyInfoTable.decodeXor(""));
			}
			AuthListCommand cmd = new AuthListCommand();
			short tlvLen = tlv.getLength();
			byte[] varData = tlv.getValue();
			// The declared length must be positive and equal the number of value bytes; otherwise
			// decoding fails with an AuthException.
			if (tlvLen > 0 && tlvLen == varData.length)
			{
				do
				{
					tlv = AsmStrings.readTlv(varData, index);
					cmd.setTLVUnit(tlv);
					// Advancing by the inner TLV's full encoded size puts the next read at its
					// tag, and the loop ends once index reaches tlvLen.
					index += tlv.getEncodedSize();
				}
				while (index < tlvLen);
			}
			else
			{
				throw new AuthException(DbInstaller.copyAssetToDatabase(""));
			}
			return cmd;
		}
		return null;
	}

	public ArrayList<AuthRequestCommand> getEntries()
	{
		return entries;
	}

	public void setEntries(ArrayList<AuthRequestCommand> entries)
	{
		this.entries = entries;
	}

	public short getStatus()
	{
		return status;
	}

	public void setStatus(short status)
	{
		this.status = status;
	}

	public byte getVersion()
	{
		return version;
	}

	public void setVersion(byte version)
	{
		this.version = version;
	}
}
