/*
 * Turns a UAF policy and the device's authenticators into the combinations the client may offer.
 * match first filters the authenticators once, dropping nulls, disallowed ones and, when
 * transactions are given, ones that cannot display them. combine then searches each accepted set
 * by backtracking, assigning distinct candidates to the set's criteria. matches decides one
 * criterion and serves both the disallowed filter and every accepted criterion. All methods are
 * static and keep no state between calls.
 */
package com.zenteren.fido.uaf.processor;

import com.zenteren.fido.uaf.exception.ErrorCode;
import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.metadata.Registry;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.zenteren.fido.uaf.protocol.MatchCriteria;
import com.zenteren.fido.uaf.protocol.Policy;
import com.zenteren.fido.uaf.protocol.Transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Matches authenticators against a UAF policy (FIDO UAF protocol, Policy and MatchCriteria).
 */
class PolicyMatcher {

	private PolicyMatcher() {
	}

	/**
	 * One array per acceptable combination: for each set of policy.accepted, every way of
	 * meeting all its criteria with distinct authenticators, none of them disallowed. With
	 * transactions only authenticators that can display one of their content types count.
	 * No combination at all throws UafException(NO_SUITABLE_AUTHENTICATOR).
	 */
	static AuthenticatorInfo[][] match(Policy policy, AuthenticatorInfo[] infos, List<Transaction> transactions)
			throws UafException {
		if (policy == null || policy.getAccepted() == null) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "Request without policy");
		}
		// Filtering here, before any set is examined, means a disallowed authenticator can never
		// appear in any combination, whichever set it would otherwise meet.
		List<AuthenticatorInfo> candidates = new ArrayList<AuthenticatorInfo>();
		if (infos != null) {
			for (AuthenticatorInfo info : infos) {
				if (info != null && !isDisallowed(policy, info) && canDisplay(info, transactions)) {
					candidates.add(info);
				}
			}
		}

		List<List<AuthenticatorInfo>> combinations = new ArrayList<List<AuthenticatorInfo>>();
		for (MatchCriteria[] set : policy.getAccepted()) {
			// combine on an empty set would record an empty combination at once, letting the
			// policy pass with no authenticator at all.
			if (set == null || set.length == 0) {
				continue;
			}
			combine(set, 0, candidates, new ArrayList<AuthenticatorInfo>(), combinations);
		}
		if (combinations.isEmpty()) {
			throw new UafException(ErrorCode.NO_SUITABLE_AUTHENTICATOR);
		}
		AuthenticatorInfo[][] result = new AuthenticatorInfo[combinations.size()][];
		for (int i = 0; i < result.length; i++) {
			result[i] = combinations.get(i).toArray(new AuthenticatorInfo[0]);
		}
		return result;
	}

	/**
	 * Depth-first search: index is the criterion being filled, and chosen holds the authenticators
	 * picked for the earlier criteria, in order. Example: a set of two criteria and candidates A
	 * and B that both meet both gives [A, B] and then [B, A]. These are separate entries, since
	 * List.equals compares in order.
	 */
	private static void combine(MatchCriteria[] set, int index, List<AuthenticatorInfo> candidates,
			List<AuthenticatorInfo> chosen, List<List<AuthenticatorInfo>> combinations) {
		if (index == set.length) {
			// Different sets can produce the same list; only its first occurrence is kept. A copy
			// is stored because chosen keeps changing as the search backtracks.
			if (!combinations.contains(chosen)) {
				combinations.add(new ArrayList<AuthenticatorInfo>(chosen));
			}
			return;
		}
		for (AuthenticatorInfo info : candidates) {
			if (!chosen.contains(info) && matches(set[index], info)) {
				chosen.add(info);
				combine(set, index + 1, candidates, chosen, combinations);
				// Undoes the add so the next candidate is tried at the same position; without it,
				// chosen would grow across branches.
				chosen.remove(chosen.size() - 1);
			}
		}
	}

	private static boolean isDisallowed(Policy policy, AuthenticatorInfo info) {
		if (policy.getDisallowed() != null) {
			for (MatchCriteria criteria : policy.getDisallowed()) {
				if (criteria != null && matches(criteria, info)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With transactions present, an authenticator counts only if tcDisplay is non-zero and its one
	 * tcDisplayContentType equals the content type of at least one transaction. Null entries and
	 * null content types never match.
	 */
	private static boolean canDisplay(AuthenticatorInfo info, List<Transaction> transactions) {
		if (transactions == null || transactions.isEmpty()) {
			return true;
		}
		if (info.getTcDisplay() == 0) {
			return false;
		}
		for (Transaction transaction : transactions) {
			if (transaction != null && transaction.getContentType() != null
					&& transaction.getContentType().equals(info.getTcDisplayContentType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An authenticator meets a criterion when it meets every field the criterion sets.
	 */
	static boolean matches(MatchCriteria c, AuthenticatorInfo info) {
		if (c.getAaid() != null && !contains(c.getAaid(), info.getAaid())) {
			return false;
		}
		if (c.getVendorID() != null) {
			String aaid = info.getAaid();
			// The vendor part is the text of the aaid before '#', so "ABCD#0001" yields "ABCD". A
			// null aaid, or one without '#', fails any vendorID criterion.
			int hash = aaid == null ? -1 : aaid.indexOf('#');
			if (hash < 0 || !contains(c.getVendorID(), aaid.substring(0, hash))) {
				return false;
			}
		}
		// Passes when any keyID the authenticator holds is listed; a null keyID array fails.
		if (c.getKeyIDs() != null && !intersects(c.getKeyIDs(), info.getKeyID())) {
			return false;
		}
		if (c.getUserVerification() != null && !userVerificationMatches(c.getUserVerification(), info.getUserVerification())) {
			return false;
		}
		// These bit fields need only one shared bit. A criterion of 0x3 against an authenticator
		// value of 0x2 gives 0x2, a match; against 0x4 it gives 0, a failure. A criterion of 0
		// therefore always fails.
		if (c.getKeyProtection() != null && (c.getKeyProtection() & info.getKeyProtection()) == 0) {
			return false;
		}
		if (c.getMatcherProtection() != null && (c.getMatcherProtection() & info.getMatcherProtection()) == 0) {
			return false;
		}
		if (c.getAttachmentHint() != null && (c.getAttachmentHint() & info.getAttachmentHint()) == 0) {
			return false;
		}
		if (c.getTcDisplay() != null && (c.getTcDisplay() & info.getTcDisplay()) == 0) {
			return false;
		}
		if (c.getAuthenticationAlgorithms() != null
				&& !c.getAuthenticationAlgorithms().contains(info.getAuthenticationAlgorithm())) {
			return false;
		}
		if (c.getAssertionSchemes() != null && !contains(c.getAssertionSchemes(), info.getAssertionScheme())) {
			return false;
		}
		// Passes when at least one of the authenticator's attestation types is listed; a null or
		// empty list fails.
		if (c.getAttestationTypes() != null) {
			boolean any = false;
			if (info.getAttestationTypes() != null) {
				for (Short type : info.getAttestationTypes()) {
					any |= c.getAttestationTypes().contains(type);
				}
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Without USER_VERIFY_ALL one of the listed methods is enough; with it the authenticator
	 * must offer all of them.
	 */
	private static boolean userVerificationMatches(int wanted, int offered) {
		// The ALL flag is masked off both sides so that only method bits are compared. If wanted
		// is ALL | m1 | m2, the authenticator needs both m1 and m2; without ALL, either one is
		// enough. With no method bits set, the ALL form passes every authenticator and the plain
		// form passes none.
		int methods = wanted & ~Registry.User_Verify_All;
		int has = offered & ~Registry.User_Verify_All;
		if ((wanted & Registry.User_Verify_All) != 0) {
			return (has & methods) == methods;
		}
		return (has & methods) != 0;
	}

	private static boolean contains(String[] values, String value) {
		// A null value never matches, even when values holds a null.
		return value != null && Arrays.asList(values).contains(value);
	}

	private static boolean intersects(String[] wanted, String[] held) {
		if (held != null) {
			for (String keyID : held) {
				if (contains(wanted, keyID)) {
					return true;
				}
			}
		}
		return false;
	}
}
