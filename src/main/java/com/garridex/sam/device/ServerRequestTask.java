/*
 * Sends one request message to a configured server over a plain TCP socket and turns the reply
 * into a result map. A task starts either from a pending token in TokenCache (type 1) or from menu
 * and error details packed into a RequestInfo. execute runs call on its own thread and waits for
 * it. call may skip a repeated message; otherwise requestServer writes the message, reads the
 * reply, and passes it to processResponse, which logs it, may store auth fields in resultMap and
 * forwards it to the Handler. applyResult then records preferences by result code and may chain
 * further sends, sharing state through instance fields and the static TokenCache, PrefsStore and
 * ServiceConfig.lastMessage.
 */
package com.garridex.sam.device;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xshield.dc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * call returns the same resultMap instance on every run and nothing clears it, so entries put by
 * earlier processed replies stay in the map across chained sends.
 */
public class ServerRequestTask implements Callable<Map<String, String>> {
    /**
     * Decoded with StringDecoder.decodeCharsB and used as the connect host whenever
     * RequestInfo.getIsTestBed() is false.
     */
    public static final char[] charHOST = {};
    /**
     * Used instead of charHOST as the connect host when RequestInfo.getIsTestBed() is true.
     */
    private static final char[] testBedHost = {};
    private static final char[] errorPrefix = {};
    private static final char[] logPrefix = {};
    private static final char[] connectLogTag = {};
    private static final char[] requestPrefix = {};
    private static final char[] executeErrorLabel = {};
    private static final char[] unknownHostLabel = {};
    private static final char[] connectingLabel = {};
    private static final char[] notConnectedLabel = {};
    private static final char[] notConnectedValue = {};
    private static final char[] tokenLabel = {};
    private static final char[] authLabel = {};
    private static final char[] dataLabel = {};
    private static final char[] callStartLabel = {};
    private static final char[] nullSettingsLabel = {};
    private static final char[] blockedLabel = {};
    private static final char[] errorCodeKey = {};
    /**
     * Decoded to the JSON key under which call and handleResponse look for the server result code.
     */
    private static final char[] resultCodeKey = {'\u00b4', '\u00b2'};
    private static final char[] messageKey = {};
    private static final char[] sendFailLabel = {};
    private static final char[] setupLabel = {};
    private static final char[] resolvedLabel = {};
    private static final char[] startLabel = {};
    private static final char[] sendMsgLabel = {};
    private static final char[] bodyLabel = {};
    /**
     * Of these codes, only ERROR_CODE_SAE005 is used here: call stores it in resultMap when an
     * exception escapes its main block.
     */
    public static String ERROR_CODE_SAE001 = "";
    public static String ERROR_CODE_SAE004 = "";
    public static String ERROR_CODE_SAE005 = "";
    public static String ERROR_CODE_SAE006 = "";
    private Sam sam = null;
    /**
     * Filled by the service constructor; call returns null at once when this reports not set and
     * no other message is queued.
     */
    private RequestInfo settings = new RequestInfo();
    private RequestInfo pendingSettings = null;
    private String sessionId;
    /**
     * Holds the six characters read from a processed reply of the matching code type; stays empty
     * until such a reply arrives.
     */
    private String sAuthKey = "";

    private Context context;
    private Handler handler = null;

    private String lastResult = "";
    /**
     * Socket send and receive buffer sizes, in bytes.
     */
    private final int bufferSize = 400;
    /**
     * Connect timeout of 4000 ms; soTimeout gives each read up to 30000 ms before it fails with an
     * IOException.
     */
    private final int connectTimeout = 4000;
    private final int soTimeout = 30000;
    private Map<String, String> resultMap = new HashMap<>();
    /**
     * A raw message that takes priority over the settings when sending; requestServer clears it as
     * it is consumed, so each one is sent once.
     */
    private String requestMessage = null;
    /**
     * Snapshot of the service-99 message, used only by the duplicate check in call; stays null for
     * other service codes.
     */
    private String builtMessage = null;
    /**
     * When true, the next requestServer call sends nothing and returns null, then resets the flag.
     */
    private boolean skipRequest = false;

