/*
 * Holds one request's fields and serializes them into a fixed-width text record. Device, OS, app
 * and library fields, invokedTime and errMsg are static and shared by every instance; service
 * code, menu id, current time, sequence number, widget id and extra belong to each instance.
 * buildMessage pads each field to its width in a fixed order, appends the menu id only for two
 * service codes, and prefixes the total length as three digits.
 */
package com.garridex.sam.device;

import com.xshield.dc;

class RequestInfo {

    private static boolean testBed = false;

    /**
     * Recomputed on every buildMessage call; it covers the body plus the three-digit prefix.
     */
    private int length = 0;

    private static String osCode ; // OSCode(1)
    private static String osVersion ; // OSVersion(10)
    private static String model;    // Model(10)
    private static String marketCode ; // MarketCode(1)
    private static String operatorCode ; // OperatorCode(1)

    private static String deviceId;
    private static String auxValue;
    private static String appCode; // AppCode(10)
    private static String appVersion; // AppVersion(11)
    private static String libVersion;

    private static String invokedTime; // InvokedTime(17)
    private static String errMsg;
    private static String port;

    private String serviceCode = null;
    private String menuId = null;
    private String currentTime = null;
    private String seqnumber = null;
    private String widgetId = null;
    private String extra = null;

    /**
     * PrefsStore.buildAndSend reads this flag to decide whether type 10 is sent with the shared
     * key code or with "10".
     */
    protected static boolean useNewFlow = true;

    static void setDeviceId(String imei) {
        deviceId = imei;
    }

    static void setDeviceInfo(String value) {
        auxValue = value;
    }

    static String getAppCode()
    {
        return appCode;
    }

    static String getAppVersion()
    {
        return appVersion;
    }

    static boolean getIsTestBed()
    {
        return testBed;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    static String getPort()
    {
        return port;
    }

    static void setAppCode(String code)
    {
        appCode = code;
    }

    static void setAppVersion(String ver)
    {
        appVersion = ver;
    }

    static void setInvokedTime(String time)
    {
        invokedTime = time;
    }

    static void setLibversion(String version)
    {
        libVersion = version;
    }

    static void setMarketCode(String cd)
    {
        marketCode = cd;
    }

    static void setModel(String model)
    {
        RequestInfo.model = model;
    }

    static void setOperatorCode(String cd)
    {
        operatorCode = cd;
    }

    static void setOsCode(String s)
    {
        RequestInfo.osCode = s;
    }

    static void setOsVersion(String s)
    {
        RequestInfo.osVersion = s;
    }

    static void setPort(String port)
    {
        RequestInfo.port = port;
    }

    static void setTestBed(boolean bTestBed)
    {
        RequestInfo.testBed = bTestBed;
    }

    String getExtra() {
        return extra;
    }

    String buildMessage() throws IllegalArgumentException {

        // If padRight returns exactly the given width, the body is 143 characters, or 146 with
        // menu id, so the whole record is 146 or 149 and fits this capacity.
        StringBuilder message = new StringBuilder(200);

//     size： 2
        message.append(DeviceInfo.padRight(dc._̑ǒʒˏ(-695417250), 2));

//     device id, size： 36
        message.append(DeviceInfo.padRight(deviceId, 36));

//     app code, size： 10
        message.append(DeviceInfo.padRight(appCode, 10));

//     app version, size： 11
        message.append(DeviceInfo.padRight(appVersion, 11));

//     service code, size： 2
        message.append(DeviceInfo.padRight(serviceCode, 2));

//     invoked time, size： 17
        message.append(DeviceInfo.padRight(invokedTime, 17));

//     current time, size： 17
        message.append(DeviceInfo.padRight(currentTime, 17));

//     library version, size： 4
        message.append(DeviceInfo.padRight(libVersion, 4));

//     sequence number, size： 4
        message.append(DeviceInfo.padRight(seqnumber, 4));

//     widget id, size： 3
        message.append(DeviceInfo.padRight(widgetId, 3));

//     extra, size： 1
        message.append(DeviceInfo.padRight(extra, 1));

//     reserved, size： 13
        message.append(DeviceInfo.padRight("", 13));

        // OSCode(1)
        message.append(DeviceInfo.padRight(osCode, 1));

        // OSVersion(10)
        message.append(DeviceInfo.padRight(osVersion, 10));

        // Model(10)
        message.append(DeviceInfo.padRight(model, 10));

        // MarketCode(1)
        message.append(DeviceInfo.padRight(marketCode, 1));

        // OperatorCode(1)
        message.append(DeviceInfo.padRight(operatorCode, 1));

//     menu id, size： 3, only for some service codes
        if (dc.ǌ̒ʑǎ(-963507628).equals(serviceCode)
                || dc._̑ǒʒˏ(-695417314).equals(serviceCode)
        ) {
            // The menu id goes last, so records for other service codes are three characters
            // shorter.
            message.append(DeviceInfo.padRight(menuId, 3));
        }

        // total length includes the three-digit length prefix
        length = message.length() + 3;

        // With a 146-character total, zeroPad(146, 3) gives the "146" prefix in front of the body.
        return DeviceInfo.zeroPad(length,3) + message.toString();
    }

    String getCurrentTime() {
        return currentTime;
    }

    String getMenuId() {
        return menuId;
    }

    String getServiceCode() {
        return this.serviceCode;
    }

    String getWidgetId() {
        return widgetId;
    }

    /**
     * A null or empty service code, as left by an unlisted service type, reports false.
     */
    boolean isSet() {
        return this.serviceCode != null && this.serviceCode.length() > 0;
    }

    void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Although this is an instance method, it writes the static errMsg, so the last call applies
     * to all instances.
     */
    void setErrMsg(String errMsg) {
        RequestInfo.errMsg = errMsg;
    }

    void setExtra(String extra) {
        this.extra = extra;
    }

    void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    void setSeqnumber(String sequenceNumber) {
        this.seqnumber = sequenceNumber;
    }

    void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

}
