/*
 * Sends one device request to a server over a plain TCP socket and hands the reply back to the
 * caller. A constructor decides what will be sent: either a queued token from TokenCache or a
 * RequestInfo message whose service code follows the request type. execute then runs the object on
 * a single-thread executor, optionally waiting briefly for it. run checks connectivity and
 * repeated messages and calls sendRequest, which writes the message, reads until the server closes
 * the stream and packs the result into a JSONObject. dispatchResult then stores preferences and
 * keeps calling requestAuthKey while stored or pending tokens remain, with results reaching the
 * app through the optional Handler and the authKey field.
 */
package com.garridex.sam.device;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that execute can hand the instance to an executor. Its per-request state
 * (pendingKey, pendingRequest, noKey) is consumed by sendRequest, and the follow-up sends that
 * dispatchResult chains reuse this same instance on the same thread.
 */
class AuthKeyRequest implements Runnable {

    /**
     * These label and name arrays become strings only where they are used: through
     * StringDecoder.decodeChars, or decodeCharsB for the two server hosts. sendRequest has a local
     * variable also called serverHost, so it qualifies this field as AuthKeyRequest.serverHost.
     */
    public static final char[] serverHost = {};
    private static final char[] testServerHost = {};
    private static final char[] lengthLogLabel = {};
    private static final char[] logTag = {};
    private static final char[] spareLabel = {};
    private static final char[] extraLabel = {};
    private static final char[] execFailLabel = {};
    private static final char[] unknownHostLabel = {};
    private static final char[] hostLabel = {};
    private static final char[] notConnectedLabel = {};
    private static final char[] notConnectedValue = {};
    private static final char[] emptyResponseLabel = {};
    private static final char[] sessionLabel = {};
    private static final char[] noNetworkLabel = {};
    private static final char[] runStartLabel = {};
    private static final char[] noKeyLabel = {};
    private static final char[] blockedLabel = {};
    private static final char[] authKeyName = {};
    private static final char[] resultCodeName = {'\u00b4', '\u00b2'};
    private static final char[] payloadName = {};
    private static final char[] runErrorLabel = {};
    private static final char[] dispatchLabel = {};
    private static final char[] keyFoundLabel = {};
    private static final char[] startLabel = {};
    private static final char[] responseLabel = {};
    private static final char[] certLabel = {};
    private Sam sam = null;
    /**
     * Never null. It is the last message source sendRequest falls back to when neither pendingKey
     * nor pendingRequest is set.
     */
    private RequestInfo request = new RequestInfo();
    /**
     * Second in sendRequest's priority order, and set back to null as soon as its message is
     * built.
     */
    private RequestInfo pendingRequest = null;
    /**
     * Holds a six-character key cut from characters 146 to 151 of a reply whose marker matches. It
     * stays empty otherwise, and setAuthKey can replace it.
     */
    private String authKey = "";
    /**
     * Socket send and receive buffer sizes. The two timeouts are milliseconds, so connecting waits
     * at most 4 s and each blocking read at most 30 s before an exception ends the request.
     */
    private final int bufferSize = 400;
    private final int connectTimeout = 4000;
    private final int readTimeout = 30000;
    private Handler handler = null;
    /**
     * A raw message from TokenCache or preferences that is sent as is and wins over both
     * RequestInfo sources. sendRequest nulls it before connecting, so it goes out at most once.
     */
    private String pendingKey = null;
    /**
     * Only set for types 20, 22 and 23. run compares it with ServiceConfig.lastMessage to skip an
     * identical resend.
     */
    private String builtMessage = null;
    /**
     * A one-shot flag: the next sendRequest returns null without opening a socket and clears it.
     */
    private boolean noKey = false;

    /**
     * Type 1 builds a token-replay request. Any other type leaves only the default RequestInfo,
     * with no pending key.
     */
    protected AuthKeyRequest(Sam sam, int type) {
        this.pendingKey = null;
        this.builtMessage = null;
        this.noKey = false;
        this.sam = sam;
        this.handler = null;

        if(type == 1) {
            // If the next pending token is already in the token set, it is not sent again.
            // Otherwise it is registered and removed from the pending queue before any network
            // call, so a failed send does not put it back.
            String next = TokenCache.getNextPending();
            if (TokenCache.containsToken(next)) {
                this.noKey = true;
            } else {
                this.pendingKey = next;
                TokenCache.addToken(this.pendingKey);
                TokenCache.removePending(this.pendingKey);
            }
        }
    }

