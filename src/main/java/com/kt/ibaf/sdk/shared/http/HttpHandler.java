/*
 * Carries HTTP results onto the main thread. Messages posted to handler carry a result code in
 * what and a String body in obj, and handleMessage passes them on to the HttpResponse callback
 * given to the constructor. Code 2001 also reads an extra string from the message's Bundle, while
 * 2002 and 2003 use the same action lookup and pass null as extra data. Any other code is only
 * logged.
 */
package com.kt.ibaf.sdk.shared.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kt.ibaf.sdk.authnr.db.AuthenticatorRecord;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

public class HttpHandler {
    private HttpResponse callback = null;
    public static final String EXTRA_DATA = "extraData";

    /**
     * The handler is bound to the main looper, so handleMessage and the callback run on the UI
     * thread, whichever thread sent the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every code is logged before dispatch, including codes that no case handles.
            Logger.logDebug(AuthenticatorRecord.decodeXor("") + msg.what);
            String bodyStr = null;

            switch (msg.what) {
                case 2001:
                    String extraData = null;

                    Bundle b = msg.getData();
                    if (b != null)
                        extraData = b.getString(dc.ʎ̏͌ʓ(-448310566));

                    // When no callback is set, the message is read and then dropped.
                    if (callback != null) {
                        // obj must be a String, or this cast throws ClassCastException.
                        bodyStr = (String) msg.obj;
                        callback.onResult(dc.ȒƏˎ͌(-871477315), bodyStr, extraData);
                    }
                    break;

                case 2002:
                    if (callback != null) {
                        bodyStr = (String) msg.obj;
                        callback.onResult(dc.ʒ͍̒͏(1981824264), bodyStr, null);
                    }
                    break;
                case 2003:
                    if (callback != null) {
                        bodyStr = (String) msg.obj;
                        // This uses the same action lookup as 2002, so the callback gets no way to
                        // tell the two codes apart.
                        callback.onResult(dc.ʒ͍̒͏(1981824264), bodyStr, null);
                    }
                    break;
            }

        }
    };

    public HttpHandler(HttpResponse callback) {
        this.callback = callback;
    }

    // Unmasks each character in place, alternating two XOR keys from the last character backwards.
    public static String decodeString(Object input) {
        return xorDecode(input);
    }

    /**
     * Uses the same backward scheme as NetworkUtil.xorDecode but different keys: the last
     * character is XORed with 0x78 and the one before it with 0x74, alternating from there.
     */
    public static String xorDecode(Object input){
        char key1 = (char)0x74;
        char key2 = (char)0x78;
        String inputbuffer = (String) input;
        char[] b = new char[inputbuffer.length()];
        for(int i=inputbuffer.length()-1;i>=0;i--){
            char c1 = inputbuffer.charAt(i);
            c1 ^= key2;
            b[i] = c1;
            // The second decrement pairs the characters, and the break protects the first
            // character of odd-length input from a read at index -1.
            i--;
            if(i<0)break;
            char c2 = inputbuffer.charAt(i);
            c2 ^= key1;
            b[i] = c2;
        }

        return new String(b);
    }

    public interface HttpResponse {
        void onResult(String action, String bodyStr, String extraData);
    }
}
