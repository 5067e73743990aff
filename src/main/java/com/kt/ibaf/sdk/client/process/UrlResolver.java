/*
 * Picks the URL a UAF request checks trusted facets against, and computes the calling app's facet
 * ID. The three-argument resolveUrl takes its inputs in order of preference and falls back to the
 * one-argument form, which hashes the app's identity bytes and adds the prefix.
 */
package com.kt.ibaf.sdk.client.process;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.kt.ibaf.sdk.common.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The URLs of a UAF request (FIDO AppID and Facet Specification): the AppID, where the trusted
 * facets are fetched, and the calling app's own facet ID,
 * "android:apk-key-hash:" + base64 of the SHA-1 of its signing certificate (of its package name
 * when the app is unsigned).
 */
public final class UrlResolver {
    private static final String FACET_PREFIX = "android:apk-key-hash:";

    private UrlResolver() {
    }

    /** The URL to fetch the trusted facets from: the AppID, else the given default, else the facet ID. */
    public static String resolveUrl(Activity activity, String appID, String trustedFacets) {
        // Example: with appID and trustedFacets both empty, the facet ID is returned; a non-empty
        // appID wins even when trustedFacets is also set.
        if (!StringUtil.isEmpty(appID)) {
            return appID;
        }
        if (!StringUtil.isEmpty(trustedFacets)) {
            return trustedFacets;
        }
        return resolveUrl(activity);
    }

    /** The calling app's facet ID. */
    public static String resolveUrl(Activity activity) {
        // The package name's bytes stand in when the package reports no signatures, so some
        // identity is always hashed.
        byte[] identity = activity.getPackageName().getBytes();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signing certificate is hashed; any further signers do not change
                // the facet ID.
                identity = signatures[0].toByteArray();
            }
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(identity);
            // SHA-1 gives 20 bytes, which base64 without padding writes as 27 characters on a
            // single line.
            return FACET_PREFIX + Base64.encodeToString(hash, Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Logger.error(e);
            // Null when the package can't be looked up or SHA-1 is unavailable, so the caller gets
            // no facet ID at all.
            return null;
        }
    }
}
