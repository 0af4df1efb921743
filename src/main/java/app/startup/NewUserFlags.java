/*
 * Decides at startup whether this launch is the first one, using a config key that is backed by
 * SharedPreferences. init reads the enable switch, checks the key, sets firstLaunch, then writes
 * false under the same key. isNewUser and isReturningUser both return false when the switch is
 * off.
 */
package app.startup;

import android.content.Context;
import android.content.SharedPreferences;

import config.ConfigStore;

/**
 * 新用户标记管理类
 * dk_newuser 对应的 SP 文件不存在时视为新用户，存在时视为老用户
 */
public class NewUserFlags {
    public static boolean firstLaunch;
    public static boolean newUserEnabled;
    public static boolean overrideFlag;

    public static boolean checkAndMarkFirstRun(Context context, String key) {
        // When the store reports the key absent, the method loads the SharedPreferences file of
        // that name and checks again. It returns false only if the key is still absent, otherwise
        // it registers the key and returns true.
        if (ConfigStore.getInstance().isAbsent(key)) {
            // 尝试从 key 对应的 SP 文件加载
            SharedPreferences settings = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            ConfigStore.getInstance().load(key, settings);
            if (ConfigStore.getInstance().isAbsent(key)) {
                return false;
            }
        }
        ConfigStore.getInstance().register(key);
        return true;
    }

    public static void init(Context context) {
        newUserEnabled = ConfigStore.getInstance().getBoolean("dk_newuser", "1.17.0.10", true);
        if (newUserEnabled) {
            // A key that was found means an earlier run wrote it, so firstLaunch becomes false. A
            // key that was not found means this is the first launch.
            if (checkAndMarkFirstRun(context, "dk_newuser")) {
                firstLaunch = false;
            } else {
                firstLaunch = true;
            }

            //之后不再是首次，写入 false
            saveFlag("dk_newuser", "1.17.0.10", false);
        } else {
            firstLaunch = false;
        }
    }

    public static boolean isNewUser() {
        return firstLaunch && newUserEnabled;
    }

    public static boolean isReturningUser() {
        return newUserEnabled && !firstLaunch;
    }

    public static void saveFlag(String key, String version, boolean first) {
        ConfigStore.getInstance().putBoolean(key, version, first);
    }

    public static void setOverride(boolean override) {
        overrideFlag = override;
    }
}
