/*
 * Runs each GET on its own new thread, with 10-second connect and read timeouts. A status other
 * than 200 reports onFailure with that code. A 200 wraps the body stream in a RealResponse for
 * onParseResponse on the worker thread, then posts onResponse to the main thread. Any exception,
 * including one thrown while parsing, posts onFailure with -1. The connection is disconnected in
 * finally on every path.
 */
package com.ixtabex.apkeditorloader.urlhttp;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlHttpUtil {

    private static final Handler S_mainHandler = new Handler(Looper.getMainLooper());

    public static <T> void get(final String url, final CallBackUtil<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    final int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        S_mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(code, "http " + code);
                            }
                        });
                        return;
                    }
                    RealResponse response = new RealResponse();
                    response.code = code;
                    response.inputStream = conn.getInputStream();
                    // Parsing must finish reading the stream here, because the finally block
                    // disconnects as soon as the result is posted.
                    final T result = callBack.onParseResponse(response);
                    S_mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(result);
                        }
                    });
                } catch (final Exception e) {
                    S_mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null message into the text "null" rather than
                            // passing null.
                            callBack.onFailure(-1, String.valueOf(e.getMessage()));
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
