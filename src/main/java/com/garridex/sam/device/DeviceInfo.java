/*
 * Collects device and app facts for the SAM module: a persistent device UUID, app and OS version
 * changes, network reachability and operator label, and fields at fixed positions in a long code
 * string. The UUID comes first from a private file, then from ANDROID_ID or a random UUID, and is
 * saved back to that file. Per-app copies are kept in SharedPreferences keyed by the session code
 * plus a suffix. isBlocked combines the version, UUID, success-code and OS checks; the version and
 * UUID checks write the latest values back as they run, so a change is reported once. Padding
 * helpers force fixed widths and throw IllegalArgumentException when a value is too wide.
 */
package com.garridex.sam.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xshield.dc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * All members are static; the only shared state here is the per-thread date formatter and the char
 * arrays.
 */
public class DeviceInfo {

    final static int FIXED_WIDTH = 26;

    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance built from
     * the decoded SamProtocol.TIME_PATTERN in the default locale; getCurrentTimeString reads it.
     */
    final static ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(StringDecoder.decodeChars(SamProtocol.TIME_PATTERN), Locale.getDefault());
        }
    };

    private static final char[] EXTRA_MESSAGE = {'\u00fe', '\u00fe', '\u00e0', '\u00b3', '\u00b4', '\u00a1', '\u00b4', '\u00a5',
            '\u00e0', '\u00fa', '\u00e0', '\u00b7', '\u00a9', '\u00a6', '\u00a9', '\u00e0', '\u00fa', '\u00e0'};
    private static final char[] EXTRA_LABEL = {'\u00b2', '\u00a5', '\u00a3', '\u00b6', '\u00e0', '\uc8c4', '\ubbf8', '\u00e0',
            '\ud695', '\uc7b8', '\u00e0', '\u00fa', '\u00e0'};
    /**
     * Decoded by StringDecoder.decodeChars as the first debug message written by readPref.
     */
    private static final char[] READ_PREF_MESSAGE = {'\u00fe', '\u00fe', '\u00e0', '\u0093', '\u0090', '\u00a7', '\u00a5', '\u00b4',
            '\u00e8', '\u00e9'};

    /**
     * Formats i with a pattern made of a decoded prefix, the width and "d". The width check counts
     * the whole decimal string, including a minus sign, so 12345 with width 4 throws while 1234
     * passes.
     */
    static String zeroPad(int i, int width) throws IllegalArgumentException {

        String intString = Integer.toString(i);

        if (intString.length() > width) {
            throw new IllegalArgumentException(StringDecoder.decodeChars(SamConstants.LENGTH_ERROR_MSG) + dc.Ȕ̓ɔ͔(-944137229) + i + ", " + width + "]");
        }

        return String.format(dc.ȒƏˎ͌(-871542435) + width + "d", i);
    }

    /**
     * The hidden file sits directly in the app's private files directory, which is created if it
     * is not a directory. Any exception yields "", which readUuidFile treats as no file.
     */
    static String getUuidFilePath(Context context) {

        try {
            String strPathName = context.getFilesDir().getAbsolutePath();
            File file = new File(strPathName);
            if (!file.isDirectory()) {
                file.mkdir();
            }

            return strPathName + "/.sam_uuid";

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads from the same preferences file that writePref and clearPref use. A missing key gives
     * "", while an exception is swallowed and leaves null.
     */
    static String readPref(Context context, String strKey) {
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.LOG_TAG), StringDecoder.decodeChars(READ_PREF_MESSAGE), 2);
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.LOG_TAG), dc.Ȕ̓ɔ͔(-944016101) + context + dc.ȒƏˎ͌(-871542259) + strKey, 2);
        String strValue = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(StringDecoder.decodeCharsB(ServiceConfig.EMPTY_A), Context.MODE_PRIVATE);
            strValue = sp.getString(strKey, "");
        } catch (Exception e) {
        }
        return strValue;
    }

    /**
     * Returns the 4 characters at positions 102 to 105, so the code must be at least 106 long; a
     * 105-character code gives null, not a short slice.
     */
    static String extractSequenceNumber(String strCode) {
        if (strCode == null) {
            return null;
        }

        if (strCode.length() < 106) {
            return null;
        }

        return strCode.substring(102, 106);
    }

    /**
     * Null counts as "", so padRight(null, 3) gives three spaces. "AB" with length 5 becomes "AB"
     * plus three spaces, an exact fit is returned unchanged, and a longer value throws.
     */
    static String padRight(String strData, int length) throws IllegalArgumentException {
        if (strData == null) {
            strData = "";
        }
        if (strData.length() == length) {
            return strData;
        } else if (strData.length() > length) {
            throw new IllegalArgumentException(StringDecoder.decodeChars(SamConstants.LENGTH_ERROR_MSG) + dc.Ȕ̓ɔ͔(-944137229) + strData + ", " + length + "]");
        } else {
            StringBuilder sb = new StringBuilder(length);
            sb.append(strData);
            for (int i = strData.length(); i < length; i++) {
                sb.append(' ');
            }
            return sb.toString();
        }
    }

    /**
     * commit writes synchronously; any failure is swallowed, so callers cannot tell whether the
     * value was saved.
     */
    static void writePref(Context context, String strKey, String strValue) {
        try {
            SharedPreferences sp = context.getSharedPreferences(StringDecoder.decodeCharsB(ServiceConfig.EMPTY_A), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(strKey, strValue);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * All four checks run as separate statements before any decision, so their side effects happen
     * on every call. checkVersionChanged stores the current app version, checkOsVersionChanged
     * stores the OS release, and verifyStoredUuid overwrites a mismatched UUID.
     */
    static boolean isBlocked() {

        Context context = Sam.getContext();

        boolean bIsVersionChanged = DeviceInfo.checkVersionChanged(context);

        boolean bIsVerifyResult = DeviceInfo.verifyStoredUuid(context, RequestInfo.getAppCode());

        boolean bHasSuccessCode = PrefsStore.hasSuccessCode(context);

        boolean bIsOsVersionChanged = DeviceInfo.checkOsVersionChanged(context);

        // A version or OS change wins over everything else and also resets state. Because the new
        // versions were already stored, the next call no longer sees a change.
        if(bIsVersionChanged || bIsOsVersionChanged ) {
            DeviceInfo.resetState(context); // force reset status
            return true;
        }
        else if (bHasSuccessCode == false) {  // no local success record
            return true;
        }
        else {
            return !bIsVerifyResult;
        }
    }

    /**
     * Deletes the given file.
     */
    private static void deleteFile(File toFile) {
        // The boolean result is dropped; if deletion fails, createNewFile in saveFileUuid returns
        // false and the save reports failure.
        toFile.delete();
    }

    private static boolean fileExists(File toFile) {
        return toFile.exists();
    }

  	/**
  	 * Returns the log level: messages at or below it are logged.
  	 */
  	static int getLogLevel() {
  		return 0;
  	};

    /**
     * Returns the 3 characters at positions 123 to 125 and needs a length of at least 126, else
     * null.
     */
    static String extractCodeB(String strCode) {
        if (strCode == null) {
            return null;
        }

        if (strCode.length() < 126) {
            return null;
        }

        return strCode.substring(123, 126);
    }

    /**
     * Stores "" instead of removing the key, so readPref then returns "", the same as for a key
     * never written.
     */
    static void clearPref(Context context, String strKey) {
        writePref(context, strKey, "");
    }

    /**
     * True when Wi-Fi is connected or connecting. Otherwise it is true only when the network
     * operator code equals one of three decoded codes. Without both phone permissions on API 23
     * and later, only Wi-Fi counts, and any exception makes the result false.
     */
    static boolean isOperatorOnline(Context context) {
        boolean bNetFlag = false;
        boolean bWifiFlag = false;
        String ud = StringDecoder.decodeChars(SamConstants.DEFAULT_OPERATOR);

        String strUdMNC = "";

        try {
            String defMCCMNC = StringDecoder.decodeChars(SamConstants.OPERATOR_CODE_FIRST);
            String defMCMMCC = StringDecoder.decodeChars(SamConstants.OPERATOR_CODE_SECOND);
            String defMCC = StringDecoder.decodeChars(SamConstants.OPERATOR_CODE_THIRD);

            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo can return null when the device has no Wi-Fi type; the
            // NullPointerException is caught below and the whole result becomes false.
            NetworkInfo.State wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); // wifi

            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                bWifiFlag = true;
            } else {
                bWifiFlag = false;
            }

            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    bNetFlag = false;
                } else {

                    // The modem count picks where the operator comes from: getActiveModemCount
                    // from API 30, getPhoneCount before that.
                    int nSimCount = 1;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        nSimCount = telMgr.getActiveModemCount();
                    } else {
                        nSimCount = telMgr.getPhoneCount();
                    }

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        if (nSimCount >= 2) {
                            // With two or more modems, the operator of the default data
                            // subscription is used, so the match follows the SIM that carries
                            // mobile data.
                            TelephonyManager telMgrDefSub = telMgr.createForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId());
                            strUdMNC = telMgrDefSub.getNetworkOperator();
                            // A null or empty operator is replaced by the decoded default operator
                            // string before the comparison.
                            if (strUdMNC == null || "".equalsIgnoreCase(strUdMNC)) {
                                strUdMNC = ud;
                            }
                            // The operator match only matters when Wi-Fi is down; with Wi-Fi up,
                            // bWifiFlag already makes the result true.
                            if (bWifiFlag == false && (defMCCMNC.equals(strUdMNC)
                                    || defMCMMCC.equals(strUdMNC)
                                    || defMCC.equals(strUdMNC))) {
                                bNetFlag = true;
                            } else {
                                bNetFlag = false;
                            }
                        } else {
                            strUdMNC = telMgr.getNetworkOperator();
                            if (strUdMNC == null || "".equalsIgnoreCase(strUdMNC)) {
                                strUdMNC = ud;
                            }
                            if (bWifiFlag == false && (defMCCMNC.equals(strUdMNC)
                                    || defMCMMCC.equals(strUdMNC)
                                    || defMCC.equals(strUdMNC))) {
                                bNetFlag = true;
                            } else {
                                bNetFlag = false;
                            }
                        }
                    } else {
                        strUdMNC = telMgr.getNetworkOperator();
                        if (strUdMNC == null || "".equalsIgnoreCase(strUdMNC)) {
                            strUdMNC = ud;
                        }
                        if (bWifiFlag == false && (defMCCMNC.equals(strUdMNC)
                                || defMCMMCC.equals(strUdMNC)
                                || defMCC.equals(strUdMNC))) {
                            bNetFlag = true;
                        } else {
                            bNetFlag = false;
                        }
                    }
                }
            } else {

                strUdMNC = telMgr.getNetworkOperator();
                if (strUdMNC == null || "".equalsIgnoreCase(strUdMNC)) {
                    strUdMNC = ud;
                }
                if (bWifiFlag == false && (defMCCMNC.equals(strUdMNC)
                        || defMCMMCC.equals(strUdMNC)
                        || defMCC.equals(strUdMNC))) {
                    bNetFlag = true;
                } else {
                    bNetFlag = false;
                }
            }

        } catch(NullPointerException ne){
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.NETWORK_LOG_TAG),
                    StringDecoder.decodeChars(SamConstants.NETWORK_ERROR_MSG) + dc._̑ǒʒˏ(-695237218) + ne.getMessage(),
                    2);
            bNetFlag = false;
            bWifiFlag = false;

        } catch(Exception e){
            bNetFlag = false;
            bWifiFlag = false;
        }

        return bNetFlag || bWifiFlag;
    }

    /**
     * Unlike extractServiceCode there is no length check, so a non-null code shorter than 64 characters
     * throws. Characters 62 and 63 are stored only when they are "00". Returns "" if that write
     * throws; otherwise returns the two characters.
     */
    static String resetCodeIfZero(Context context, String strCode) {

        if (strCode == null) {
            return "";
        }

        String strNewCode = strCode.substring(62, 64);

        // Only "00" is written, under the EMPTY_F key of the shared preferences file; any other
        // pair is returned without storing, so an earlier stored value stays.
        if ("00".equals(strNewCode)) {
            try {
                SharedPreferences sp = context.getSharedPreferences(StringDecoder.decodeCharsB(ServiceConfig.EMPTY_A), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(StringDecoder.decodeCharsB(ServiceConfig.EMPTY_F), strNewCode);
                editor.commit();
            } catch (Exception e) {
                return "";
            }
        }

        return strNewCode;
    }

    /**
     * Same 2 characters as resetCodeIfZero, but a code shorter than 64 gives null instead of
     * throwing.
     */
    static String extractServiceCode(String strCode){
        if(strCode == null)
            return null;

        if(strCode.length() < 64)
            return null;

        return strCode.substring(62, 64);
    }

    /**
     * When the target package is installed and its version matches the current date period, the
     * current status is saved, retryPending is set and status becomes 1. When the package is
     * missing, any saved status is restored. Installed with the wrong version changes nothing and
     * returns false.
     */
    static boolean updateFlagFromPackage(Context context) {

        boolean returnVal = false;

        String strPckageAB = StringDecoder.decodeCharsB(SamConstants.TARGET_PACKAGE);
        if (isPackageInstalled(context, strPckageAB)) {
            if (isCodeValidForDate(context, strPckageAB) == true) {
                // -1 marks that no status is saved, so only the first status is kept and repeated
                // calls do not replace it with 1.
                if (ServiceConfig.lastStatus == -1)
                    ServiceConfig.lastStatus = DeviceState.status;
                if (ServiceConfig.retryPending == false) {
                    ServiceConfig.retryPending = true;
                }
                DeviceState.status = 1;
                returnVal = true;
            }
        } else {
            // Restores and clears the saved status once; later calls with the package still
            // missing leave status alone.
            if (ServiceConfig.lastStatus != -1) {
                DeviceState.status = ServiceConfig.lastStatus;
                ServiceConfig.lastStatus = -1;
            }
            ServiceConfig.retryPending = false;
        }
        return returnVal;
    }

    /**
     * Falls back to "0.0" only when the app's own package lookup throws NameNotFoundException.
     */
    static String getVersionName(Context context) {
        String strVersionName = "0.0";
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            strVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return strVersionName;
    }

    /**
     * The preferences file name and the key are both the session code plus the suffix, the same
     * pair read by getUuidFromLocal and verifyStoredUuid. A stored value is reused; otherwise
     * getUUID is stored. Null arguments or any exception give "".
     */
    static String getOrCreateUuid(Context context, String strSuffx) {
        String strUuid = "";

        if (context == null || strSuffx == null) {
            return strUuid;
        }

        // default uuid
        try {
            SharedPreferences sp = context.getSharedPreferences(ServiceConfig.initSessionCode(context) + strSuffx, Context.MODE_PRIVATE);
            String strStored = sp.getString(ServiceConfig.initSessionCode(context) + strSuffx, "");
            if (strStored == null || strStored.length() <= 0) {
                strStored = getUUID(context);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(ServiceConfig.initSessionCode(context) + strSuffx, strStored);
                editor.commit();
            }
            strUuid = strStored;
        } catch (Exception e) {
        }

        return strUuid;
    }

    /**
     * Returns the 3 characters at positions 106 to 108, right after the sequence number at 102 to
     * 105; needs a length of at least 109.
     */
    static String extractWidgetId(String strCode) {
        if (strCode == null) {
            return null;
        }

        if (strCode.length() < 109) {
            return null;
        }

        return strCode.substring(106, 109);
    }

    /**
     * Any failure, including a missing package, gives null, which isCodeValidForDate treats as not
     * valid.
     */
    static String getVersionNameOf(Context context, String strpn) {
        String strpv = null;
        try {
            PackageInfo pInfos = context.getPackageManager().getPackageInfo(strpn, 0);
            strpv = pInfos.versionName;
        } catch (Exception e) {
        }
        return strpv;
    }

    /**
     * Compares the current version name with the one stored under EMPTY_C, and on a mismatch
     * stores the new one and returns true. The first run stores nothing before, so "" differs and
     * also counts as changed.
     */
    static boolean checkVersionChanged(Context context) {
        String strNewVersionName = getVersionName(context);
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.LOG_TAG), dc.ɍȎʒ̎(1178536191) + strNewVersionName, 2);

        SharedPreferences sp = context.getSharedPreferences(StringDecoder.decodeChars(ServiceConfig.EMPTY_A), Context.MODE_PRIVATE);
        String strCapestoneVersionName = sp.getString(StringDecoder.decodeCharsB(ServiceConfig.EMPTY_C), "");
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.LOG_TAG), dc.Ȕ̓ɔ͔(-944015557) + strCapestoneVersionName, 2);

        if (strCapestoneVersionName.equals(strNewVersionName) == false) {

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(StringDecoder.decodeCharsB(ServiceConfig.EMPTY_C), strNewVersionName);
            editor.commit();

            return true; // changed
        } else {

            return false;
        }
    }

    /**
     * Read-only counterpart of getOrCreateUuid: gives "" when nothing is stored or on an
     * exception, and never creates a value.
     */
    static String getUuidFromLocal(Context context, String strSuffix) {
        String strUuid = "";
        try {
            SharedPreferences sp = context.getSharedPreferences(ServiceConfig.initSessionCode(context) + strSuffix, Context.MODE_PRIVATE);
            String strStored = sp.getString(ServiceConfig.initSessionCode(context) + strSuffix, "");
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.LOG_TAG), "getUuidFromLocal : uuid : " + strStored, 2);
            strUuid = strStored;

        } catch (Exception e) {
        }

        return strUuid;
    }

    /**
     * The first run only records Build.VERSION.RELEASE and returns false. A later run with a
     * different release stores it and returns true, and a matching release changes nothing.
     */
    static boolean checkOsVersionChanged(Context context) {
        String currOsVersion = Build.VERSION.RELEASE;
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.LOG_TAG), dc._̑ǒʒˏ(-695411410) + currOsVersion, 1);
        SharedPreferences sp = context.getSharedPreferences(StringDecoder.decodeCharsB(ServiceConfig.EMPTY_D), Context.MODE_PRIVATE);
        String strPrevOsVersion = sp.getString(StringDecoder.decodeCharsB(ServiceConfig.EMPTY_D), "");
        boolean bRetVal = false;

        if (strPrevOsVersion == null || TextUtils.isEmpty(strPrevOsVersion)) {
            try {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(StringDecoder.decodeCharsB(ServiceConfig.EMPTY_D), currOsVersion);
                // apply writes asynchronously, unlike the commit calls elsewhere, so the value may
                // not be on disk when this returns.
                editor.apply();
            } catch (Exception e) {
            }
        } else if (strPrevOsVersion.equals(currOsVersion)) {
            // 이전의 OS 와 최신의 OS 가 같음
        } else {
            try {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(StringDecoder.decodeCharsB(ServiceConfig.EMPTY_D), currOsVersion);
                editor.apply();
                bRetVal = true;
            } catch (Exception e) {
            }
        }
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.LOG_TAG)
                , dc.ǌ̒ʑǎ(-963505180) + currOsVersion + " / isUpdated : " + bRetVal,
                1);
        return bRetVal;
    }

    /**
     * Gives "" when the path is empty, the file is missing or unreadable, or reading fails. A
     * failure while closing also clears an already read value.
     */
    static String readUuidFile(Context context) {
        FileInputStream fis = null;
        BufferedReader bfis = null;

        String result = "";
        String path = getUuidFilePath(context);

        if (path == null || path.length() == 0) {
            return result;
        }

        File f = new File(path);

        // Do we have the flag file?
        if (fileExists(f) == false) {
            return result;
        }

        // If we have the flag file is it readable?
        if (f.canRead() == false) {
            return result;
        }

        try {
            fis = new FileInputStream(path);
            bfis = new BufferedReader(new InputStreamReader(fis));
            String content = "";
            String line;
            while ((line = bfis.readLine()) != null) {
                // readLine strips line endings, so multi-line content is joined without
                // separators; saveFileUuid writes a single value with no line break.
                content += line;
            }
            result = content;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (bfis != null) {
                    bfis.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                result = "";
            }
        }

        return result;
    }

    /**
     * Any exception from the lookup, not only NameNotFoundException, counts as not installed.
     */
    static boolean isPackageInstalled(Context context, String strpn) {
        boolean bRetVal = false;
        try {
            context.getPackageManager().getPackageInfo(strpn, 0);
            bRetVal = true;
        } catch (Exception e) {
            bRetVal = false;
        }

        return bRetVal;
    }

    /**
     * Builds year, month, day, hour, minute, second and milliseconds in that order, with nullKey
     * before each field below 10. The capacity of 17 is 4 year digits plus five 2-digit fields
     * plus 3 millisecond digits.
     */
    static String getCurrentTime() {
        int YEAR, MONTH, DATE, HOUR_OF_DAY, MINUTE, SECOND, MILLISECOND;

        Calendar today = Calendar.getInstance(Locale.getDefault());

        YEAR = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March comes back as 2 and becomes 3 here.
        MONTH = today.get(Calendar.MONTH) + 1;
        DATE = today.get(Calendar.DATE);
        HOUR_OF_DAY = today.get(Calendar.HOUR_OF_DAY);
        MINUTE = today.get(Calendar.MINUTE);
        SECOND = today.get(Calendar.SECOND);
        MILLISECOND = today.get(Calendar.MILLISECOND);

        String nullKey = dc.ʒ͍̒͏(1981855560);

        StringBuilder ret = new StringBuilder(17);
        ret.append(Integer.toString(YEAR));
        if (MONTH < 10) {
            ret.append(nullKey);
        }
        ret.append(Integer.toString(MONTH));
        if (DATE < 10) {
            ret.append(nullKey);
        }
        ret.append(Integer.toString(DATE));
        if (HOUR_OF_DAY < 10) {
            ret.append(nullKey);
        }
        ret.append(Integer.toString(HOUR_OF_DAY));
        if (MINUTE < 10) {
            ret.append(nullKey);
        }
        ret.append(Integer.toString(MINUTE));
        if (SECOND < 10) {
            ret.append(nullKey);
        }
        ret.append(Integer.toString(SECOND));

        // Milliseconds get two padding steps below 10 and one different constant from 10 to 99, so
        // 7 gets nullKey twice before "7".
        if (MILLISECOND < 10) {
            ret.append(nullKey);
            ret.append(nullKey);
        } else if (MILLISECOND < 100) {
            ret.append(dc.ʒ͍̒͏(1982021424));
        }

        ret.append(Integer.toString(MILLISECOND));
        return ret.toString();
    }

    static String getCurrentTimeString() {
        Date date = new java.util.Date();
        return dateFormat.get().format(date);
    }

    /**
     * Models of 10 characters or fewer are kept as is, spaces included. Longer ones lose their
     * spaces, and if still over 10, keep the first 5 and last 5 characters: "Alpha Beta Gamma"
     * becomes "AlphaBetaGamma", then "AlphaGamma".
     */
    static String getModel() {
        String model = android.os.Build.MODEL;
        if (model.length() > 10) {
            model = model.replace(" ", "");
            int len = model.length();
            if (len > 10) {
                String start = model.substring(0, 5);
                String end = model.substring(len - 5, len);
                model = start + end;
            }
        }

        return model;
    }

    /**
     * Replaces the UUID file with a new one holding strUuid in the platform default charset. It
     * returns true only when the write completes; creation failure, an unwritable file, an
     * exception or a failed close give false.
     */
    static boolean saveFileUuid(Context context, String strUuid) {
        String strPathName = getUuidFilePath(context);
        File file = new File(strPathName);
        if (fileExists(file)) {
            deleteFile(file);
        }

        FileOutputStream fos = null;
        boolean bRetVal = false;
        try {
            if (!file.createNewFile()) {
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.LOG_TAG), "saveFileUuid : create file failed", 2);
                bRetVal = false;
            } else {
                if (file.canWrite()) {
                    fos = new FileOutputStream(file);
                    fos.write(strUuid.getBytes());
                    fos.flush();
                    fos.close();
                    bRetVal = true;
                } else {
                    SamLog.logDebug(StringDecoder.decodeChars(SamConstants.LOG_TAG), "saveFileUuid : file can't write", 2);
                    bRetVal = false;
                }
            }

        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                return false;
            }
        }

        return bRetVal;
    }

    /**
     * Resolution order: the saved file value first. If that is empty, a value derived from
     * ANDROID_ID is padded to 36 characters and saved. A value that is then empty or starts with
     * the listed prefix is replaced by a saved random UUID, so later calls read the file.
     */
    public static String getUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String uuid = readUuidFile(context);
        String result = null;

        if (uuid == null || TextUtils.isEmpty(uuid)) {
            // Below API 26 the raw ANDROID_ID is used and padded to 36 with the constant.
            if (android.os.Build.VERSION.SDK_INT < 26) {
                if (androidId != null && androidId.length() < 36) {
                    StringBuilder sb = new StringBuilder(36);
                    sb.append(androidId);
                    for (int i = androidId.length(); i < 36; i++) {
                        sb.append(dc.ʒ͍̒͏(1981855560));
                    }
                    androidId = sb.toString();
                }
            } else {
                // Both halves come from one hashCode h. With h = 1 the high bits are 1 and the low
                // bits are (1 << 32) | 1, giving "00000000-0000-0001-0000-000100000001";
                // UUID.toString is already 36 characters, so the padding below leaves it
                // unchanged.
                UUID uuid1 = new UUID(androidId.hashCode(), ((long) androidId.hashCode() << 32) | androidId.hashCode());
                androidId = uuid1.toString();
            }

            result = androidId;

            if (result != null && result.length() < 36) {
                StringBuilder sb = new StringBuilder(36);
                sb.append(result);
                for (int i = result.length(); i < 36; i++) {
                    sb.append(dc.ʒ͍̒͏(1981855560));
                }
                result = sb.toString();
            }

            // Saving here means the next call finds the file and skips derivation, as long as the
            // file survives.
            saveFileUuid(context, result);
            uuid = result;
        }

        // An empty value, or the shared ID below (ignoring case, padded or not), is replaced by a
        // random UUID, which is then saved to the file.
        if (uuid != null && !"".equalsIgnoreCase(uuid) && !uuid.toLowerCase().startsWith("9774d56d682e549c")) {
            result = uuid;
        } else {
            uuid = UUID.randomUUID().toString();

            result = uuid;

            if (result != null && result.length() < 36) {
                StringBuilder sb = new StringBuilder(36);
                sb.append(result);
                for (int i = result.length(); i < 36; i++) {
                    sb.append(dc.ʒ͍̒͏(1981855560));
                }
                result = sb.toString();
            }

            saveFileUuid(context, result);
        }

        return result;
    }

    static void resetState(Context context) {
        PrefsStore.savePref("00", "");
    }

    /**
     * Compares the stored per-app UUID with getUUID, ignoring case, and returns true only for a
     * non-empty match. On a mismatch it stores the current UUID, so the next call with an
     * unchanged device UUID returns true. Any exception gives false.
     */
    static boolean verifyStoredUuid(Context context, String strSuffix) {
        String strUuid = "";
        boolean bRetVal = false;
        try {
            SharedPreferences sp = context.getSharedPreferences(ServiceConfig.initSessionCode(context) + strSuffix, Context.MODE_PRIVATE);
            strUuid = sp.getString(ServiceConfig.initSessionCode(context) + strSuffix, "");
            if (strUuid == null) {
                strUuid = "";
            }
            String newUuid = getUUID(context);
            if (newUuid == null) {
                newUuid = "";
            }
            if (newUuid.equalsIgnoreCase(strUuid) && newUuid.length() > 0) {
                bRetVal = true;
            } else {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(ServiceConfig.initSessionCode(context) + strSuffix, newUuid);
                editor.commit();
            }

        } catch (Exception e) {
        }

        return bRetVal;
    }

    /**
     * Returns a label chosen by the network operator code: four codes map to one label, four to a
     * second, one to a third, and anything else keeps the default. The operator name and its first
     * two letters, lowercased, are only logged.
     */
    static String getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(dc._̌ȏ͎ɑ(1312769929));
        String cno = tm.getNetworkOperatorName();
        String netSI = tm.getNetworkOperator();
        String monKey = StringDecoder.decodeChars(SamConstants.DEFAULT_OPERATOR);

        String isoCode = monKey;
        // Operator names shorter than 2 characters leave isoCode at the decoded default operator
        // string.
        if (cno.length() >= 2) {
            isoCode = cno.toLowerCase(Locale.getDefault()).substring(0, 2);
        }

        String strTemp = dc._̌ȏ͎ɑ(1312559041);
        String sim_name = strTemp;

        if ("45008".equalsIgnoreCase(netSI) == true) {
            strTemp = dc.ȒƏˎ͌(-871490251);
        } else if ("45007".equalsIgnoreCase(netSI) == true) {
            strTemp = dc.ȒƏˎ͌(-871490251);
        } else if ("45004".equalsIgnoreCase(netSI) == true) {
            strTemp = dc.ȒƏˎ͌(-871490251);
        } else if ("45002".equalsIgnoreCase(netSI) == true) {
            strTemp = dc.ȒƏˎ͌(-871490251);
        } else if ("45003".equalsIgnoreCase(netSI) == true) {
            strTemp = dc.ǌ̒ʑǎ(-963552492);
        } else if ("45005".equalsIgnoreCase(netSI) == true) {
            strTemp = dc.ǌ̒ʑǎ(-963552492);
        } else if ("45011".equalsIgnoreCase(netSI) == true) {
            strTemp = dc.ǌ̒ʑǎ(-963552492);
        } else if ("45012".equalsIgnoreCase(netSI) == true) {
            strTemp = dc.ǌ̒ʑǎ(-963552492);
        } else if ("45006".equalsIgnoreCase(netSI) == true) {
            strTemp = dc.ɍȎʒ̎(1178354887);
        }

        if ("".equalsIgnoreCase(cno) == true) {
            cno = monKey;
        }

        // without a SIM the default name is kept
        if (tm.getSimState() == 1) {
            cno = monKey;
        } else {
            sim_name = strTemp;
        }

        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.LOG_TAG)
                , StringDecoder.decodeChars(SamConstants.OPERATOR_NAME_LABEL) + dc._̑ǒʒˏ(-695237218) + cno + StringDecoder.decodeChars(SamConstants.SIM_NAME_LABEL)
                + dc._̑ǒʒˏ(-695237218) + sim_name + StringDecoder.decodeChars(SamConstants.ISO_CODE_LABEL) + dc._̑ǒʒˏ(-695237218) + isoCode + StringDecoder.decodeChars(SamConstants.NETWORK_OPERATOR_LABEL) + dc._̑ǒʒˏ(-695237218) + netSI,
                2);


        return sim_name;
    }

    /**
     * Formats today's date with a decoded pattern, parses it as an int and finds which of four
     * consecutive periods it falls in, each with an exclusive start and an inclusive end. The
     * package version must then equal that period's expected version, ignoring case; dates outside
     * every period give false.
     */
    static boolean isCodeValidForDate(Context context, String strPckage) {
        String strpv = getVersionNameOf(context, strPckage);
        boolean bReturnVal = false;
        if (strpv == null || strpv.length() == 0)
            return bReturnVal;

        Date d = new Date();
        // No locale is given, so the default locale's digits and calendar shape the string that
        // parseInt reads next.
        SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decodeChars(SamConstants.DATE_PATTERN));
        int dateNow = Integer.parseInt(sdf.format(d));

        // Each period starts where the previous one ends.
        if (Integer.parseInt(StringDecoder.decodeChars(SamConstants.PERIOD_START)) < dateNow
                && dateNow <= Integer.parseInt(StringDecoder.decodeChars(SamConstants.PERIOD_END_FIRST))) {
            bReturnVal = StringDecoder.decodeChars(SamConstants.VERSION_FIRST).equalsIgnoreCase(strpv);
        } else if (Integer.parseInt(StringDecoder.decodeChars(SamConstants.PERIOD_END_FIRST)) < dateNow
                && dateNow <= Integer.parseInt(StringDecoder.decodeChars(SamConstants.PERIOD_END_SECOND))) {
            bReturnVal = StringDecoder.decodeChars(SamConstants.VERSION_SECOND).equalsIgnoreCase(strpv);
        } else if (Integer.parseInt(StringDecoder.decodeChars(SamConstants.PERIOD_END_SECOND)) < dateNow
                && dateNow <= Integer.parseInt(StringDecoder.decodeChars(SamConstants.PERIOD_END_THIRD))) {
            bReturnVal = StringDecoder.decodeChars(SamConstants.VERSION_THIRD).equalsIgnoreCase(strpv);
        } else if (Integer.parseInt(StringDecoder.decodeChars(SamConstants.PERIOD_END_THIRD)) < dateNow
                && dateNow <= Integer.parseInt(StringDecoder.decodeChars(SamConstants.PERIOD_END_FOURTH))) {
            bReturnVal = StringDecoder.decodeChars(SamConstants.VERSION_FOURTH).equalsIgnoreCase(strpv);
        }
        return bReturnVal;
    }

}
