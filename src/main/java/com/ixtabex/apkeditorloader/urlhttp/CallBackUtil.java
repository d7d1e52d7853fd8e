/*
 * Callback for UrlHttpUtil.get, which calls these three methods on the threads noted. getRetString
 * helps parsers: it reads the whole stream as UTF-8 text, closes it, and returns null on any read
 * or decode error.
 */
package com.ixtabex.apkeditorloader.urlhttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class CallBackUtil<T> {

    //在工作线程中解析应答
    public abstract T onParseResponse(RealResponse response);

    //主线程
    public abstract void onFailure(int code, String errorMessage);

    //主线程
    public abstract void onResponse(T response);

    public String getRetString(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
