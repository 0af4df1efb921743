/*
 * Wraps one private SharedPreferences file named by sessionName. Every write commits synchronously
 * and returns whether it succeeded. Each method checks the public prefs field first, so a null
 * prefs makes reads return the caller's default and puts return false.
 */
package com.baidu.tzeditor.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSession {

    public SharedPreferences prefs;

    //prefs有可能为null
    public UserSession(Context context, String sessionName) {
        // MODE_PRIVATE limits the file to this app, and sessions built with the same name share
        // one file.
        prefs = context.getSharedPreferences(sessionName, Context.MODE_PRIVATE);
    }

    public boolean putBoolean(String key, boolean value) {
        if (prefs != null) {
            // commit() writes synchronously and reports success, so callers can act on the
            // returned boolean.
            return prefs.edit().putBoolean(key, value).commit();
        } else {
            return false;
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public boolean putString(String key, String value) {
        if (prefs != null) {
            return prefs.edit().putString(key, value).commit();
        } else {
            return false;
        }
    }

    public String getString(String key, String defaultValue) {
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public boolean putLong(String key, long value) {
        return prefs != null && prefs.edit().putLong(key, value).commit();
    }

    /**
     * The return type is a boxed Long, but it is never null because both branches box a primitive.
     */
    public Long getLong(String key, long defaultValue) {
        if (prefs != null) {
            return prefs.getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public boolean clear() {
        if (prefs != null) {
            return prefs.edit().clear().commit();
        } else {
            // With no prefs, clear reports success, whereas the put methods report failure in the
            // same case.
            return true;
        }
    }

}
