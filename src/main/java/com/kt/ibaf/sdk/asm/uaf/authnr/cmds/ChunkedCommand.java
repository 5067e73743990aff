/*
 * Holds a signature and a list of attestation certificates as consecutive TLVs and converts
 * between that byte form and the two fields. parse feeds each TLV to setTLVUnit. encode writes the
 * signature TLV first and then one TLV per certificate, into a buffer sized by calcTLVSize, which
 * validates first. A signature and at least one certificate are required to encode.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.rp.api.KTFidoSdk;
import com.kt.ibaf.sdk.shared.http.HttpHandler;

import java.util.ArrayList;

/**
 * TAG_ATTESTATION_BASIC_FULL: the signature (tag 11782) followed by one or more attestation
 * certificates (tag 11781).
 */
public class ChunkedCommand extends TlvCommand {
	/** 11781 */
	private ArrayList<byte[]> attestationCerts;

	/** 11782 */
	private byte[] signature;

	@Override
	public byte[] encode() throws AuthException {
		try {
			// Example: a 64-byte signature and one 500-byte certificate give a buffer of 68 + 504
			// = 572 bytes, and the certificate's tag starts at offset 68.
			byte[] bb = new byte[calcTLVSize()];

			short l = (short) signature.length;
			AsmStrings.putTag((short) 11782, bb, 0);
			AsmStrings.putLength(l, bb, 2);
			AsmStrings.putBytes(signature, bb, 4);
			int len = l + 4;
			int next = 0 + len;

			for (byte[] e : attestationCerts) {
				l = (short) e.length;
				AsmStrings.putTag((short) 11781, bb, next);
				AsmStrings.putLength(l, bb, next + 2);
				AsmStrings.putBytes(e, bb, next + 4);
				len = l + 4;
				next += len;
			}

			return bb;
		} catch (AuthException ae) {
			throw ae;
		} catch (Exception e) {
			Logger.logException(e);
		}
		return null;
	}

	@Override
	protected boolean checkFieldsValid() throws AuthException {
		if (attestationCerts == null || attestationCerts.size() <= 0)
			throw new AuthException(KTFidoSdk.decodeString(""));
		if (signature == null)
			throw new AuthException(HttpHandler.xorDecode(""));
		return true;
	}

	@Override
	protected short calcTLVSize() throws AuthException {
		try {
			checkFieldsValid();
			short len = 0;
			len += (signature.length + 4);
			for (byte[] e : attestationCerts)
				len += (e.length + 4);
			return len;
		} catch (AuthException ae) {
			throw ae;
		}
	}

	/**
	 * Certificates accumulate in the order they appear. If the signature tag repeats, its last
	 * value is kept. Any other tag is only logged with its number.
	 */
	@Override
	protected void setTLVUnit(TlvUnit tu) throws AuthException {
		switch (tu.getTag()) {
		case 11782:
			setSignature(tu.getValue());
			break;
		case 11781:
			if (attestationCerts == null)
				attestationCerts = new ArrayList<byte[]>();
			attestationCerts.add(tu.getValue());
			break;
		default:
			Logger.log(HttpHandler.xorDecode("") + tu.getTag());
			break;
		}
	}

	/**
	 * parse encoded bytes into bean.
	 */
	public static ChunkedCommand parse(byte[] bb) throws AuthException {
		ChunkedCommand ai = null;

		try {

			// Input under 4 bytes returns null instead of throwing.
			if (bb.length >= 4) // cmd + len
			{
				ai = new ChunkedCommand();
				short idx = 0;

				{
					TlvUnit tlu = null;
					// The length is narrowed to a short to match the short offset. The comparison
					// rejects arrays whose length does not survive that cast; for example, 40000
					// becomes negative.
					short l = (short) bb.length;

					if (l <= 0 || l != bb.length)
						throw new AuthException(KTFidoSdk.decodeString(""));

					do {
						tlu = AsmStrings.parseTlv(bb, idx);
						ai.setTLVUnit(tlu);

						idx += tlu.getTotalLength();

					} while (idx < l);
				}
			}
		} catch (AuthException ae) {
			throw ae;
		}
		return ai;
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public ArrayList<byte[]> getAttestationCerts() {
		return attestationCerts;
	}

	public void setAttestationCerts(ArrayList<byte[]> attestationCerts) {
		this.attestationCerts = attestationCerts;
	}
}
