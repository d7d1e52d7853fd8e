/*
 * Holds the status code and body stream that UrlHttpUtil passes to parsers.
 */
package com.ixtabex.apkeditorloader.urlhttp;

import java.io.InputStream;

public class RealResponse {

    public InputStream inputStream;

    public int code;
}
