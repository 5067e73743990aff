package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.http.HttpHandler;

import java.util.ArrayList;

/**
 * TLV body made of a code byte, a challenge, a policy, optional extra data and
 * status items, an app id, a list of short flags and an optional trailer.
 */
public class AuthRequestCommand extends TlvCommand {

	/** 10253 */
	private byte code = -1;

	/** 11787 */
	private byte[] challenge;

	/** 10249 */
	private DeviceInfoCommand policy;

	/** 10252 */
	private byte[] extra;

	/** 10251 */
	private ArrayList<StatusCommand> subItems;

	/** 10250 */
	private byte[] appId;

	/** 10247 */
	private ArrayList<Short> flags;

	/** 10258 */
	private byte[] trailer;

	@Override
	public byte[] encode() throws AuthException {
		try {

			byte[] bb = new byte[calcTLVSize()];
			short len = 0;
			short next = 0;
			short cmd_ = 0;

			len = 1;
			AsmStrings.putTag((short) 10253, bb, next);
			AsmStrings.putLength(len, bb, next + 2);
			bb[next + 4] = code;
			next += len + 4;

			len = (short) challenge.length;
			cmd_ = 11787;
			AsmStrings.putTag(cmd_, bb, next);
			AsmStrings.putLength(len, bb, next + 2);
			AsmStrings.putBytes(challenge, bb, next + 4);
			bb[4] = code;
			next += len + 4;

			len = policy.calcTLVSize();
			cmd_ = 10249;
			AsmStrings.putTag(cmd_, bb, next);
			AsmStrings.putLength(len, bb, next + 2);
			AsmStrings.putBytes(policy.encode(), bb, next + 4);
			next += len + 4;

			if (extra != null) {
				len = (short) extra.length;
				cmd_ = 10252;
				AsmStrings.putTag(cmd_, bb, next);
				AsmStrings.putLength(len, bb, next + 2);
				AsmStrings.putBytes(extra, bb, next + 4);
				next += len + 4;
			}

			if (subItems != null && subItems.size() > 0) {
				cmd_ = 10251;
				for (StatusCommand e : subItems) {
					len = e.calcTLVSize();
					AsmStrings.putTag(cmd_, bb, next);
					AsmStrings.putLength(len, bb, next + 2);
					AsmStrings.putBytes(e.encode(), bb, next + 4);
					next += len + 4;
				}
			}

			len = (short) appId.length;
			cmd_ = 10250;
			AsmStrings.putTag(cmd_, bb, next);
			AsmStrings.putLength(len, bb, next + 2);
			AsmStrings.putBytes(appId, bb, next + 4);
			next += len + 4;

			if (flags != null && flags.size() > 0) {
				len = 2;
				cmd_ = 10247;
				short f = 0;

				for (Short flag : flags) {
					f = flag.shortValue();
					AsmStrings.putTag(cmd_, bb, next);
					AsmStrings.putLength(len, bb, next + 2);
					AsmStrings.putShort(f, bb, next + 4);
					next += len + 4;
				}
			}

			if (trailer != null) {
				len = (short) trailer.length;
				cmd_ = 10258;
				AsmStrings.putTag(cmd_, bb, next);
				AsmStrings.putLength(len, bb, next + 2);
				AsmStrings.putBytes(trailer, bb, next + 4);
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

		if (code < 0)
			throw new AuthException(TlvCommand.decodeString(""));
		if (challenge == null || challenge.length != 9)
			throw new AuthException(HttpHandler.xorDecode(""));
		if (policy == null)
			throw new AuthException(TlvCommand.decodeString(""));
		if (appId == null)
			throw new AuthException(HttpHandler.xorDecode(""));
		if (flags == null)
			throw new AuthException(TlvCommand.decodeString(""));

		return true;
	}

	@Override
	protected short calcTLVSize() throws AuthException {
		try {
			checkFieldsValid();
			short len = 1 + 4;
			len += (challenge.length + 4);
			len += (policy.calcTLVSize() + 4);

			if (extra != null)
				len += (extra.length + 4);

			if (subItems != null) {

				for (StatusCommand e : subItems)
					len += e.calcTLVSize() + 4;
			}

			len += (appId.length + 4);
			len += (flags.size() * 6);

			if (trailer != null)
				len += (trailer.length + 4);

			return len;
		} catch (AuthException ae) {
			throw ae;
		} catch (Exception e) {
			throw new AuthException(HttpHandler.xorDecode(""));
		}
	}

	@Override
	protected void setTLVUnit(TlvUnit tlu) throws AuthException {
		switch (tlu.getTag()) {

		case 10253:
			setCode(tlu.getValue()[0]);
			break;

		case 11787:
			setChallenge(tlu.getValue());
			;
			break;

		case 10249:
			DeviceInfoCommand dic = DeviceInfoCommand.parse(tlu.getValue());
			setPolicy(dic);;
			break;

		case 10252: // optional
			setExtra(tlu.getValue());
			;
			break;

		case 10251: // optional
			if (subItems == null)
				subItems = new ArrayList<StatusCommand>();
			StatusCommand s = StatusCommand.decode(tlu.getValue());
			subItems.add(s);
			;
			break;

		case 10250:
			setAppId(tlu.getValue());;
			break;

		case 10247:
			if (flags == null)
				flags = new ArrayList<Short>();
			Short l = tlu.getShortValue();
			flags.add(l);
			break;

		case 10258: // optional
			setTrailer(tlu.getValue());;
			break;

		}
	}

	/**
	 * parse encoded bytes into bean.
	 */
	public static AuthRequestCommand parse(byte[] bb) throws AuthException {

		AuthRequestCommand ai = null;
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

	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}

	public byte[] getChallenge() {
		return challenge;
	}

	public void setChallenge(byte[] challenge) {
		this.challenge = challenge;
	}

	public DeviceInfoCommand getPolicy() {
		return policy;
	}

	public void setPolicy(DeviceInfoCommand policy) {
		this.policy = policy;
	}

	public byte[] getExtra() {
		return extra;
	}

	public void setExtra(byte[] extra) {
		this.extra = extra;
	}

	public ArrayList<StatusCommand> getSubItems() {
		return subItems;
	}

	public void setSubItems(ArrayList<StatusCommand> subItems) {
		this.subItems = subItems;
	}

	public byte[] getAppId() {
		return appId;
	}

	public void setAppId(byte[] appId) {
		this.appId = appId;
	}

	public ArrayList<Short> getFlags() {
		return flags;
	}

	public void setFlags(ArrayList<Short> flags) {
		this.flags = flags;
	}

	public byte[] getTrailer() {
		return trailer;
	}

	public void setTrailer(byte[] trailer) {
		this.trailer = trailer;
	}

}
