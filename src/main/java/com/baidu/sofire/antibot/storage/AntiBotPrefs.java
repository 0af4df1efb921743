/*
 * Lazily created, process-wide holder of the SharedPreferences named sofire_antibot_tags, obtained
 * through F's multi-process helper, plus one shared editor. When the helper returns null, both
 * fields stay null, so callers must null-check them.
 */
package com.baidu.sofire.antibot.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.sofire.ac.F;

public class AntiBotPrefs {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public static AntiBotPrefs instance;

    public AntiBotPrefs(Context context) {
        prefs = F.getInstance().getCustomMutiProcessSharedPreferences(context, "sofire_antibot_tags");
        if (prefs == null) {
            return;
        }
        prefsEditor = prefs.edit();
    }

    public static synchronized AntiBotPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AntiBotPrefs(context);
        }
        return instance;
    }
}
