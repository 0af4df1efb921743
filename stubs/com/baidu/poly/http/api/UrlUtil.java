// Stand-in for the Poly cashier SDK's URL helper (com.baidu.poly.http.api.UrlUtil).
package com.baidu.poly.http.api;

import android.net.Uri;

public final class UrlUtil {
    private UrlUtil() {}

    /** The path part of the URL, or "" when it has none. */
    public static String getPath(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        return path == null ? "" : path;
    }
}
