/*
 * send parses the URL on the caller's thread, then runs fetch on a new thread. fetch opens the
 * connection, installs the pinned trust manager for HTTPS and asks for the trusted-apps JSON. It
 * reports onSuccess with the UTF-8 body for a 200 answer and onError for anything else. The decode
 * methods share nothing with the HTTP part.
 */
package com.kt.ibaf.sdk.client.https;

import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.http.PinnedTrustManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The client's HTTP: fetches a URL (the AppID's trusted facets) on a worker thread and tells the
 * callback; HTTPS servers must pass the SDK's pinned trust manager. Also a decoder of the SDK's
 * hidden strings, under the names its callers use, which returns its argument's text unchanged.
 */
public class ConnectivityStrings {
    /**
     * Used for both connecting and reading, so a stalled server ends in onError after at most 15
     * seconds per phase.
     */
    private static final int TIMEOUT_MS = 15000;

    public ConnectivityStrings() {
    }

    /** Starts a GET of url; a URL that is not one is reported at once, as MalformedURLException. */
    public void send(String url, final HttpCallback callback) throws IOException {
        // Parsed here and not in the thread, so a malformed URL throws to the caller instead of
        // reaching the callback.
        final URL target = new URL(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(target, callback);
            }
        }).start();
    }

    private static void fetch(URL target, HttpCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) target.openConnection();
            // Only HTTPS connections get the pinned socket factory; a plain http URL is fetched
            // without it.
            if (connection instanceof HttpsURLConnection) {
                SSLContext tls = SSLContext.getInstance("TLS");
                // A new TLS context for each request; the nulls take the default key managers and
                // random source.
                tls.init(null, new TrustManager[] { new PinnedTrustManager() }, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(tls.getSocketFactory());
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/fido.trusted-apps+json");
            int status = connection.getResponseCode();
            // Any status but 200, even another 2xx, goes to onError with the server's message.
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onError(status, connection.getResponseMessage());
                return;
            }
            callback.onSuccess(read(connection.getInputStream()));
        } catch (Exception e) {
            // Any exception, from TLS setup to reading the body, reports -1 with the exception
            // text.
            Logger.error(e);
            callback.onError(-1, e.toString());
        } finally {
            // Runs on every path, so the connection is released after success, error status and
            // exception alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies until end of stream; the finally closes the stream even when a read fails.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static String decode(Object text) {
        // A null argument stays null and a non-String one throws ClassCastException.
        return (String) text;
    }

    public static String decodeText(Object text) {
        return (String) text;
    }

    public static String decodeXor(Object text) {
        return (String) text;
    }
}
