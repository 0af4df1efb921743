/*
 * Holds the process-wide experiment state and answers flag lookups. One lazily built instance owns
 * the settings, the experiment store, the poster that store is given, the switch store and the
 * config editor that persists the raw config. Values come from two sources: switches loaded from
 * AbTestPrefs into the registry, which take precedence, and flags parsed from the stored config by
 * ConfigParseUtil. refresh reloads both. getExperimentList and getExperimentInfos merge
 * upload-eligible experiments, registry switch names and the prefs' sap data into id/group pairs.
 */
package app.experiment;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.abtest.Environment;
import com.baidu.searchbox.common.runtime.AppRuntime;
import com.baidu.searchbox.config.ABTestConfig;

import abtest.AbTestPrefs;
import abtest.AbTestSwitch;
import abtest.AbTestSwitchRegistry;

import config.ExperimentConfigStore;
import config.ExperimentListener;

import env.EnvironmentHolder;

import prefs.GlobalPrefs;
import prefs.UploadPrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentManager {
    public StatisticConfig settings;
    public final ExperimentStatisticProcessor experimentStore;
    public final ExperimentStatisticPoster remoteStore;
    public final ExperimentSwitches configStore;

    public Context appContext;

    public ExperimentListener configEditor;

    public final AbTestSwitchRegistry switchManager;


    public volatile static ExperimentManager instance;

    /**
     * Double-checked locking: instance is volatile, so a thread that sees it non-null also sees
     * the fields the constructor set. The context of the first call builds the instance, and
     * contexts passed later are ignored.
     */
    public static ExperimentManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ExperimentManager.class) {
                if (instance == null) {
                    instance = new ExperimentManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Settings must exist before the poster and the processor receive them, and the poster needs
     * the config editor, which is created as an ExperimentConfigStore so the cast holds. Only the
     * application context is kept, not the caller's.
     */
    public ExperimentManager(Context context) {
        appContext = context.getApplicationContext();
        GlobalPrefs.init(appContext);
        UploadPrefs.init(appContext);
        initSettings();
        configStore = new ExperimentSwitches(appContext);
        configEditor = new ExperimentConfigStore(appContext);
        remoteStore = new ExperimentStatisticPoster(appContext, (ExperimentConfigStore) configEditor, settings);
        experimentStore = new ExperimentStatisticProcessor(appContext, settings, remoteStore);
        switchManager = new AbTestSwitchRegistry();
    }

    /**
     * Re-parses the persisted config together with deprecatedKeys through
     * parseConfigStringWithFilter; nothing happens when no config is stored.
     */
    @Deprecated
    public void addDeprecatedConfig(List<String> deprecatedKeys) {
        String deprecatedConfigString = configEditor.getConfig();
        if (!TextUtils.isEmpty(deprecatedConfigString)) {
            ConfigParseUtil.parseConfigStringWithFilter(appContext, deprecatedConfigString, deprecatedKeys);
        }
    }

    public boolean isInGroup(int expId) {
        return experimentStore.isNeedUploadById(expId);
    }

    public StatisticConfig getSettings() {
        return settings;
    }

    public ExperimentStatisticProcessor getExperimentStore() {
        return experimentStore;
    }

    /**
     * 获取开关
     */
    public void refresh() {
        // Switches are loaded before the cached config is parsed with isReadCache true, so group
        // ids and component values come straight from the stored config.
        loadSwitches();
        String config = configEditor.getConfig();
        if (!TextUtils.isEmpty(config)) {
            ConfigParseUtil.parseConfigString(appContext, config, true);
        }
    }

    public String getConfigKey() {
        return configEditor.getConfigKey();
    }

    public AbTestSwitchRegistry getSwitchManager() {
        return switchManager;
    }

    /**
     * Builds id/group pairs from three sources in this order: experiments eligible for upload,
     * registry switches named "id_group", and the "id_group" strings of the sap data JSON array.
     * "123_4" gives (123,4), "abc_4" gives (0,4) through parseIntSafe, and "1_2_3" is skipped
     * because it splits into three parts. contains relies on ExperimentKey.equals, so a repeated
     * pair is added once.
     */
    public ArrayList<ExperimentKey> getExperimentList() {
        ArrayList<ExperimentKey> experiments = experimentStore.getNeedUploadEvents();
        if (experiments == null) {
            experiments = new ArrayList<ExperimentKey>();
        }
        List<AbTestSwitch> switchList = ExperimentManager.getInstance(AppRuntime.getAppContext()).getSwitchManager().getSwitches();
        for (int i = 0; i < switchList.size(); i++) {
            String switchKey = switchList.get(i).getName();
            String[] array = switchKey.split("_");
            if (array.length == 2) {
                ExperimentKey key = new ExperimentKey(parseIntSafe(array[0]), parseIntSafe(array[1]));
                if (!experiments.contains(key)) {
                    experiments.add(key);
                }
            }
        }
        // Malformed sap data only skips this source; the pairs from the first two sources are
        // still returned.
        String sapData = AbTestPrefs.getInstance().getSapData();
        try {
            JSONArray jsonArray = new JSONArray(sapData);
            for (int i = 0; i < jsonArray.length(); i++) {
                String abSwitch = jsonArray.getString(i);
                String[] array = abSwitch.split("_");
                if (array.length == 2) {
                    ExperimentKey key = new ExperimentKey(parseIntSafe(array[0]), parseIntSafe(array[1]));
                    if (!experiments.contains(key)) {
                        experiments.add(key);
                    }
                }
            }
        } catch (JSONException ignored) {
            if (ABTestConfig.isDebug()) {
                Log.d("ExperimentManager", "ABTest  getExperimentInfoList sapData parse json error");
            }
        }
        return experiments;
    }

    /**
     * Any parse failure, including null or non-numeric text, yields 0, so a malformed part becomes
     * id or group 0 instead of throwing.
     */
    public final int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Gathers the same three sources as getExperimentList, but as raw "id_group" strings in a set.
     * Only strings with exactly two parts are emitted, each as a JSON array of two strings, so
     * "12_3" appears as ["12","3"] inside the outer array. Strings dedupe by text, so "012_3" and
     * "12_3" both appear, and the output order follows the set's iteration.
     */
    public String getExperimentInfos() {
        HashSet<String> set = experimentStore.getNeedUploadKeys();
        List<AbTestSwitch> switchList = ExperimentManager.getInstance(AppRuntime.getAppContext()).getSwitchManager().getSwitches();
        for (int i = 0; i < switchList.size(); i++) {
            AbTestSwitch abSwitch = switchList.get(i);
            set.add(abSwitch.getName());
        }
        String sapData = AbTestPrefs.getInstance().getSapData();
        try {
            JSONArray jsonArray = new JSONArray(sapData);
            for (int i = 0; i < jsonArray.length(); i++) {
                String abSwitch = jsonArray.getString(i);
                set.add(abSwitch);
            }
        } catch (JSONException ignored) {
            if (ABTestConfig.isDebug()) {
                Log.d("ExperimentManager", "ABTest getExperimentInfos sapData parse json error");
            }
        }
        JSONArray array = new JSONArray();
        for (String experimentKeyName : set) {
            String[] arr = experimentKeyName.split("_");
            if (arr.length == 2) {
                JSONArray expInfo = new JSONArray();
                expInfo.put(arr[0]);
                expInfo.put(arr[1]);
                array.put(expInfo);
            }
        }
        return array.toString();
    }

    /**
     * 判断本地配置或开关中是否存在该key
     */
    public synchronized boolean hasKey(String key) {
        // Synchronized, unlike the typed getters below, which read both sources without locking.
        boolean result = configStore.hasSwitch(key);
        result = result || switchManager.hasSwitch(key);
        return result;
    }

    /**
     * Registry switches take precedence: the config flag is consulted only when no switch with
     * this key exists, and trueDefaultValue goes to whichever source answers. The same rule holds
     * for every typed getter below.
     */
    public boolean getBoolean(String key, boolean trueDefaultValue) {
        if (switchManager.hasSwitch(key)) {
            return switchManager.getBooleanSwitch(key, trueDefaultValue);
        }
        return configStore.getBooleanSwitch(key, trueDefaultValue);
    }

    public String getString(String key, String trueDefaultValue) {
        if (switchManager.hasSwitch(key)) {
            return switchManager.getStringSwitch(key, trueDefaultValue);
        }
        return configStore.getStringSwitch(key, trueDefaultValue);
    }

    /**
     * No default is involved here; whatever the chosen source returns for the key is passed
     * through.
     */
    public Object getObject(String key) {
        if (switchManager.hasSwitch(key)) {
            return switchManager.getRawSwitch(key);
        }
        return configStore.getSwitchValue(key);
    }

    /**
     * Starts from the config flags and overlays each registry switch under its getKey, so a switch
     * overwrites a flag with the same key. Switches with an empty key or a null value are skipped.
     */
    public JSONObject getRawFlags() {
        JSONObject rawFlags = configStore.getRawFlags();
        List<AbTestSwitch> abTestSwitches = switchManager.getSwitches();
        for (int i = 0; i < abTestSwitches.size(); i++) {
            AbTestSwitch switchObject = abTestSwitches.get(i);
            String key = switchObject.getKey();
            Object value = switchObject.getValue();
            if (TextUtils.isEmpty(key) || value == null) {
                continue;
            }
            try {
                rawFlags.put(key, value);
            } catch (JSONException ignored) {
                if (ABTestConfig.isDebug()) {
                    Log.d("ExperimentManager", "ABTest rawFlags put error");
                }
            }
        }
        return rawFlags;
    }

    public double getDouble(String key, double trueDefaultValue) {
        if (switchManager.hasSwitch(key)) {
            return switchManager.getDoubleSwitch(key, trueDefaultValue);
        }
        return configStore.getDoubleSwitch(key, trueDefaultValue);
    }

    public int getInt(String key, int trueDefaultValue) {
        if (switchManager.hasSwitch(key)) {
            return switchManager.getIntSwitch(key, trueDefaultValue);
        }
        return configStore.getIntSwitch(key, trueDefaultValue);
    }

    public long getLong(String key, long trueDefaultValue) {
        if (switchManager.hasSwitch(key)) {
            return switchManager.getLongSwitch(key, trueDefaultValue);
        }
        return configStore.getLongSwitch(key, trueDefaultValue);
    }

    /**
     * 在离线配置的各实验中查找key为k的int值，
     * 未找到或解析失败时返回defaultValue
     */
    @Deprecated
    public int getDeprecatedInt(String k, int defaultValue) {
        // The first experiment whose "components_values" contains k decides the result. If that
        // value can't be read as an int, defaultValue comes back without later experiments being
        // checked, and because every exception is swallowed, a missing or malformed config also
        // yields defaultValue.
        String configString = configEditor.getConfig();
        try {
            JSONObject configJson = new JSONObject(configString);
            JSONArray exps = configJson.getJSONArray("exps");
            for (int i = 0; i < exps.length(); ++i) {
                JSONObject exp = exps.getJSONObject(i);
                JSONObject configs = exp.getJSONObject("components_values");
                Iterator<String> keys = configs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (TextUtils.equals(k, key)) {
                        return configs.optInt(key, defaultValue);
                    }
                }
            }
        } catch (Exception ignored) {}
        return defaultValue;
    }

    public void setEnvironment(Environment environment) {
        EnvironmentHolder.setEnvironment(environment);
    }

    /**
     * Sending is disabled and upload is enabled. This runs in the constructor before the poster
     * and the processor are built, because both receive this object.
     */
    public final void initSettings() {
        settings = new StatisticConfig.Builder()
                .setSendEnabled(false)
                .setUploadEnabled(true)
                .build();
    }

    public String getStoredVersion() {
        return configEditor.getVersion();
    }

    public ExperimentListener getConfigEditor() {
        return configEditor;
    }

    public ExperimentSwitches getConfigStore() {
        return configStore;
    }
    /**
     * Adds one registry switch per key in AbTestPrefs, reading "data", "sid", "version" and
     * "instant" from that key's stored JSON. Absent fields become null data, empty strings or
     * version 0. A key whose stored value isn't a JSON object is skipped, and the remaining keys
     * still load.
     */
    public void loadSwitches() {
        for (String key : AbTestPrefs.getInstance().getSwitchKeys()) {
            String switchJsonString = AbTestPrefs.getInstance().getSwitchValue(key);
            try {
                JSONObject json = new JSONObject(switchJsonString);
                Object value = json.opt("data");
                String sid = json.optString("sid");
                Long version = json.optLong("version");
                String status = json.optString("instant");
                AbTestSwitch abTestSwitch = new AbTestSwitch(sid, key, value, status, version);
                switchManager.addSwitch(abTestSwitch);
            } catch (JSONException e) {
                if (ABTestConfig.isDebug()) {
                    Log.d("ExperimentManager", "ABTest switchInfo string parse json error");
                }
            }
        }
    }
}