    /**
     * Fills request with the menu id, error message and time stamp. The switch then sets a
     * two-digit service code equal to the type, plus a sequence number; an unlisted type sets
     * neither.
     */
    protected AuthKeyRequest(Sam sam, int type, String menuId, String widgetId, String errMsg, Handler handler) {
        pendingKey = null;
        builtMessage = null;
        noKey = false;
        this.sam = sam;
        this.handler = handler;
        request.setMenuId(menuId);
        request.setErrMsg(errMsg);
        request.setCurrentTime(DeviceInfo.getCurrentTimeString());
        switch(type) {
            default:
                break;

            case 10:
                // useNewFlow is static, so only the first type-10 request after it is set goes out
                // as service code 00, and later ones use 10. Resetting type to 0 has no effect on
                // the check below, which concerns only 20, 22 and 23.
                if (RequestInfo.useNewFlow) {
                    request.setServiceCode("00");
                    SamLog.logDebug(StringDecoder.decodeChars(SamConstants.subTag), "*********** isOSUpdateCheck() ::: OS Version = " + RequestInfo.getOsVersion(), 1);
                    RequestInfo.useNewFlow = false;
                    type = 0;
                } else {
                    request.setServiceCode("10");
                }
                // Type 10 also records the invocation time globally and draws its number from
                // Sam.nextRequestId. Every other case draws from Sam.nextSequenceNumber.
                RequestInfo.setInvokedTime(request.getCurrentTime());
                request.setSeqnumber(Sam.nextRequestId());
                break;

            case 30:
                request.setServiceCode("30");
                request.setSeqnumber(Sam.nextSequenceNumber());
                break;

            case 80:
                request.setServiceCode("80");
                request.setSeqnumber(Sam.nextSequenceNumber());
                break;

            case 99:
                request.setServiceCode("99");
                request.setSeqnumber(Sam.nextSequenceNumber());
                break;

            case 20:
                request.setServiceCode("20");
                request.setSeqnumber(Sam.nextSequenceNumber());
                // Type 20 keeps the default widget id when none is passed, whereas 22 and 23 set
                // it even when it is null.
                if (widgetId != null) {
                    request.setWidgetId(widgetId);
                }
                break;

            case 21:
                request.setServiceCode("21");
                request.setSeqnumber(Sam.nextSequenceNumber());
                break;

            case 22:
                request.setServiceCode("22");
                request.setSeqnumber(Sam.nextSequenceNumber());
                request.setWidgetId(widgetId);
                break;

            case 23:
                request.setServiceCode("23");
                request.setSeqnumber(Sam.nextSequenceNumber());
                request.setWidgetId(widgetId);
                break;
        }

        // Only these types keep a prebuilt message, so isBlockCondition can only ever block them.
        if(type == 20 || type == 22 || type == 23) {
            builtMessage = request.buildMessage();
        }
    }

