/*
 * Gives the device's current connection a short label and holds a few small string helpers.
 * getNetworkTypeName checks Wi-Fi first through isWifiConnected. Only when that check fails does
 * it ask TelephonyManager for the mobile network type, then sort the radio technologies into
 * groups, each with its own label. The other helpers lowercase a hex rendering of bytes, run a
 * stored value through AesCipher, and undo a character mask made with two alternating XOR keys.
 */
package com.kt.ibaf.sdk.shared.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.kt.ibaf.sdk.authnr.db.KeyInfoTable;
import com.kt.ibaf.sdk.client.https.ConnectivityStrings;
import com.kt.ibaf.sdk.common.Logger;
import com.zenteren.fido.uaf.util.ByteHelper;
import com.xshield.dc;

public class NetworkUtil {
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(ConnectivityStrings.decodeXor(dc.ɍȎʒ̎(1178339999)));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A link that is still connecting counts as connected, and a null NetworkInfo (no active
        // network) gives false.
        if (networkInfo != null
                && networkInfo.isConnectedOrConnecting()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

	public static String getNetworkTypeName(Context context) {
		String netType;

		// Wi-Fi takes priority, because when it is connected the telephony branch is never
		// reached.
		if (isWifiConnected(context)) netType = ConnectivityStrings.decodeXor("");
		else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(KeyInfoTable.decodeXor(""));

			// Older 2G-era technologies fall into the first group and 3G-era ones, EVDO and HSPA+
			// among them, into the second. LTE alone makes the third, and every other value,
			// including UNKNOWN and any type not listed, goes to the default.
			switch (tm.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					netType = ConnectivityStrings.decodeXor("");
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netType = KeyInfoTable.decodeXor("");
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					netType = ConnectivityStrings.decodeXor("");
					break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
					netType = KeyInfoTable.decodeXor("");
					break;
			}
		}
		return netType;
	}

    public static String bytesToHex(byte[] bytes)
    {
        // The hex digits are forced to lowercase, whatever case ByteHelper returns.
        return ByteHelper.byteArrayToHexString(bytes).toLowerCase();
    }



    public static String decryptStoredValue()
    {
        String result = "";
        try {
            // Any exception from key setup or decryption is logged and swallowed, and the method
            // then returns the empty string it started with.
            AesCipher aes = new AesCipher(KeyInfoTable.decodeXor(""));
            result = aes.decrypt("");
        }catch(Exception e)
        {
            Logger.logException(e.toString());
        }

        return result;
    }

    // Unmasks each character in place, alternating two XOR keys from the last character backwards.
    public static String decode(Object input) {
        return xorDecode(input);
    }

    public static String decodeString(Object input) {
        return xorDecode(input);
    }

    public static String decodeText(Object input) {
        return xorDecode(input);
    }

    public static String xorDecode(Object encoded) {
        // A non-String argument fails this cast with ClassCastException, and null fails at
        // length().
        String p1 = (String) encoded;
        char[] query = new char[p1.length()];
        for (int i=p1.length()-1;i>=0;i--) {
            // The walk runs backwards, so the last character always gets '{'. For a 3-character
            // input, index 2 takes '{', index 1 takes '@' and index 0 takes '{'.
            query[i] = (char)(p1.charAt(i) ^ '{');
            // This extra decrement makes each pass handle two characters, and the break stops
            // odd-length input from reaching index -1.
            i--;
            if (i < 0) break;
            query[i] = (char)(p1.charAt(i) ^ '@');
        }
        return new String(query);
    }
}
