/*
 * Has no accessors; Gson fills it from the binding JSON and writes it back, leaving out null
 * fields.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * The TLS channel binding data the client puts into the final challenge.
 */
public class ChannelBinding {

	private String serverEndPoint;
	private String tlsServerCertificate;
	private String tlsUnique;
	private String cid_pubkey;
}
