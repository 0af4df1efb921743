/*
 * Builds the PreferenceStore that maps each group name to one SharedPreferences file, cached in a
 * concurrent map. A file is opened lazily from the Application given to init, unless register has
 * supplied one under that name first. A null group means default_store. contains, remove and clear
 * take no group and act on default_store. Every write goes through apply, so it reaches disk
 * asynchronously.
 */
package prefstoreimpl;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import prefstore.PreferenceStore;

/** Creates the store that SharedPrefsStore forwards to: one SharedPreferences file per group. */
public final class DelegateFactory {

    private DelegateFactory() {
    }

    public static PreferenceStore create() {
        return new SharedPreferencesStore();
    }

    static final class SharedPreferencesStore extends PreferenceStore {

        private static final String DEFAULT_GROUP = "default_store";

        /**
         * One cache serves both register and lazy opening: a registered file wins over opening by
         * name, and a later register replaces a file already cached.
         */
        private final Map<String, SharedPreferences> files = new ConcurrentHashMap<>();

        private volatile Application application;

        @Override
        public void init(Application application) {
            this.application = application;
        }

        @Override
        public void register(String fileName, SharedPreferences sharedPreferences) {
            files.put(fileName, sharedPreferences);
        }

        /**
         * A group that is neither registered nor cached throws IllegalStateException before init,
         * while registered groups work without init. Threads racing on a new name may both put,
         * but Context.getSharedPreferences hands out one instance per name.
         */
        private SharedPreferences sp(String group) {
            String name = group == null ? DEFAULT_GROUP : group;
            SharedPreferences sp = files.get(name);
            if (sp == null) {
                if (application == null) {
                    throw new IllegalStateException("PreferenceStore used before init");
                }
                sp = application.getSharedPreferences(name, Context.MODE_PRIVATE);
                files.put(name, sp);
            }
            return sp;
        }

        @Override
        public boolean contains(String key) {
            return sp(null).contains(key);
        }

        @Override
        public void remove(String key) {
            sp(null).edit().remove(key).apply();
        }

        @Override
        public void delete(String group, String key) {
            sp(group).edit().remove(key).apply();
        }

        @Override
        public void clear() {
            // Only the default_store file is emptied; other groups keep their keys.
            sp(null).edit().clear().apply();
        }

        @Override
        public Boolean getBoolean(String group, String key, boolean defValue) {
            return sp(group).getBoolean(key, defValue);
        }

        @Override
        public Integer getInt(String group, String key, int defValue) {
            return sp(group).getInt(key, defValue);
        }

        @Override
        public Long getLong(String group, String key) {
            SharedPreferences sp = sp(group);
            // The contains check returns null for a missing key, so that case is not confused with
            // a stored 0, since getLong needs a primitive default.
            return sp.contains(key) ? sp.getLong(key, 0L) : null;
        }

        @Override
        public Long getLong(String group, String key, Long defValue) {
            SharedPreferences sp = sp(group);
            return sp.contains(key) ? sp.getLong(key, 0L) : defValue;
        }

        @Override
        public String getString(String group, String key) {
            return sp(group).getString(key, null);
        }

        @Override
        public String getString(String group, String key, String defValue) {
            return sp(group).getString(key, defValue);
        }

        @Override
        public Set<String> getStringSet(String group, String key, Set<String> defValue) {
            return sp(group).getStringSet(key, defValue);
        }

        @Override
        public Parcelable getParcelable(String group, String key, Class<? extends Parcelable> clazz) {
            // Parcelables are stored as the Base64 strings written by put; a missing key gives
            // null.
            String encoded = sp(group).getString(key, null);
            if (encoded == null) {
                return null;
            }
            Parcel parcel = Parcel.obtain();
            try {
                byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the position at the end of the data, so it is reset to 0
                // before the creator reads.
                parcel.setDataPosition(0);
                // The public static CREATOR of clazz is found by reflection. Any failure here
                // returns null instead of throwing: bad Base64, a missing CREATOR or a parse
                // error.
                Field creatorField = clazz.getField("CREATOR");
                Parcelable.Creator<?> creator = (Parcelable.Creator<?>) creatorField.get(null);
                return (Parcelable) creator.createFromParcel(parcel);
            } catch (Exception e) {
                return null;
            } finally {
                // The parcel goes back to the pool on every path, including failures.
                parcel.recycle();
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void put(String group, String key, Object value) {
            // The instanceof checks run in order. null removes the key, and any unlisted type
            // falls through to String.valueOf: a Double 1.5 is stored as the string "1.5", and a
            // String is stored as itself.
            SharedPreferences.Editor editor = sp(group).edit();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            } else if (value instanceof Parcelable) {
                Parcel parcel = Parcel.obtain();
                try {
                    ((Parcelable) value).writeToParcel(parcel, 0);
                    // NO_WRAP keeps the encoding on one line and matches the flag getParcelable
                    // decodes with.
                    editor.putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
                } finally {
                    parcel.recycle();
                }
            } else {
                editor.putString(key, String.valueOf(value));
            }
            editor.apply();
        }
    }
}
