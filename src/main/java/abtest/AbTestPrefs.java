/*
 * Persists A/B test data in one private SharedPreferences file. The file holds a set of switch
 * keys plus one JSON string per switch, and standalone strings for SAP data, SAP version, trans
 * data and Zeus version. getInstance opens the file and stores it in a static field that every
 * instance method reads, so it must run before any other call. Switch writes update the key set
 * and the per-switch entry in one editor and commit synchronously. The single-value setters apply
 * asynchronously, and missing strings read back as an empty string.
 */
package abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.searchbox.common.runtime.AppRuntime;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class AbTestPrefs {
    public static final String ABTEST_PREF_FILE = "abtestCCS0527";
    public static final String KEY_ABTEST_SAP_DATA = "abtest_sap_data";
    public static final String KEY_ABTEST_SAP_VERSION = "abtest_sap_version";
    public static final String KEY_ABTEST_SWITCH_KEYS = "abtest_switch_keys";
    public static final String KEY_ABTEST_SWITCH_PREFIX = "abtest_";
    public static final String KEY_ABTEST_TRANS_DATA = "abtest_trans_data";
    public static final String KEY_ABTEST_ZEUS_VERSION = "abtest_zeus_version";
    public static AbTestPrefs sTestPrefs;
    public static SharedPreferences sharedSettings;

    /**
     * Creates the singleton and opens the preference file under the class lock, so threads racing
     * on first use share one instance.
     */
    public static AbTestPrefs getInstance() {
        synchronized (AbTestPrefs.class) {
            if (sTestPrefs == null) {
                sTestPrefs = new AbTestPrefs();
                sharedSettings = AppRuntime.getAppContext().getSharedPreferences(ABTEST_PREF_FILE, Context.MODE_PRIVATE);
            }
        }
        return sTestPrefs;
    }

    /**
     * Drops the key from the stored key set and deletes its prefixed entry in one editor; commit
     * returns false if the write to storage fails.
     */
    public boolean removeSwitch(String key) {
        SharedPreferences.Editor editor = sharedSettings.edit();
        Set<String> set = sharedSettings.getStringSet(KEY_ABTEST_SWITCH_KEYS, new HashSet<>());
        if (set != null) {
            // The set returned by getStringSet must not be modified, so a copy is changed and
            // written back.
            Set<String> hashSet = new HashSet<>(set);
            hashSet.remove(key);
            editor.putStringSet(KEY_ABTEST_SWITCH_KEYS, hashSet);
        }
        editor.remove(KEY_ABTEST_SWITCH_PREFIX + key);
        return editor.commit();
    }

    public String getSapData() {
        return sharedSettings.getString(KEY_ABTEST_SAP_DATA, "");
    }

    public String getSapVersion() {
        return sharedSettings.getString(KEY_ABTEST_SAP_VERSION, "");
    }

    /**
     * Reads the entry stored by putSwitch, e.g. key "foo" reads "abtest_foo"; an unknown key gives
     * "".
     */
    public String getSwitchValue(String key) {
        return sharedSettings.getString(KEY_ABTEST_SWITCH_PREFIX + key, "");
    }

    public Set<String> getSwitchKeys() {
        Set<String> set = sharedSettings.getStringSet(KEY_ABTEST_SWITCH_KEYS, new HashSet<>());
        // Returns a copy, so callers may change it without touching the stored set.
        return new HashSet<>(set);
    }

    public String getTransData() {
        return sharedSettings.getString(KEY_ABTEST_TRANS_DATA, "");
    }

    public String getZeusVersion() {
        return sharedSettings.getString(KEY_ABTEST_ZEUS_VERSION, "");
    }

    public void setSapData(String sapData) {
        SharedPreferences.Editor edit = sharedSettings.edit();
        edit.putString(KEY_ABTEST_SAP_DATA, sapData);
        edit.apply();
    }

    public void setSapVersion(String sapVersion) {
        SharedPreferences.Editor edit = sharedSettings.edit();
        edit.putString(KEY_ABTEST_SAP_VERSION, sapVersion);
        edit.apply();
    }

    /**
     * Adds the key to the index set and stores the switch JSON text under the prefixed key in one
     * commit, so the index and the entry change together. A key already present leaves the set
     * unchanged, and its JSON is overwritten.
     */
    public boolean putSwitch(String key, JSONObject switchJson) {
        SharedPreferences.Editor edit = sharedSettings.edit();
        Set<String> set = sharedSettings.getStringSet(KEY_ABTEST_SWITCH_KEYS, new HashSet<>());
        if (set != null) {
            Set<String> hashSet = new HashSet<>(set);
            hashSet.add(key);
            edit.putStringSet(KEY_ABTEST_SWITCH_KEYS, hashSet);
        }
        edit.putString(KEY_ABTEST_SWITCH_PREFIX + key, switchJson.toString());
        return edit.commit();
    }

    public void setTransData(JSONObject transData) {
        // Null or empty objects are ignored, leaving the previously stored text in place.
        if (transData != null && transData.length() != 0) {
            SharedPreferences.Editor edit = sharedSettings.edit();
            edit.putString(KEY_ABTEST_TRANS_DATA, String.valueOf(transData));
            edit.apply();
        }
    }
}
