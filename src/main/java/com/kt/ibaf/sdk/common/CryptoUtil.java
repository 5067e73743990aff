/*
 * Builds the parts of the ASM's key handle access token and hashes them, and maps authenticator
 * statuses to ASM statuses. The PersonaID comes from SdkSession and the CallerID from the app's
 * signing certificate. buildKeyHandleAccessToken joins the four parts in a fixed order and hashes
 * them with SHA-256. Each alias method returns exactly what its target returns, so callers using
 * different names get equal bytes.
 */
package com.kt.ibaf.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.kt.ibaf.sdk.shared.common.SdkSession;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The ASM's key handle access token and its parts (FIDO UAF ASM API, KHAccessToken):
 * KHAccessToken = SHA-256(AppID | ASMToken | PersonaID | CallerID). The PersonaID is the session's
 * persona (SdkSession's QR data), the CallerID the SHA-256 of the calling app's signing
 * certificate. Both register and authenticate compute the same token, under their own names.
 * Also the authenticator statuses as ASM statuses, and random nonces.
 */
public final class CryptoUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    /** The PersonaID of the current session, empty when no persona is set. */
    public static byte[] generateUserKey() {
        byte[] persona = SdkSession.getInstance().getQrDataBytes();
        // An empty array rather than null, so callers that join or hash it still work when the
        // session has no data set.
        return persona != null ? persona : new byte[0];
    }

    /**
     * Not random: returns the same PersonaID bytes as generateUserKey, as getUniqueId does.
     */
    public static byte[] generateSalt() {
        return generateUserKey();
    }

    /** A stable id of the session's user on this device (the PersonaID). */
    public static byte[] getUniqueId() {
        return generateUserKey();
    }

    /** The CallerID: SHA-256 of the app's signing certificate (of its package name when unsigned). */
    public static byte[] createSignedChallenge(Context context) {
        // Falls back to the package name's bytes when the package has no signatures or can't be
        // found, so a CallerID is always produced unless SHA-256 fails.
        byte[] identity = context.getPackageName().getBytes();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                identity = signatures[0].toByteArray();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        return sha256(identity);
    }

    public static byte[] getDeviceKey(Context context) {
        return createSignedChallenge(context);
    }

    public static byte[] buildKeyHandleAccessToken(byte[] appId, byte[] asmToken, byte[] personaId, byte[] callerId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Parts are joined with no separator or length prefix, in this fixed order; a null part is
        // skipped, so it hashes the same as an empty one.
        for (byte[] part : new byte[][] { appId, asmToken, personaId, callerId }) {
            if (part != null) {
                out.write(part, 0, part.length);
            }
        }
        // The token is 32 bytes, or null when SHA-256 is unavailable.
        return sha256(out.toByteArray());
    }

    public static byte[] computeHash(byte[] appId, byte[] asmToken, byte[] personaId, byte[] callerId) {
        return buildKeyHandleAccessToken(appId, asmToken, personaId, callerId);
    }

    public static byte[] generateNonce() {
        // Always 32 fresh bytes from the one shared SecureRandom.
        byte[] nonce = new byte[32];
        RANDOM.nextBytes(nonce);
        return nonce;
    }

    /**
     * An authenticator command status (FIDO UAF Authenticator Commands, UAF_CMD_STATUS_*, and the
     * SDK's own passcode and fingerprint codes) as an ASM status (UAF_ASM_STATUS_*).
     */
    public static short toAsmStatusCode(short commandStatus) {
        // Example: command 0x05 becomes ASM 0x03, which StatusCodeConverter turns into
        // USER_CANCELLED, "3"; 3203 becomes 0x11, USER_NOT_ENROLLED, "17"; any unlisted code
        // becomes 0x01, which StatusCodeConverter turns into UNKNOWN, "255".
        switch (commandStatus) {
            case 0x00:
                return 0x00;
            case 0x02:
                return 0x02;
            case 0x03:
            case 3203:
                return 0x11;
            case 0x04:
                return 0x04;
            case 0x05:
                return 0x03;
            case 3101:
            case 3201:
            case 3202:
                return 0x10;
            case 3204:
                return 0x09;
            default:
                return 0x01;
        }
    }

    public static short toStatusCode(short commandStatus) {
        return toAsmStatusCode(commandStatus);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            Logger.error(e);
            // The null is handed on unchanged by createSignedChallenge and
            // buildKeyHandleAccessToken.
            return null;
        }
    }
}
