/*
 * Holds one authenticator's description as a flat run of TLV fields and converts it both ways.
 * parse walks a byte array and hands each TLV to setTLVUnit, which stores it; encode writes the
 * fields back in a fixed order into a buffer sized by calcTLVSize. calcTLVSize runs
 * checkFieldsValid first, so encoding throws an AuthException until the index, AAID, metadata,
 * assertion scheme and attestation type list are all set. DeviceInfoCommand and StatusCommand size
 * and encode the nested metadata and PNG entries. No outer command header is written around the
 * fields.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.http.HttpHandler;

import java.util.ArrayList;

/**
 * One authenticator in the get-info response (tag 0x3811): its index byte, its AAID, its metadata,
 * optional transaction display content type and PNG characteristics, its assertion scheme, its
 * attestation types and an optional supported extension ID.
 */
public class AuthRequestCommand extends TlvCommand {

	/** 10253 */
	private byte authenticatorIndex = -1;

	/** 11787 */
	private byte[] aaid;

	/** 10249 */
	private DeviceInfoCommand metadata;

	/** 10252 */
	private byte[] tcDisplayContentType;

	/** 10251 */
	private ArrayList<StatusCommand> tcDisplayPNGCharacteristics;

	/** 10250 */
	private byte[] assertionScheme;

	/** 10247 */
	private ArrayList<Short> attestationTypes;

	/** 10258 */
	private byte[] supportedExtensionId;

	/**
	 * Each field is written as a 2-byte tag at next, a 2-byte length at next+2 and the value from
	 * next+4, and then next advances by the length plus 4. The order and sizes here must match the
	 * sums in calcTLVSize, or the buffer will not be filled exactly. Failures other than
	 * AuthException are logged, and null is returned.
	 */
	@Override
	public byte[] encode() throws AuthException {
		try {

			// calcTLVSize validates the fields first, so a missing required field throws before
			// anything is written.
			byte[] bb = new byte[calcTLVSize()];
			short len = 0;
			short next = 0;
			short cmd_ = 0;

			// The index TLV is always 5 bytes: 4 header bytes plus the single index byte.
			len = 1;
			AsmStrings.putTag((short) 10253, bb, next);
			AsmStrings.putLength(len, bb, next + 2);
			bb[next + 4] = authenticatorIndex;
			next += len + 4;

			len = (short) aaid.length;
			cmd_ = 11787;
			AsmStrings.putTag(cmd_, bb, next);
			AsmStrings.putLength(len, bb, next + 2);
			AsmStrings.putBytes(aaid, bb, next + 4);
			bb[4] = authenticatorIndex;
			next += len + 4;

			// The metadata's own calcTLVSize must equal the length of metadata.encode(), or the
			// next offset lands in the wrong place.
			len = metadata.calcTLVSize();
			cmd_ = 10249;
			AsmStrings.putTag(cmd_, bb, next);
			AsmStrings.putLength(len, bb, next + 2);
			AsmStrings.putBytes(metadata.encode(), bb, next + 4);
			next += len + 4;

			if (tcDisplayContentType != null) {
				len = (short) tcDisplayContentType.length;
				cmd_ = 10252;
				AsmStrings.putTag(cmd_, bb, next);
				AsmStrings.putLength(len, bb, next + 2);
				AsmStrings.putBytes(tcDisplayContentType, bb, next + 4);
				next += len + 4;
			}

			if (tcDisplayPNGCharacteristics != null && tcDisplayPNGCharacteristics.size() > 0) {
				cmd_ = 10251;
				// Each PNG characteristic becomes its own 10251 TLV, so the list is written as
				// repeated entries rather than as one combined value.
				for (StatusCommand e : tcDisplayPNGCharacteristics) {
					len = e.calcTLVSize();
					AsmStrings.putTag(cmd_, bb, next);
					AsmStrings.putLength(len, bb, next + 2);
					AsmStrings.putBytes(e.encode(), bb, next + 4);
					next += len + 4;
				}
			}

			len = (short) assertionScheme.length;
			cmd_ = 10250;
			AsmStrings.putTag(cmd_, bb, next);
			AsmStrings.putLength(len, bb, next + 2);
			AsmStrings.putBytes(assertionScheme, bb, next + 4);
			next += len + 4;

			// Every attestation type is a separate 6-byte 10247 TLV (4 header bytes plus a 2-byte
			// value). Two types take 12 bytes, which matches attestationTypes.size() * 6 in
			// calcTLVSize.
			if (attestationTypes != null && attestationTypes.size() > 0) {
				len = 2;
				cmd_ = 10247;
				short f = 0;

				for (Short flag : attestationTypes) {
					f = flag.shortValue();
					AsmStrings.putTag(cmd_, bb, next);
					AsmStrings.putLength(len, bb, next + 2);
					AsmStrings.putShort(f, bb, next + 4);
					next += len + 4;
				}
			}

			// This is the last field, so next is not advanced after it.
			if (supportedExtensionId != null) {
				len = (short) supportedExtensionId.length;
				cmd_ = 10258;
				AsmStrings.putTag(cmd_, bb, next);
				AsmStrings.putLength(len, bb, next + 2);
				AsmStrings.putBytes(supportedExtensionId, bb, next + 4);
			}

			return bb;
		} catch (AuthException ae) {
			throw ae;
		} catch (Exception e) {
			Logger.logException(e);
		}

		return null;
	}