    /**
     * Turns the raw reply into a result code and, when a handler exists, posts a Message whose
     * bundle holds a log-style summary, the raw reply and that code. A 100-character reply is only
     * logged and yields null; a 200-character reply takes the second branch.
     */
    private String processResponse(String response) {
        String json = "";

        // 응답 메시지 전체 길이가 예외적으로 짧은 응답은 예외 처리하기 위함.
        if (response.length() < 123) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(lengthLogLabel) + response, 2);
        } else if (response.length() > 122) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), "" + StringDecoder.decodeChars(logTag) + response.length() + dc.ɍȎʒ̎(1178537391) + StringDecoder.decodeChars(certLabel) + response + dc.ʒ͍̒͏(1982019952), 1);

            // Characters 62 and 63 hold a two-character marker. Only when it matches are the six
            // characters from index 146 to 151 stored as authKey.
            String certCheck = response.substring(62, 64);
            if (dc.ǌ̒ʑǎ(-963502612).equals(certCheck)) {
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), "✅  *************CERTKEY************* : 인증키 = " + "******" + dc.ʒ͍̒͏(1982019952), 1);
                this.authKey = response.substring(146, 152);
            }
            json = "" + StringDecoder.decodeChars(logTag) + response.length() + dc.ɍȎʒ̎(1178537391) + StringDecoder.decodeChars(certLabel) + response + dc.ʒ͍̒͏(1982019952);
            // The returned code comes from DeviceInfo.extractServiceCode, not from the substrings
            // taken above.
            String resultCode = DeviceInfo.extractServiceCode(response);

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(dc.ʎ̏͌ʓ(-448505366), json);
            bundle.putString(dc._̌ȏ͎ɑ(1312770161), response);
            bundle.putString("", resultCode);
            message.setData(bundle);

            // Without a handler, the code only returns to sendRequest, which stores it in its JSON
            // under the result-code key.
            if (this.handler != null) {
                this.handler.sendMessage(message);
            }

            return resultCode;
        }

        return null;
    }

    /**
     * Returns null instead of throwing when the field is missing and also when json itself is
     * null, since the NullPointerException is caught too. Callers depend on this because
     * sendRequest returns null on any failure.
     */
    private String jsonGet(JSONObject json, String field) {
        String result;

        try {
            result = json.getString(field);
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    /**
     * Sends whatever pendingKey now holds and feeds the reply into dispatchResult. The two methods
     * call each other until no stored or pending token is left.
     */
    private void requestAuthKey() {
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(startLabel), 2);

        JSONObject json = sendRequest();

        String resultCode = jsonGet(json, StringDecoder.decodeChars(resultCodeName));
        String payload = jsonGet(json, StringDecoder.decodeChars(payloadName));
        String authKey = jsonGet(json, StringDecoder.decodeChars(authKeyName));
        dispatchResult(resultCode, payload, authKey);
    }

    /**
     * A null code ends the chain. Otherwise the code may update payload-keyed preferences, and
     * then the first stored entry for the payload, or else the next pending TokenCache entry,
     * becomes pendingKey for another round.
     */
    private void dispatchResult(String resultCode, String payload, String authKey) {
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(dispatchLabel), 2);

        if (resultCode == null) {
            return;
        }

        // This parse runs before the string comparison, so a code that is not a decimal integer
        // throws here and the exception ends up in run's catch.
        int code = Integer.parseInt(resultCode);

        if (dc.ʒ͍̒͏(1982021424).equalsIgnoreCase(resultCode)) {
            RequestInfo.useNewFlow = false;
            PrefsStore.savePref(dc.ʒ͍̒͏(1982021424), dc.ʒ͍̒͏(1982021424));
        } else if (22 == code) {
            // Code 22 saves one preference keyed by the payload. Code 23 clears two payload-keyed
            // preferences by storing empty strings.
            PrefsStore.savePref(dc.ȒƏˎ͌(-871542179) + payload, dc.ȒƏˎ͌(-871542179));
        } else if (23 == code) {
            PrefsStore.savePref(dc.ʎ̏͌ʓ(-448505614) + payload, "");
            PrefsStore.savePref(dc.ȒƏˎ͌(-871542179) + payload, "");
        }

        // Code 10 reaches this check without changing any preference first. A stored entry found
        // here is resent before the pending queue is consulted.
        if (dc.ʒ͍̒͏(1982021424).equalsIgnoreCase(resultCode) || 22 == code || 23 == code || 10 == code) {
            String firstPref = PrefsStore.getFirstPref(payload);
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(keyFoundLabel) + firstPref, 2);

            if (firstPref != null) {
                this.pendingKey = firstPref;
                requestAuthKey();
                return;
            }
        }

        // Falls back to the queue and removes the token before sending it.
        String next = TokenCache.getNextPending();
        if (next == null) {
            return;
        }

        this.pendingKey = next;
        TokenCache.removePending(this.pendingKey);
        requestAuthKey();
    }

    /**
     * Returns null when noKey is set or when connecting, sending, reading or closing fails.
     * Otherwise it returns a JSONObject holding processResponse's code, plus widget id and cert
     * key fields when DeviceInfo yields them.
     */
    private JSONObject sendRequest() {
        String message;
        String certKey;
        JSONObject json = new JSONObject();
        Socket socket = null;
        BufferedReader inputStream = null;
        PrintWriter outputStream = null;
        boolean err = false;
        String serverHost;

        try {
            // 인증 요청 전문 생성
            if (pendingKey != null) {
                message = pendingKey;
                pendingKey = null;
            } else if (pendingRequest != null) {
                message = pendingRequest.buildMessage();
                pendingRequest = null;
            } else {
                message = request.buildMessage();
            }

            // This check runs after the message is chosen, so a queued key is still consumed even
            // though nothing is sent.
            if (noKey) {
                noKey = false;
                return null;
            }

            // 소켓 생성/연결
            int port = Integer.parseInt(RequestInfo.getPort());
            if (RequestInfo.getIsTestBed()) {
                serverHost = StringDecoder.decodeCharsB(testServerHost);
            } else {
                serverHost = StringDecoder.decodeCharsB(AuthKeyRequest.serverHost);
            }

            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), "" + StringDecoder.decodeChars(hostLabel) + " : " + serverHost, 2);

            // connect blocks for up to connectTimeout. Setting linger to 0 makes close reset the
            // connection at once instead of waiting for unsent data.
            socket = new Socket();
            socket.connect(new InetSocketAddress(serverHost, port), connectTimeout);
            socket.setSoTimeout(readTimeout);
            socket.setSendBufferSize(bufferSize);
            socket.setReceiveBufferSize(bufferSize);
            socket.setSoLinger(true, 0);
            socket.setKeepAlive(true);
            InetAddress inetAddress = socket.getInetAddress();
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), dc._̌ȏ͎ɑ(1312770449) + Arrays.toString(inetAddress.getAddress()), 2);
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), dc._̌ȏ͎ɑ(1312770449) + inetAddress.getHostName(), 2);
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), dc._̌ȏ͎ɑ(1312770449) + inetAddress.getHostAddress(), 2);
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), dc._̌ȏ͎ɑ(1312770449) + inetAddress, 2);

            // connect either returns connected or throws, so this branch is only a guard. It
            // stores the not-connected value as the code and returns without the widget and key
            // fields.
            if (!socket.isConnected()) {
                SamLog.logError(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(notConnectedLabel) + serverHost, 2);
                json.put(dc.ȒƏˎ͌(-871540363), StringDecoder.decodeChars(notConnectedValue));
                socket.close();
                return json;
            }

            // 인증정보를 보냄.
            char[] data = new char[message.length()];
            // The message is written as characters through the platform default charset, with no
            // line terminator, and then flushed.
            message.getChars(0, message.length(), data, 0);
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), "" + StringDecoder.decodeChars(SamConstants.sendLabel) + " " + StringDecoder.decodeChars(responseLabel) + message + "</string>", 1);
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), "[] msg Size: " + message.length(), 2);
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), "is socket connected :: " + socket.isConnected() + " :: 000", 2);
            outputStream = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
            outputStream.write(data);
            outputStream.flush();

            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), "is socket connected :: " + socket.isConnected() + " :: 00", 2);
            inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            StringBuilder responseStr = new StringBuilder();

            // Reads until the server closes its side, joining lines with their line breaks
            // dropped. A server that keeps the connection open runs into the 30 s read timeout,
            // and the result becomes null.
            while (true) {
                String inputLine;
                if ((inputLine = inputStream.readLine()) == null) {
                    break;
                }

                responseStr.append(inputLine);
            }

            inputStream.close();
            String result = responseStr.toString();
            json.put(dc.ȒƏˎ͌(-871540363), processResponse(result));
        } catch (UnknownHostException e) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(unknownHostLabel) + e.toString(), 2);
            err = true;
        } catch (IOException e) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), "2[] IOException : " + e.toString(), 2);
            e.printStackTrace();
            err = true;
        } catch (Exception e) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), "3[] Exception : " + e.toString(), 1);
            err = true;
        } finally {
            // Failures while closing are caught here, but they still set err, which turns an
            // already-read reply into null.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (socket != null) {
                    socket.close();
                }
            } catch (Throwable closeError) {
                // a failed close also discards the response
                err = true;
            }
        }

        if (err) {
            return null;
        }

        String widgetId = DeviceInfo.extractWidgetId("");
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(emptyResponseLabel) + widgetId, 2);

        // The widget id is added only when it is non-empty. A JSONException while adding it
        // discards the whole result.
        if (widgetId != null && widgetId.length() > 0) {
            try {
                json.put("", widgetId);
            } catch (JSONException ex) {
                return null;
            }
        }

        certKey = DeviceInfo.extractCodeB("");
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(sessionLabel) + dc._̌ȏ͎ɑ(1312770681) + certKey + dc._̑ǒʒˏ(-695307786), 2);

        // A null key makes equalsIgnoreCase false and is then dropped by the second test; a key of
        // three spaces counts as blank and is also left out.
        if (!"   ".equalsIgnoreCase(certKey) && certKey != null) {
            try {
                json.put(StringDecoder.decodeChars(authKeyName), certKey);
            } catch (JSONException ex) {
                return null;
            }
        }

        return json;
    }

    /**
     * True only when this request has a built message, its first two characters are one of the
     * listed codes, and the whole message equals the last one run sent. For example, a type-22
     * message equal to lastMessage is blocked, while a type-30 request has no builtMessage and is
     * never blocked.
     */
    private boolean isBlockCondition() {
        if (this.builtMessage == null || this.builtMessage.length() < 2) {
            return false;

        } else {
            String rule = this.builtMessage.substring(0, 2);

            return (rule.equalsIgnoreCase("00") ||
                    rule.equalsIgnoreCase("10") ||
                    rule.equalsIgnoreCase("22") ||
                    rule.equalsIgnoreCase(dc.ʎ̏͌ʓ(-448505614))
                    ) && this.builtMessage.equalsIgnoreCase(ServiceConfig.lastMessage);
        }
    }

    /**
     * With flag true the caller waits up to 2000 ms; a timeout or failure is only logged, and the
     * task keeps running. With flag false it returns at once. shutdown lets the submitted task
     * finish, so each call uses its own single-use thread.
     */
    protected void execute(boolean flag) {
        ExecutorService executor = null;

        try {
            executor = Executors.newSingleThreadExecutor();

            if (flag) {
                Future<?> future = executor.submit(this);

                if (!future.isDone()) {
                    try {
                        future.get(2000L, TimeUnit.MILLISECONDS);
                    } catch (Throwable throwable) {
                        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.subTag), "execute : Exception : " + throwable.getMessage(), 2);
                    }
                }
            } else {
                executor.execute(this);
            }
        } catch (Throwable err) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(execFailLabel), 2, err);
        } finally {
            try {
                executor.shutdown();
            } catch (Throwable e) {
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.subTag), "execute : Exception : " + e.getMessage(), 2);
            }
        }
    }

    public String getAuthKey() {
        return this.authKey;
    }

    /**
     * Quits early when the device is offline or there is nothing to send. A blocked request leaves
     * resultCode null, so dispatchResult does nothing.
     */
    @Override
    public void run() {
        SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(runStartLabel), 2);

        try {
            if (!DeviceInfo.isOperatorOnline(Sam.getContext())) {
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(noNetworkLabel), 2);
                return;
            }

            if (pendingRequest == null && pendingKey == null && !request.isSet()) {
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(noKeyLabel), 2);
                return;
            }

            String resultCode = null;
            String payload = null;
            String authKey = null;

            if (isBlockCondition()) {
                SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(blockedLabel), 2);
            } else {
                // lastMessage is stored before sending, so it changes even if the send fails. For
                // types other than 20, 22 and 23 it becomes null.
                ServiceConfig.lastMessage = builtMessage;
                JSONObject response = sendRequest();
                resultCode = jsonGet(response, StringDecoder.decodeChars(resultCodeName));
                payload = jsonGet(response, StringDecoder.decodeChars(payloadName));
                authKey = jsonGet(response, StringDecoder.decodeChars(authKeyName));
            }

            if (this.handler != null && resultCode != null) {
                try {
                    Message msg = new Message();
                    // what = 9999 marks a message that carries only the result code in obj,
                    // separate from the bundle message processResponse may already have posted.
                    msg.what = 9999;
                    msg.obj = resultCode;
                    this.handler.sendMessage(msg);
                } catch (Throwable e) {
                    SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), StringDecoder.decodeChars(runErrorLabel), 1, e);
                }
            }

            dispatchResult(resultCode, payload, authKey);
        } catch (Exception e) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), dc.ȒƏˎ͌(-871540563), 2);
        } catch (Throwable e) {
            SamLog.logDebug(StringDecoder.decodeChars(SamConstants.mainTag), dc.ʒ͍̒͏(1982018672), 1, e);
        }
    }

    /**
     * Overrides the key that processResponse may set; getAuthKey returns whichever value was
     * written last.
     */
    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }
}
