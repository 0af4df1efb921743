/*
 * Treats a string as a valid URL when java.net.URL parses it and yields a protocol and a host.
 */
package com.baidu.tzeditor.base.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

    public static boolean isValidUrl(String url) {
        try {
            URL urlObj = new URL(url);
            // Only the presence of a protocol and a host is checked, not whether the host is
            // non-empty.
            if (urlObj.getProtocol() != null && urlObj.getHost() != null) {
                return true;
            }
        } catch (MalformedURLException ignore) {
        }
        return false;
    }

}