    /**
     * For type 1 the next pending token is taken: if TokenCache already holds it, the task is
     * marked to skip sending; otherwise it becomes the request message, is recorded as seen and is
     * dropped from the pending list. Other types leave every message unset.
     */
    protected ServerRequestTask(Sam samClient, int type) {
        this.sam = samClient;
        this.handler = null;
        if (type == 1) {
            String token = TokenCache.getNextPending();
            if (TokenCache.containsToken(token)) {
                this.skipRequest = true;
            } else {
                this.requestMessage = token;
                TokenCache.addToken(token);
                TokenCache.removePending(token);
            }
        }
    }

    /**
     * Only serviceCode 99 builds the message here with a fresh sequence number; for other codes
     * builtMessage stays null, so the duplicate check never blocks and requestServer builds the
     * message from settings at send time.
     */
    protected ServerRequestTask(Sam samClient, int serviceCode, String menuId, String widgetId,
                                String errorMsg, Handler resultHandler, String sessionId, Context context) {
        this.sessionId = sessionId;
        this.context = context;
        this.sam = samClient;
        this.handler = resultHandler;
        this.settings.setMenuId(menuId);
        this.settings.setErrMsg(errorMsg);
        this.settings.setCurrentTime(DeviceInfo.getCurrentTimeString());

        if (99 == serviceCode) {
            this.settings.setServiceCode("99");
            this.settings.setSeqnumber(Sam.nextSequenceNumber());
            this.builtMessage = this.settings.buildMessage();
        }
    }

