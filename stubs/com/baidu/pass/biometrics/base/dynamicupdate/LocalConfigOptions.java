// Stand-in for the face SDK's local options store (com.baidu.pass.biometrics.base.dynamicupdate.LocalConfigOptions):
// the face-resource versions, kept in SharedPreferences.
package com.baidu.pass.biometrics.base.dynamicupdate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one process-wide instance, built from the application context on the first getInstance
 * call. Versions read as an empty string until they are set, and each setter writes with apply().
 */
public class LocalConfigOptions {
    private static final String PREFS = "pass_face_local_config";
    private static final String KEY_FACE_RES_VERSION = "face_res_version";
    private static final String KEY_FACE_RES_RESET_VERSION = "face_res_reset_version";

    private static volatile LocalConfigOptions instance;

    private final SharedPreferences prefs;

    private LocalConfigOptions(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static LocalConfigOptions getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalConfigOptions.class) {
                if (instance == null) {
                    instance = new LocalConfigOptions(context);
                }
            }
        }
        return instance;
    }

    /** A missing or malformed number reads as 0. */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    public String getFaceResVersion() {
        return prefs.getString(KEY_FACE_RES_VERSION, "");
    }

    public void setFaceResVersion(String version) {
        prefs.edit().putString(KEY_FACE_RES_VERSION, version).apply();
    }

    public String getFaceResResetVersion() {
        return prefs.getString(KEY_FACE_RES_RESET_VERSION, "");
    }

    public void setFaceResResetVersion(String version) {
        prefs.edit().putString(KEY_FACE_RES_RESET_VERSION, version).apply();
    }
}
