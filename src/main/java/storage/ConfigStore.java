package storage;

import com.baidu.dumate.store.SharedPrefsStore;
import com.baidu.tzeditor.base.utils.JsonUtil;

import java.util.Set;

/**
 * The app's group/key configuration store. Values live in SharedPrefsStore; an object that is no
 * plain value is kept as JSON and read back with getObject.
 */
public final class ConfigStore {

    private static final ConfigStore INSTANCE = new ConfigStore();

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    /**
     * The same store, for flags such as "first_use" that decide the current session's behaviour.
     */
    public static ConfigStore getSession() {
        return INSTANCE;
    }

    private SharedPrefsStore store() {
        return SharedPrefsStore.getInstance();
    }

    public boolean getBoolean(String group, String key, boolean defValue) {
        return store().getBoolean(group, key, defValue);
    }

    public String getString(String group, String key, String defValue) {
        return store().getString(group, key, defValue);
    }

    public long getLong(String group, String key, long defValue) {
        return store().getLong(group, key, defValue);
    }

    public void putLong(String group, String key, long value) {
        store().putLong(group, key, value);
    }

    public void put(String group, String key, Object value) {
        boolean plain = value == null || value instanceof String || value instanceof Boolean
                || value instanceof Number || value instanceof Set;
        store().put(group, key, plain ? value : JsonUtil.toJson(value));
    }

    public <T> T getObject(String group, String key, Class<T> clazz) {
        return JsonUtil.fromJson(store().getString(group, key, null), clazz);
    }
}
