/*
 * Implements PreferenceStore by forwarding every operation to one delegate built by
 * DelegateFactory. The delegate is created on first use through double-checked locking on the
 * singleton's lock, and release clears it so the next call rebuilds it. The put*, encode*, save,
 * decode*, read* and two-argument remove aliases all go through the overridden put, get* and
 * delete methods, so they share that same delegate. getDelegate always reads the holder
 * singleton's fields, so every instance uses one shared delegate.
 */
package com.baidu.dumate.store;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Parcelable;

import java.util.Set;

import prefstore.PreferenceStore;
import prefstoreimpl.DelegateFactory;

public class SharedPrefsStore extends PreferenceStore {

    /**
     * 存储代理
     */
    public volatile PreferenceStore delegate = null;

    /**
     * 对象锁
     */
    public Object lock = new Object();

    /**
     * The holder's instance is created when the holder class is first initialized, which the JVM
     * does once, on first access.
     */
    public static final SharedPrefsStore getInstance() {
        return SingletonHolder.getInstance();
    }

    public static final class SingletonHolder {

        public static final SharedPrefsStore instance = new SharedPrefsStore();

        public static SharedPrefsStore getInstance() {
            return instance;
        }

    }

    /**
     * Read only by createDelegate, and defaults to 1.
     */
    public int storeType = 1;

    /**
     * A separately constructed instance still forwards to the singleton's delegate, because
     * getDelegate reads the holder rather than this.
     */
    public SharedPrefsStore() {
    }

    @Override
    public boolean contains(String key) {
        return getDelegate().contains(key);
    }

    @Override
    public void remove(String key) {
        // The one-argument remove goes to the delegate's remove. The two-argument overload further
        // down goes to delete instead.
        getDelegate().remove(key);
    }

    @Override
    public Boolean getBoolean(String group, String key, boolean defValue) {
        return getDelegate().getBoolean(group, key, defValue);
    }

    @Override
    public Integer getInt(String group, String key, int defValue) {
        return getDelegate().getInt(group, key, defValue);
    }

    @Override
    public Long getLong(String group, String key) {
        return getDelegate().getLong(group, key);
    }

    @Override
    public Long getLong(String group, String key, Long defValue) {
        return getDelegate().getLong(group, key, defValue);
    }

    @Override
    public Parcelable getParcelable(String group, String key, Class<? extends Parcelable> clazz) {
        return getDelegate().getParcelable(group, key, clazz);
    }

    @Override
    public String getString(String group, String key) {
        return getDelegate().getString(group, key);
    }

    @Override
    public String getString(String group, String key, String defValue) {
        return getDelegate().getString(group, key, defValue);
    }

    @Override
    public Set<String> getStringSet(String group, String key, Set<String> defValue) {
        return getDelegate().getStringSet(group, key, defValue);
    }

    @Override
    public void put(String group, String key, Object value) {
        getDelegate().put(group, key, value);
    }

    @Override
    public void clear() {
        getDelegate().clear();
    }

    @Override
    public void register(String fileName, SharedPreferences sharedPreferences) {
        getDelegate().register(fileName, sharedPreferences);
    }

    @Override
    public void init(Application application) {
        // Like every forwarding method, this creates the delegate first if none exists yet.
        getDelegate().init(application);
    }

    @Override
    public void delete(String group, String key) {
        getDelegate().delete(group, key);
    }

    /**
     * 根据存储类型创建存储代理
     *
     * @return 存储代理
     */
    public final PreferenceStore createDelegate() {
        // Called only from getDelegate while the lock is held, so at most one delegate is built
        // per null state.
        if (this.storeType == 1) {
            return DelegateFactory.create();
        } else {
            return DelegateFactory.create();
        }
    }

    public final PreferenceStore getDelegate() {

        // A first read without locking serves the common case once the volatile delegate is set.
        PreferenceStore result = SingletonHolder.getInstance().delegate;
        if (result == null) {

            synchronized (SingletonHolder.getInstance().lock) {

                // The re-read under the lock stops a thread that waited on the lock from replacing
                // a delegate another thread just created.
                result = SingletonHolder.getInstance().delegate;
                if (result == null) {

                    result = SingletonHolder.getInstance().createDelegate();
                    // The volatile write publishes the fully built delegate to threads that take
                    // the lock-free path.
                    SingletonHolder.getInstance().delegate = result;

                }
            }
        }

        return result;
    }

    public void remove(String group, String key) {
        delete(group, key);
    }

    public void removeValue(String group, String key) {
        delete(group, key);
    }

    public void putString(String group, String key, String value) {
        put(group, key, value);
    }

    public void putBoolean(String group, String key, boolean value) {
        // The primitive is boxed into Object before the generic put is called.
        put(group, key, value);
    }

    public void putLong(String group, String key, long value) {
        put(group, key, value);
    }

    public void save(String group, String key, Object value) {
        put(group, key, value);
    }

    public void encode(String group, String key, Object value) {
        put(group, key, value);
    }

    public void encodeBoolean(String group, String key, boolean value) {
        put(group, key, value);
    }

    public void encodeString(String group, String key, String value) {
        put(group, key, value);
    }

    /**
     * Unboxes the Boolean returned by the delegate, so a null result would throw
     * NullPointerException.
     */
    public boolean decodeBoolean(String group, String key, boolean defValue) {
        return getBoolean(group, key, defValue);
    }

    /**
     * Unboxes the delegate's Integer in the same way as decodeBoolean.
     */
    public int decodeInt(String group, String key, int defValue) {
        return getInt(group, key, defValue);
    }

    public String decodeString(String group, String key, String defValue) {
        return getString(group, key, defValue);
    }

    /**
     * Uses the getString overload without a default, so the result is whatever the delegate
     * returns for a missing key.
     */
    public String decodeStringOrNull(String group, String key) {
        return getString(group, key);
    }

    public Set<String> decodeStringSet(String group, String key, Set<String> defValue) {
        return getStringSet(group, key, defValue);
    }

    public String readString(String group, String key) {
        return getString(group, key);
    }

    /** Drops the delegate; the next call creates a fresh one. */
    public void release() {
        // Uses the same lock as getDelegate, so clearing cannot interleave with creating.
        synchronized (SingletonHolder.getInstance().lock) {
            SingletonHolder.getInstance().delegate = null;
        }
    }
}
