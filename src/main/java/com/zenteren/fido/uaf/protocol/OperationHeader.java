/*
 * Bound by Gson. The processors read op and appID from it, and responses receive a header through
 * their setters.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * The header of every UAF message ({upv, op, appID, serverData, exts}).
 */
public class OperationHeader {

	private Version upv;
	private Operation op;
	private String appID;
	private String serverData;
	private Extension[] exts;

	public Version getUpv() {
		return upv;
	}

	public Operation getOp() {
		return op;
	}

	public String getAppID() {
		return appID;
	}

	public String getServerData() {
		return serverData;
	}
}
