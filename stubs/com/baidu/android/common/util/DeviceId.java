// Stand-in for the Baidu common device-id SDK (Baidu SDK, not served): a stable device id (CUID)
// from the context: the upper-case MD5 of the device's ANDROID_ID and the package name, or, where
// the device has no ANDROID_ID, a random id kept in the app's preferences.
package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class DeviceId {
    private static final String PREFS = "device_id";
    private static volatile String cuid;

    private DeviceId() {
    }

    public static String getCUID(Context context) {
        String id = cuid;
        if (id == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                androidId = prefs.getString("uuid", null);
                if (androidId == null) {
                    androidId = UUID.randomUUID().toString();
                    prefs.edit().putString("uuid", androidId).apply();
                }
            }
            id = md5(androidId + context.getPackageName());
            cuid = id;
        }
        return id;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return text;
        }
    }
}
