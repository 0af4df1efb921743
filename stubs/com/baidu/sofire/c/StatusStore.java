// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its status database,
// which this build does not create (no instance).
package com.baidu.sofire.c;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class StatusStore {
    public static StatusStore instance;
    public SQLiteDatabase database;

    public Map<Integer, String> getStatusMap() {
        return null;
    }

    public void setStatus(int key, int value) {
    }
}