	/**
	 * Only the required fields are checked; the display content type, the PNG list and the
	 * extension ID may be null. The index is a signed byte, so values above 127 read as negative
	 * and are rejected, as is the initial -1. The AAID must be exactly 9 bytes.
	 */
	@Override
	protected boolean checkFieldsValid() throws AuthException {

		if (authenticatorIndex < 0)
			throw new AuthException(TlvCommand.decodeString(""));
		if (aaid == null || aaid.length != 9)
			throw new AuthException(HttpHandler.xorDecode(""));
		if (metadata == null)
			throw new AuthException(TlvCommand.decodeString(""));
		if (assertionScheme == null)
			throw new AuthException(HttpHandler.xorDecode(""));
		if (attestationTypes == null)
			throw new AuthException(TlvCommand.decodeString(""));

		return true;
	}

	/**
	 * Sums the header and value bytes of every field. Example: a 9-byte AAID, 30-byte metadata, a
	 * 4-byte assertion scheme and one attestation type give 5 + 13 + 34 + 8 + 6 = 66.
	 */
	@Override
	protected short calcTLVSize() throws AuthException {
		try {
			checkFieldsValid();
			short len = 1 + 4;
			len += (aaid.length + 4);
			len += (metadata.calcTLVSize() + 4);

			if (tcDisplayContentType != null)
				len += (tcDisplayContentType.length + 4);

			if (tcDisplayPNGCharacteristics != null) {

				for (StatusCommand e : tcDisplayPNGCharacteristics)
					len += e.calcTLVSize() + 4;
			}

			len += (assertionScheme.length + 4);
			len += (attestationTypes.size() * 6);

			if (supportedExtensionId != null)
				len += (supportedExtensionId.length + 4);

			return len;
		} catch (AuthException ae) {
			throw ae;
		} catch (Exception e) {
			throw new AuthException(HttpHandler.xorDecode(""));
		}
	}

	/**
	 * Stores one parsed TLV by its tag. Tags 10251 and 10247 may repeat, and they append to lists
	 * created on first use. The other tags overwrite, so if one repeats, its last value is kept.
	 * Unknown tags are ignored without error.
	 */
	@Override
	protected void setTLVUnit(TlvUnit tlu) throws AuthException {
		switch (tlu.getTag()) {

		case 10253:
			// Only the first value byte is used as the index.
			setAuthenticatorIndex(tlu.getValue()[0]);
			break;

		case 11787:
			setAaid(tlu.getValue());
			;
			break;

		case 10249:
			// The metadata bytes are parsed recursively into a DeviceInfoCommand.
			DeviceInfoCommand dic = DeviceInfoCommand.parse(tlu.getValue());
			setMetadata(dic);;
			break;

		case 10252: // optional
			setTcDisplayContentType(tlu.getValue());
			;
			break;

		case 10251: // optional
			if (tcDisplayPNGCharacteristics == null)
				tcDisplayPNGCharacteristics = new ArrayList<StatusCommand>();
			StatusCommand s = StatusCommand.decode(tlu.getValue());
			tcDisplayPNGCharacteristics.add(s);
			;
			break;

		case 10250:
			setAssertionScheme(tlu.getValue());;
			break;

		case 10247:
			if (attestationTypes == null)
				attestationTypes = new ArrayList<Short>();
			Short l = tlu.getShortValue();
			attestationTypes.add(l);
			break;

		case 10258: // optional
			setSupportedExtensionId(tlu.getValue());;
			break;

		}
	}

	/**
	 * parse encoded bytes into bean.
	 */
	public static AuthRequestCommand parse(byte[] bb) throws AuthException {

		AuthRequestCommand ai = null;
		// Input shorter than one 4-byte TLV header returns null. Otherwise each TLV is read in
		// turn, advancing by its total length until the offset reaches the end. Required fields
		// are not checked here; calcTLVSize or encode checks them later.
		if (bb.length >= 4) // cmd + len
		{
			ai = new AuthRequestCommand();
			short idx = 0;

			{
				TlvUnit tlu = null;
				do {
					tlu = AsmStrings.parseTlv(bb, idx);
					ai.setTLVUnit(tlu);

					idx += tlu.getTotalLength();

				} while (idx < bb.length);
			}
		}
		return ai;
	}

	public byte getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	public void setAuthenticatorIndex(byte authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	public byte[] getAaid() {
		return aaid;
	}

	public void setAaid(byte[] aaid) {
		this.aaid = aaid;
	}

	public DeviceInfoCommand getMetadata() {
		return metadata;
	}

	public void setMetadata(DeviceInfoCommand metadata) {
		this.metadata = metadata;
	}

	public byte[] getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	public void setTcDisplayContentType(byte[] tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}

	public ArrayList<StatusCommand> getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	public void setTcDisplayPNGCharacteristics(ArrayList<StatusCommand> tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public byte[] getAssertionScheme() {
		return assertionScheme;
	}

	public void setAssertionScheme(byte[] assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public ArrayList<Short> getAttestationTypes() {
		return attestationTypes;
	}

	public void setAttestationTypes(ArrayList<Short> attestationTypes) {
		this.attestationTypes = attestationTypes;
	}

	public byte[] getSupportedExtensionId() {
		return supportedExtensionId;
	}

	public void setSupportedExtensionId(byte[] supportedExtensionId) {
		this.supportedExtensionId = supportedExtensionId;
	}

}
