package config;

import android.content.SharedPreferences;

import com.baidu.dumate.store.SharedPrefsStore;
import com.baidu.tzeditor.base.utils.JsonUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The groups of SharedPrefsStore that hold values: a group is known once its file was found
 * holding any, or once it was registered. Values are read and written through SharedPrefsStore;
 * an object that is no plain value is kept as JSON and read back with getObject.
 */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    private final Set<String> known = ConcurrentHashMap.newKeySet();

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    /**
     * The same store, for flags such as "first_use" that decide the current session's behaviour.
     */
    public static ConfigStore getSession() {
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

    public String getString(String group, String key, String defValue) {
        return SharedPrefsStore.getInstance().getString(group, key, defValue);
    }

    public long getLong(String group, String key, long defValue) {
        return SharedPrefsStore.getInstance().getLong(group, key, defValue);
    }

    public void putLong(String group, String key, long value) {
        SharedPrefsStore.getInstance().putLong(group, key, value);
    }

    public void put(String group, String key, Object value) {
        boolean plain = value == null || value instanceof String || value instanceof Boolean
                || value instanceof Number || value instanceof Set;
        SharedPrefsStore.getInstance().put(group, key, plain ? value : JsonUtil.toJson(value));
    }

    public <T> T getObject(String group, String key, Class<T> clazz) {
        return JsonUtil.fromJson(SharedPrefsStore.getInstance().getString(group, key, null), clazz);
    }
}