    /**
     * A null reply or one shorter than 123 characters is only logged and yields null. Longer
     * replies are parsed at fixed character positions, forwarded to the Handler, and reduced to
     * the compact code that requestServer stores under its result key.
     */
    private String processResponse(String response) {
        String resultCData = null;

        if (response == null) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                    StringDecoder.decodeChars(connectLogTag), 2);
        } else if (response.length() < 123) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                    StringDecoder.decodeChars(errorPrefix) + response, 2);
        } else {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                    StringDecoder.decodeChars(logPrefix) + response.length() +
                            dc.ɍȎʒ̎(1178537391) + StringDecoder.decodeChars(bodyLabel) + response +
                            dc.ʒ͍̒͏(1982019952), 1);

            // Characters 62 and 63 hold a two-character code type, compared without regard to
            // case.
            String codeType = response.substring(62, 64);

            if (dc.ǌ̒ʑǎ(-963502612).equalsIgnoreCase(codeType)) {
                // The auth key itself is not written to the log
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                        "\u2705  *************CERTKEY************* : \uc778\uc99d\ud0a4 = ******" +
                                dc.ʒ͍̒͏(1982019952), 1);

                // The auth key sits at characters 146 to 151 and a second six-character field at
                // 152 to 157, so this branch needs at least 158 characters; a shorter reply throws
                // StringIndexOutOfBoundsException, which requestServer's catch turns into a null
                // result.
                sAuthKey = response.substring(146, 152);
                resultMap.put(dc.ʎ̏͌ʓ(-448504382), sAuthKey);
                resultMap.put(dc.ʎ̏͌ʓ(-448504438), response.substring(152, 158));

                // Joins app code, session id, app version, OS version, the auth key and the device
                // UUID with separators into a single value for resultMap.
                String certData = dc._̑ǒʒˏ(-695413378) + RequestInfo.getAppCode() +
                        dc.ɍȎʒ̎(1178535647) + sessionId + dc._̌ȏ͎ɑ(1312771481) +
                        RequestInfo.getAppVersion() + dc._̌ȏ͎ɑ(1312771441) +
                        RequestInfo.getOsVersion() + dc.Ȕ̓ɔ͔(-944015061) +
                        sAuthKey + dc._̌ȏ͎ɑ(1312771809) + Sam.getUUID(context);

                resultMap.put(dc._̌ȏ͎ɑ(1312771745), certData);
            }

            String compactCode = DeviceInfo.extractServiceCode(response);
            String logEntry = StringDecoder.decodeChars(logPrefix) + response.length() +
                    dc.ɍȎʒ̎(1178537391) + StringDecoder.decodeChars(bodyLabel) + response + dc.ʒ͍̒͏(1982019952);

            // The Bundle carries the log text, the raw reply and the compact code; without a
            // Handler the Message is built but never sent.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(dc.ʎ̏͌ʓ(-448505366), logEntry);
            bundle.putString(dc._̌ȏ͎ɑ(1312770161), response);
            bundle.putString("", compactCode);
            msg.setData(bundle);

            if (handler != null) {
                handler.sendMessage(msg);
            }
            resultCData = compactCode;
        }
        return resultCData;
    }

    /**
     * Returns null rather than throwing when the key is missing or the JSON object itself is null,
     * because every exception is swallowed.
     */
    private String getJsonString(JSONObject json, String key) {
        String value = null;
        try {
            value = json.getString(key);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Used only by applyResult for chained sends: it sends the current requestMessage and applies
     * its result, so the chain recurses until no token is left.
     */
    private void handleResponse() {
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                StringDecoder.decodeChars(startLabel), 2);
        JSONObject json = requestServer();
        String resultCode = getJsonString(json, StringDecoder.decodeChars(resultCodeKey));
        String message = getJsonString(json, StringDecoder.decodeChars(messageKey));
        String errorCode = getJsonString(json, StringDecoder.decodeChars(errorCodeKey));
        applyResult(resultCode, message, errorCode);
    }

    /**
     * A null result code, which also covers a failed or skipped request, ends processing. The code
     * is parsed before the success comparison, so a non-numeric value throws NumberFormatException
     * up to call, which then stores ERROR_CODE_SAE005.
     */
    private void applyResult(String resultCode, String message, String errorCode) {
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                StringDecoder.decodeChars(setupLabel), 2);

        if (resultCode == null) {
            return;
        }

        int code = Integer.parseInt(resultCode);
        String successCode = dc.ʒ͍̒͏(1982021424);
        String codePrefixKey = dc.ȒƏˎ͌(-871542179);

        // Success switches RequestInfo.useNewFlow on; code 22 stores a marker keyed by the error
        // code, and code 23 blanks two keys for that error code.
        if (successCode.equalsIgnoreCase(resultCode)) {
            RequestInfo.useNewFlow = true;
            PrefsStore.savePref(successCode, "" + successCode);
        } else if (code == 22) {
            PrefsStore.savePref(codePrefixKey + errorCode, "" + codePrefixKey);
        } else if (code == 23) {
            PrefsStore.savePref(dc.ʎ̏͌ʓ(-448505614) + errorCode, "");
            PrefsStore.savePref(codePrefixKey + errorCode, "");
        }

        // Code 10 writes no preference but, like success, 22 and 23, still looks for a stored
        // token to send next.
        boolean shouldContinue = successCode.equals(resultCode) || code == 22 || code == 23 || code == 10;

        if (shouldContinue) {
            // A token found under the error code is sent at once and this call returns, so the
            // pending queue is not read in that step.
            String token = PrefsStore.getFirstPref(errorCode);
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                    StringDecoder.decodeChars(resolvedLabel) + token, 2);

            if (token != null) {
                this.requestMessage = token;
                handleResponse();
                return;
            }
        }

        // Otherwise the next pending token is taken off TokenCache and sent; each chained send
        // adds one level of recursion.
        String next = TokenCache.getNextPending();
        if (next != null) {
            this.requestMessage = next;
            TokenCache.removePending(next);
            handleResponse();
        }
    }

    /**
     * Message order: requestMessage first, then pendingSettings, else the settings; consumed
     * values are cleared so a later chained call does not resend them.
     */
    private JSONObject requestServer() {
        JSONObject json = new JSONObject();
        BufferedReader reader = null;
        PrintWriter writer = null;
        Socket socket = null;

        String codeA = dc._̑ǒʒˏ(-695237218);
        String response;

        try {
            // Message preparation
            String message;
            if (requestMessage != null) {
                message = requestMessage;
                requestMessage = null;
            } else if (pendingSettings == null) {
                message = settings.buildMessage();
            } else {
                message = pendingSettings.buildMessage();
                pendingSettings = null;
            }

            // The message chosen above is dropped, and the null return makes applyResult stop the
            // chain.
            if (skipRequest) {
                skipRequest = false;
                return null;
            }

            // Connection
            int port = Integer.parseInt(RequestInfo.getPort());
            String host = RequestInfo.getIsTestBed() ?
                    StringDecoder.decodeCharsB(testBedHost) : StringDecoder.decodeCharsB(charHOST);

            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                    StringDecoder.decodeChars(connectingLabel) + codeA + host, 2);

            socket = new Socket();

            // connect fails after 4000 ms; the read timeout is set only once the connection
            // exists.
            socket.connect(new InetSocketAddress(host, port), connectTimeout);
            socket.setSoTimeout(soTimeout);
            socket.setSendBufferSize(bufferSize);
            socket.setReceiveBufferSize(bufferSize);
            // Linger on with zero seconds makes close reset the connection at once, discarding any
            // unsent data.
            socket.setSoLinger(true, 0);
            socket.setKeepAlive(true);

            // After a successful connect this holds; the other branch returns the not-connected
            // value without reading.
            if (socket.isConnected()) {
                char[] outputBuffer = new char[message.length()];
                message.getChars(0, message.length(), outputBuffer, 0);

                for (int b = 0; b < outputBuffer.length; b++) {
                    char ch = outputBuffer[b];
                }

                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                        "" + StringDecoder.decodeChars(SamConstants.outgoingLabel) + " " +
                                StringDecoder.decodeChars(sendMsgLabel) + message +
                                "</string>", 1);
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                        "[] msg Size: " + message.length(), 2);

                BufferedWriter bufferedWriter = new BufferedWriter(
                        new OutputStreamWriter(socket.getOutputStream()));
                // Autoflush in PrintWriter does not apply to write, which is why flush follows.
                writer = new PrintWriter(bufferedWriter, true);
                writer.write(outputBuffer);
                writer.flush();

                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                        StringDecoder.decodeChars(SamConstants.sentLabel) + codeA + message, 2);

                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                StringBuilder responseBuilder = new StringBuilder();
                // Reads until the server closes the stream or a read times out; readLine strips
                // line breaks, so the offsets in processResponse count characters without any
                // newlines.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) break;
                    responseBuilder.append(line);
                }

                reader.close();
                response = responseBuilder.toString();
                // The stored value is the compact code, or null when processResponse rejected the
                // reply.
                json.put(dc.ȒƏˎ͌(-871540363), processResponse(response));
            } else {
                SamLog.logError(StringDecoder.decodeChars(SamConstants.logTag),
                        StringDecoder.decodeChars(notConnectedLabel) + host, 2);
                json.put(dc.ȒƏˎ͌(-871540363),
                        StringDecoder.decodeChars(notConnectedValue));
                return json;
            }

        } catch (UnknownHostException e) {
            codeA = e.toString();
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                    StringDecoder.decodeChars(unknownHostLabel) + codeA, 2);
            json = null;
        } catch (IOException e) {
            codeA = e.toString();
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                    "2[] IOException : " + codeA, 2);
            json = null;
        } catch (Exception e) {
            codeA = e.toString();
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                    "3[] Exception : " + codeA, 1);
            json = null;
        } finally {
            // A failure while closing also discards the result.
            try {
                if (reader != null) reader.close();
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
                if (socket != null) socket.close();
            } catch (Exception ex) {
                json = null;
            }
        }

        String widgetId = DeviceInfo.extractWidgetId("");
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                StringDecoder.decodeChars(tokenLabel) + widgetId, 2);
        // The widget id is added only when non-empty.
        if (widgetId != null && widgetId.length() > 0) {
            try {
                json.put("", widgetId);
            } catch (JSONException je) {
                json = null;
            }
        }

        String errorCode = DeviceInfo.extractCodeB("");
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                StringDecoder.decodeChars(authLabel) + errorCode, 2);
        // A value of three spaces counts as no error code and is not added.
        if (errorCode != null && !"   ".equalsIgnoreCase(errorCode)) {
            try {
                json.put(StringDecoder.decodeChars(errorCodeKey), errorCode);
            } catch (JSONException je) {
                return null;
            }
        }
        return json;
    }

    /**
     * Blocks a send only when builtMessage starts with one of four two-character prefixes and
     * equals ServiceConfig.lastMessage exactly; for example a repeated message starting with 00 is
     * skipped, while one starting with 99 is always sent.
     */
    private boolean isBlockCondition() {
        if (builtMessage == null || builtMessage.length() < 2) {
            return false;
        }
        String codePrefix = builtMessage.substring(0, 2);
        boolean isMatch = codePrefix.equals("00") || codePrefix.equals("10") ||
                codePrefix.equals("22") || codePrefix.equals(dc.ʎ̏͌ʓ(-448505614));
        return isMatch && builtMessage.equals(ServiceConfig.lastMessage);
    }

    private boolean isBlockConditionIgnoringCase() {
        if (builtMessage == null) {
            return false;
        }
        boolean isMatch = builtMessage.startsWith("00") || builtMessage.startsWith("10") ||
                builtMessage.startsWith("22") || builtMessage.startsWith(dc.ʎ̏͌ʓ(-448505614));
        return isMatch && ServiceConfig.lastMessage.equalsIgnoreCase(builtMessage);
    }

    @Override
    public Map<String, String> call() {
        String resultCode;
        String errorCode;
        String message;

        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                StringDecoder.decodeChars(callStartLabel), 2);

        try {
            if (pendingSettings == null && requestMessage == null && !settings.isSet()) {
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                        StringDecoder.decodeChars(nullSettingsLabel), 2);
                return null;
            }

            JSONObject json = null;
            resultCode = null;
            message = null;
            errorCode = null;

            if (isBlockCondition()) {
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                        StringDecoder.decodeChars(blockedLabel), 2);
            } else {
                // The message is recorded before sending, so a later task with the same message is
                // blocked even if this send fails.
                ServiceConfig.lastMessage = this.builtMessage;
                json = requestServer();
                resultCode = getJsonString(json, StringDecoder.decodeChars(resultCodeKey));
                message = getJsonString(json, StringDecoder.decodeChars(messageKey));
                errorCode = getJsonString(json, StringDecoder.decodeChars(errorCodeKey));
            }

            // what 9999 tags this Message as carrying only the result code in obj; a failure to
            // send it is logged and ignored.
            if (handler != null && resultCode != null) {
                try {
                    Message msg = new Message();
                    msg.what = 9999;
                    msg.obj = resultCode;
                    handler.sendMessage(msg);
                } catch (Throwable e) {
                    SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                            StringDecoder.decodeChars(sendFailLabel), 2);
                }
            }

            // Runs also after a blocked send; the null result code then makes applyResult return
            // at once.
            applyResult(resultCode, message, errorCode);

        } catch (Exception e) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                    dc.ȒƏˎ͌(-871540563), 2);
            resultMap.put(dc._̌ȏ͎ɑ(1312793001), ERROR_CODE_SAE005);
        } catch (Throwable th) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                    dc.ʒ͍̒͏(1982018672), 1, th);
            resultMap.put(dc._̌ȏ͎ɑ(1312793001), ERROR_CODE_SAE005);
        }

        return resultMap;
    }

    /**
     * Submits this task to a new single-thread executor and blocks the caller until call finishes.
     * Returns null if submission fails or if waiting on the future throws, for example when the
     * waiting thread is interrupted.
     */
    protected Map<String, String> execute(boolean parallel) {
        ExecutorService executor = null;
        Map<String, String> result = null;
        Future<Map<String, String>> future;
        boolean isDone;

        try {
            executor = Executors.newSingleThreadExecutor();
            future = executor.submit(this);
            isDone = future.isDone();
        } catch (Throwable e) {
            try {
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.logTag),
                        StringDecoder.decodeChars(executeErrorLabel), 2, e);
            } finally {
                if (executor != null) {
                    try {
                        executor.shutdown();
                    } catch (Throwable ex) {
                    }
                }
            }
            return result;
        }

        Map<String, String> taskResult = null;
        try {
            taskResult = future.get();
        } catch (Throwable th) {
            taskResult = null;
        }

        try {
            // Shutdown runs only after the result is in, so the worker thread ends once call has
            // returned.
            executor.shutdown();
            result = taskResult;
        } catch (Throwable th) {
        }

        return result;
    }

    /**
     * Returns the key taken from the last reply of the matching code type, or the value last set
     * by setSAuthKey.
     */
    public String getSAuthKey() {
        return sAuthKey;
    }

    public void setSAuthKey(String key) {
        sAuthKey = key;
    }
}
