package prefstore;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Parcelable;

import java.util.Set;

/**
 * A key-value store in groups: each group is one preferences file. Keys without a group live in
 * the default group.
 */
public abstract class PreferenceStore {

    public abstract boolean contains(String key);

    public abstract void remove(String key);

    public abstract Boolean getBoolean(String group, String key, boolean defValue);

    public abstract Integer getInt(String group, String key, int defValue);

    public abstract Long getLong(String group, String key);

    public abstract Long getLong(String group, String key, Long defValue);

    public abstract Parcelable getParcelable(String group, String key, Class<? extends Parcelable> clazz);

    public abstract String getString(String group, String key);

    public abstract String getString(String group, String key, String defValue);

    public abstract Set<String> getStringSet(String group, String key, Set<String> defValue);

    /** Stores a Boolean, Integer, Long, Float, String, Set of String or Parcelable; null removes the key. */
    public abstract void put(String group, String key, Object value);

    public abstract void clear();

    /** Makes {@code sharedPreferences} the file that group {@code fileName} reads and writes. */
    public abstract void register(String fileName, SharedPreferences sharedPreferences);

    public abstract void init(Application application);

    public abstract void delete(String group, String key);
}
