// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its cipher helpers.
// The SDK's cipher is native and absent here: there is no native cipher, and encrypt/decrypt give
// no result.
package com.baidu.sofire.m;

import com.baidu.sofire.jni.Asc;

public final class CryptoUtil {
    public static Asc asc;

    private CryptoUtil() {
    }

    public static byte[] decrypt(byte[] key, byte[] data, boolean flag) {
        return null;
    }

    public static byte[] encrypt(byte[] key, byte[] data, boolean flag) {
        return null;
    }
}
