package config;

import android.content.SharedPreferences;

import com.baidu.dumate.store.SharedPrefsStore;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The groups of SharedPrefsStore that hold values: a group is known once its file was found
 * holding any, or once it was registered. Values are read and written through SharedPrefsStore.
 */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    private final Set<String> known = ConcurrentHashMap.newKeySet();

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public boolean isAbsent(String group) {
        return !known.contains(group);
    }

    /** Makes {@code settings} the file of {@code group}; the group is known if the file holds values. */
    public void load(String group, SharedPreferences settings) {
        SharedPrefsStore.getInstance().register(group, settings);
        if (!settings.getAll().isEmpty()) {
            known.add(group);
        }
    }

    public void register(String group) {
        known.add(group);
    }

    public Boolean getBoolean(String group, String key, boolean defValue) {
        return SharedPrefsStore.getInstance().getBoolean(group, key, defValue);
    }

    public void putBoolean(String group, String key, boolean value) {
        SharedPrefsStore.getInstance().putBoolean(group, key, value);
    }
}
