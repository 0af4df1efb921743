// Stand-in for the Baidu Android util key-value store (Baidu SDK, not served): a named string store,
// kept in the app's SharedPreferences of the same name.
package com.baidu.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.searchbox.common.runtime.AppRuntime;

public class UniKV {
    private final String name;

    public UniKV(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return AppRuntime.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
