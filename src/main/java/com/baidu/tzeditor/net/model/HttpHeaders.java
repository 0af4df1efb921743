package com.baidu.tzeditor.net.model;

/** Process-wide HTTP header values; the Application sets the User-Agent once it is known. */
public final class HttpHeaders {

    private static volatile String sUserAgent;

    private HttpHeaders() {
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }
}
