// Stand-in for the searchbox HTTP-DNS SDK's helpers (Baidu SDK, not served): the debug switches and
// an MD5 hex digest.
package com.baidu.searchbox.dns.util;

import com.baidu.searchbox.config.AppConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DnsUtil {
    public static boolean DEBUG = AppConfig.isDebug();
    public static String httpDnsDebugAddress;

    private DnsUtil() {
    }

    public static String toMd5(byte[] data, boolean upperCase) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
