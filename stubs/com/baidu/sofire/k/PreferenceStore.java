// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its preference store,
// here plain app-private SharedPreferences files.
package com.baidu.sofire.k;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static PreferenceStore instance;

    private final Context context;
    public final SharedPreferences privatePreferences;
    public final SharedPreferences sharedPreferences;

    private PreferenceStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.privatePreferences = this.context.getSharedPreferences("sofire_private", Context.MODE_PRIVATE);
        this.sharedPreferences = this.context.getSharedPreferences("sofire_shared", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public SharedPreferences getPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
