/*
 * Builds a fallback token when a real one cannot be produced: the prefix Zx1001, the current time,
 * the stored i, r and b vars and the numeric error flag, joined with underscores and
 * Base64-encoded.
 */
package com.baidu.sofire.antibot.storage;

import android.content.Context;
import android.util.Base64;

import java.io.File;

/**
 * nonce、token没有生成成功时，调用此方法构造错误token
 */
public class ErrorTokenBuilder {

    /**
     * Shared with TagFileStore, which fills it with getFilesDir() on first use.
     */
    public static File cacheDir = null;

    /**
     * @param flag 异常类型，用于区别真实错误ID
     */
    public static String buildErrorToken(Context context, int flag) {
        AntiBotPrefs antiBotPrefs = AntiBotPrefs.getInstance(context);
        String i_var = "";
        String r_var = "";
        String b_var = "";
        if (antiBotPrefs.prefs != null) {
            i_var = antiBotPrefs.prefs.getString("ymg_vars_i", "");
            r_var = antiBotPrefs.prefs.getString("ymg_vars_r", "");
            b_var = antiBotPrefs.prefs.getString("ymg_vars_b", "");
        }
        // Example: flag 1003 with all three vars empty gives "Zx1001_<millis>_____1003" before
        // encoding.
        String errorToken = "Zx1001_" + System.currentTimeMillis() + "_" + i_var + "_" + r_var + "_" + b_var + "__" + flag;

        // Base64.DEFAULT inserts line breaks every 76 characters and a trailing newline; the regex
        // strips them so the token stays on one line.
        return Base64.encodeToString(errorToken.getBytes(), Base64.DEFAULT).replaceAll("(\\r|\\n|\\s)", "");
    }

}
