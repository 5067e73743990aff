/*
 * Acts as the entry point of a device-side SDK. A process-wide singleton records app, OS and
 * device details into RequestInfo once. Public calls for menu open and close, errors, widget
 * events and start then become numbered requests, run by AuthKeyRequest, ServerRequestTask or
 * PrefsStore. All shared state is static: appContext, the request counter and the libDisabled
 * flag. Once libDisabled is set, sendRequest, executeRequest and sendStartup return at once. The
 * six-argument getInstance must succeed before the one-argument getInstance will return the
 * singleton.
 */
package com.garridex.sam.device;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.xshield.dc;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class Sam {
    /**
     * Minimum gap in milliseconds between two accepted start() calls.
     */
    private static final int throttleMillis = 500;
    private static final char[] widgetOpenMenuMessage = new char[0];
    private static final char[] widgetDisabledMessage = {};
    private static final char[] widgetEnabledMessage = {};
    private static final char[] marketCodeErrorMessage = {};
    private static final char[] portErrorMessage = {};
    private static final char[] appCodeErrorMessage = {};
    private static final char[] appVersionErrorMessage = {};
    private static final char[] spareCharsA = {};
    private static final char[] spareCharsB = {};
    /**
     * Set only by the first six-argument getInstance call that passes validation; later calls
     * reuse it.
     */
    private static Sam instance;
    /**
     * Overwritten by every getInstance call and by the constructor, so it holds the most recently
     * supplied context.
     */
    private static Context appContext;
    private static int defaultValue = 9999;
    /**
     * Shared by all callers; only nextSequenceNumber reads or advances it, under the class lock.
     */
    private static int requestCounter = 0;
    /**
     * Static, so libOff on any instance, including a disabled one, switches off the singleton as
     * well.
     */
    static boolean libDisabled = false;

    static String nextRequestId() {
        return nextSequenceNumber();
    }

    /**
     * Returns null when the library is disabled, so callers of voa must accept a null map.
     */
    private Map<String, String> executeRequest(int serviceMode, String samCode, String samErrorMessage, String menuCode, Handler handler, boolean useThread, String voaUrl, Context context) {
        if (libDisabled) {
            return null;
        }
        return new ServerRequestTask(this, serviceMode, samCode, menuCode, samErrorMessage, handler, voaUrl, context).execute(useThread);
    }

    private void sendRequest(int serviceMode, String samCode, String samErrorMessage, String menuCode, Handler handler, boolean useThread) {
        if (libDisabled) {
            return;
        }

        // The samCode and menuCode arguments are passed to the AuthKeyRequest constructor in the
        // opposite order from this method's parameters.
        new AuthKeyRequest(this, serviceMode, samCode, menuCode, samErrorMessage, handler).execute(useThread);
    }

    /**
     * Checks run in order and the first failure is logged and ends the check: appCode 1–10 chars,
     * appVersion 1–11, marketCode exactly 1, port 1–5 decimal digits. For example, port "8080"
     * passes, "80a" fails the pattern and "123456" fails the length.
     */
    private static boolean validateParams(String appCode, String appVersion, String marketCode, String port) {
        if (appCode != null && !"".equals(appCode) && appCode.length() <= 10) {
            if (appVersion != null && !"".equals(appVersion) && appVersion.length() <= 11) {
                if (marketCode != null && !"".equals(marketCode) && marketCode.length() <= 1) {
                    if (port != null && !"".equals(port) && port.length() <= 5 && Pattern.matches("^[0-9]+$", port)) {
                        return true;
                    }
                    SamLog.logDebug(StringDecoder.decodeChars(SamConstants.ERROR_TAG), StringDecoder.decodeChars(portErrorMessage), 1);
                    return false;
                }
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.ERROR_TAG), StringDecoder.decodeChars(marketCodeErrorMessage), 1);
                return false;
            }
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.ERROR_TAG), StringDecoder.decodeChars(appVersionErrorMessage), 1);
            return false;
        }
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.ERROR_TAG), StringDecoder.decodeChars(appCodeErrorMessage), 1);
        return false;
    }

    /**
     * Calls libOff, so creating this throwaway instance also sets the static disabled flag for all
     * later calls.
     */
    private static Sam createDisabledInstance() {
        Sam instance = new Sam();
        instance.libOff();
        return instance;
    }

    private Sam() {
    }

    /**
     * Any exit from this constructor leaves the object stored as the singleton by the caller,
     * including the early return below.
     */
    private Sam(Context context, String appCode, String appVersion, String marketCode, String port, boolean isTestBed) {
        appContext = context;
        String release = Build.VERSION.RELEASE;
        SamLog.logDebug(dc.ȒƏˎ͌(-871539507), dc.ǌ̒ʑǎ(-963503276) + release, 1);
        SamLog.logDebug(dc.ȒƏˎ͌(-871539507), dc.ʒ͍̒͏(1982018024) + getVersion(), 1);
        SamLog.logDebug(dc.ȒƏˎ͌(-871539507), dc.ʒ͍̒͏(1982017856) + appContext, 1);
        // Returning here leaves RequestInfo unpopulated, and the raised flag turns the request
        // paths into no-ops.
        if (LibStateChecker.isLibDisabled(context)) {
            libDisabled = true;
            return;
        }
        String model = DeviceInfo.getModel();
        SamLog.logDebug(dc.ȒƏˎ͌(-871539507), dc._̑ǒʒˏ(-695408298) + model, 2);
        RequestInfo.setAppCode(appCode);
        RequestInfo.setAppVersion(appVersion);
        RequestInfo.setPort(port);
        RequestInfo.setMarketCode(marketCode);
        RequestInfo.setLibversion("0176");
        RequestInfo.setOsVersion(release);
        RequestInfo.setOsCode("2");
        RequestInfo.setModel(model);
        RequestInfo.setInvokedTime(DeviceInfo.getCurrentTimeString());
        RequestInfo.setTestBed(false);
        if (ServiceConfig.useCache && SamIconApp.isIconApp(context)) {
            // The one-character market code is blanked only when caching is on and the app
            // qualifies as an icon app.
            RequestInfo.setMarketCode("");
        }

        RequestInfo.useNewFlow = DeviceInfo.isBlocked();
        // Must stay after setAppCode and after appContext is assigned, because both getContext()
        // and getAppCode() are read here.
        RequestInfo.setDeviceId(DeviceInfo.getUuidFromLocal(Sam.getContext(), RequestInfo.getAppCode()));
        RequestInfo.setDeviceInfo(Sam.getDeviceId(context));
        RequestInfo.setOperatorCode(DeviceInfo.getOperatorType(Sam.getContext()));
    }

    // Returns the running counter zero-padded to four digits.
    static synchronized String nextSequenceNumber() {
        StringBuilder sb = new StringBuilder(4);
        // Post-increment, so the first id is "0000". For example, 7 gives "0007", 42 gives "0042",
        // 123 gives "0123", and 1234 or more is appended unpadded.
        int counter = requestCounter++;
        if (counter < 1000 && counter >= 100) {
            sb.append("0");
        } else if (counter < 100 && counter >= 10) {
            sb.append("00");
        } else if (counter < 10) {
            sb.append("000");
        }
        sb.append(String.valueOf(counter));
        return sb.toString();
    }

    private void sendStartup() {
        if (libDisabled) {
            return;
        }

        // Mode 1 with execute(false); the same disabled check as sendRequest applies.
        new AuthKeyRequest(this, 1).execute(false);
    }

    static Context getContext() {
        return appContext;
    }

    // Builds a UUID from the hash code of a secure setting value.
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), dc.ȒƏˎ͌(-871501843));
        // The hash is used for both halves, so a given setting value always yields the same UUID
        // string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) androidId.hashCode() << 32) | androidId.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Throws until a six-argument getInstance has succeeded. On success it also replaces the
     * stored context.
     */
    public static synchronized Sam getInstance(Context context) throws Exception {
        if (instance == null) {
            throw new Exception(StringDecoder.decodeChars(SamConstants.NOT_INITIALIZED_MESSAGE));
        }
        appContext = context;
        return instance;
    }

    public static synchronized Sam getInstance(Context context, String appCode, String appVersion, String marketCode, String port, boolean isTestBed) {
        // An earlier disabling returns a new disabled instance each time and never touches the
        // singleton or appContext.
        if (libDisabled) {
            return createDisabledInstance();
        }

        appContext = context;
        ServiceConfig.appCode = appCode;
        DeviceInfo.updateFlagFromPackage(context);
        if (DeviceInfo.getLogLevel() != 0) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.ERROR_TAG), StringDecoder.decodeChars(SamConstants.VERSION_PREFIX) + Integer.toString(DeviceInfo.getLogLevel()), 2);
        }

        if (!validateParams(appCode, appVersion, marketCode, port)) {
            return createDisabledInstance();
        } else {
            // Later valid calls return the existing instance without applying their new parameters
            // to RequestInfo, though appContext and ServiceConfig.appCode are still updated above.
            if (instance == null) {
                instance = new Sam(context, appCode, appVersion, marketCode, port, isTestBed);
            }

            return instance;
        }
    }

    public static String getOsversion(Context context) {
        // Ignores the context and returns the OS release recorded by the constructor.
        return RequestInfo.getOsVersion();
    }

    public static String getUUID(Context context) {
        return DeviceInfo.getUUID(context);
    }

    public String getSamId() {
        String samIdA = StringDecoder.decodeWithKeyB(SamConstants.SAM_ID_KEY_A);
        String samIdB = StringDecoder.decodeWithKeyB(SamConstants.SAM_ID_KEY_B);
        String currentAppCode = ServiceConfig.appCode;
        // A UUID is returned only when the current app code matches one of the two decoded ids,
        // ignoring case. Otherwise the result is null.
        if (samIdA.equalsIgnoreCase(currentAppCode) || samIdB.equalsIgnoreCase(currentAppCode)) {
            return DeviceInfo.getOrCreateUuid(Sam.getContext(), currentAppCode);
        }
        return null;
    }

    public void openMenu(String samCode) {
        sendRequest(20, samCode, null, null, null, false);
    }

    public void openMenu(String samCode, Handler handler) {
        // Across these overloads the useThread flag passed on is true only when a handler is
        // supplied.
        sendRequest(20, samCode, null, null, handler, handler != null);
    }

    public void error(String message) {
        sendRequest(80, "", message, null, null, false);
    }

    public void error(String message, Handler handler) {
        sendRequest(80, "", message, null, handler, handler != null);
    }

    public void samError(Handler handler) {
        sendRequest(80, "", null, null, handler, handler != null);
    }

    public void closeMenu(String samCode) {
        sendRequest(21, samCode, null, null, null, false);
    }

    public void closeMenu(String samCode, Handler handler) {
        sendRequest(21, samCode, null, null, handler, handler != null);
    }

    public void end() {
        sendRequest(30, "", null, null, null, false);
        // Only this handler-less overload clears the token and pending sets. end(Handler) leaves
        // them as they are.
        ServiceConfig.tokenSet = null;
        ServiceConfig.pendingSet = null;
    }

    public void end(Handler handler) {
        sendRequest(30, "", null, null, handler, handler != null);
    }

    public void isPreloadWidget() {
        ServiceConfig.preloadWidget = true;
    }

    public void libOff() {
        libDisabled = true;
    }

    public void samFirstStart(Handler handler) {
        // Set before sendRequest so that the flag is already in place when the request object is
        // built.
        RequestInfo.useNewFlow = true;
        sendRequest(10, "", null, null, handler, handler != null);
    }

    public void samNormalStart(Handler handler) {
        sendRequest(10, "", null, null, handler, handler != null);
    }

    public void widgetDisabled(String widgetCode) {
        // An invalid widget code is only logged. The method carries on with the same code.
        if (widgetCode == null || widgetCode.length() > 3) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.ERROR_TAG), StringDecoder.decodeChars(widgetDisabledMessage), 1);
        }

        PrefsStore.buildAndSend(23, "", widgetCode, "", 3);
        String widgetState = PrefsStore.loadPref(dc.ȒƏˎ͌(-871542179) + widgetCode);
        // Mode 22 is queued only when no state has been stored under this widget's key.
        if (widgetState == null) {
            PrefsStore.buildAndSend(22, "", widgetCode, "", 3);
        }

        if (!PrefsStore.hasSuccessCode(Sam.getContext())) {
            PrefsStore.buildAndSend(10, "", "", "", 3);
        }

        // Unlike widgetEnabled, this always ends with a startup request.
        sendStartup();
    }

    public void widgetEnabled(String widgetCode) {
        boolean shouldStartup = false;
        if (widgetCode == null || widgetCode.length() > 3) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.ERROR_TAG), StringDecoder.decodeChars(widgetEnabledMessage), 1);
        }

        String widgetState = PrefsStore.loadPref(dc.ȒƏˎ͌(-871542179) + widgetCode);
        // The stored state is compared, ignoring case, with the same dc string that prefixes its
        // key. Any other value, including null, counts as not yet recorded.
        if (!dc.ȒƏˎ͌(-871542179).equalsIgnoreCase(widgetState)) {
            PrefsStore.buildAndSend(22, "", widgetCode, "", 3);
            // Saved under a different dc prefix than the key read above, with an empty value.
            PrefsStore.savePref(dc.ʎ̏͌ʓ(-448505614) + widgetCode, "");
            shouldStartup = true;
        }

        if (!PrefsStore.hasSuccessCode(Sam.getContext())) {
            PrefsStore.buildAndSend(10, "", "", "", 3);
            shouldStartup = true;
        }

        // Startup is sent only if the widget state was new or no success code was found.
        if (shouldStartup) {
            sendStartup();
        }
    }

    public void widgetOpenMenu(String widgetCode, String samCode) {
        if (widgetCode == null || widgetCode.length() > 3 || samCode == null || samCode.length() > 3) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.ERROR_TAG), StringDecoder.decodeChars(widgetOpenMenuMessage), 1);
        }

        // Mode 20 is queued first, before the widget state and success checks.
        PrefsStore.buildAndSend(20, samCode, widgetCode, "", 3);
        String widgetState = PrefsStore.loadPref(dc.ȒƏˎ͌(-871542179) + widgetCode);
        if (!dc.ȒƏˎ͌(-871542179).equalsIgnoreCase(widgetState)) {
            PrefsStore.buildAndSend(22, "", widgetCode, "", 3);
            PrefsStore.savePref(dc.ʎ̏͌ʓ(-448505614) + widgetCode, "");
        }

        if (!PrefsStore.hasSuccessCode(Sam.getContext())) {
            PrefsStore.buildAndSend(10, "", "", "", 3);
        }

        sendStartup();
    }

    // Ignores a repeated start that comes within throttleMillis of the previous one.
    public synchronized void start() {
        long currentTimestamp = System.currentTimeMillis();
        long lastTimestamp = ServiceConfig.lastTimestamp;
        long timeSinceLastStart = currentTimestamp - lastTimestamp;

        // A stored timestamp of zero means no earlier start, so the first call always proceeds.
        // For example, last = 1000 and now = 1300 gives 300, which is ignored; now = 1600 gives
        // 600, which proceeds. A gap of zero or less is not throttled.
        if (lastTimestamp != 0L && timeSinceLastStart < throttleMillis && timeSinceLastStart > 0L) {
            return;
        }

        ServiceConfig.lastTimestamp = currentTimestamp;
        // PrefsStore is called directly, so this step does not check libDisabled; only sendStartup
        // does.
        PrefsStore.buildAndSend(10, "", "", "", 3);
        sendStartup();
    }

    public void init() {
        start();
    }

    public String getVersion() {
        return "0176";
    }

    public Map<String, String> voa(Handler handler, String url, Context context) {
        // Mode 99. The map from ServerRequestTask is returned to the caller, or null when the
        // library is disabled.
        return executeRequest(99, "", null, null, handler, handler != null, url, context);
    }
}
