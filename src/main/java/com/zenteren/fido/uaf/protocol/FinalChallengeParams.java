/*
 * Set once by its constructor in prepare and used only to be serialised. Field names become the
 * JSON member names, so renaming one changes the encoded challenge.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * What the authenticator signs over (hashed): the appID, the server's challenge, the caller's
 * facetID and the channel binding.
 */
public class FinalChallengeParams {

	private String appID;
	private String challenge;
	private String facetID;
	private ChannelBinding channelBinding;

	public FinalChallengeParams(String appID, String challenge, String facetID, ChannelBinding channelBinding) {
		this.appID = appID;
		this.challenge = challenge;
		this.facetID = facetID;
		this.channelBinding = channelBinding;
	}
}
