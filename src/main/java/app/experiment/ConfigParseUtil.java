/*
 * Turns an experiment configuration JSON object into the manager's runtime state. Settings and the
 * persisted version come from top-level fields, and each entry of the "exps" array yields one
 * experiment model, one event copy per event id and one flag per component key. parseConfigString
 * and parseConfigStringWithFilter parse text and delegate to parseConfig and
 * parseConfigWithFilter, which both call parseVersionConfig and then parseExperimentConfig on the
 * manager singleton. Experiment parsing builds every map and list locally and hands them to the
 * stores only after all entries have parsed, so a failure leaves the stores as they were.
 * Deprecated keys, when given, let the new config's component values override or supply individual
 * flags, but only in debug mode.
 */
package app.experiment;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.searchbox.config.ABTestConfig;

import app.util.LogUtil;

import config.ExperimentListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParseUtil {

    /**
     * Appends one event per id in events, each carrying experiment's exp id, group id, expiry and
     * upload flag, so an experiment with events ["a","b"] adds two entries that differ only in
     * event id. Null arguments add nothing, and a JSONException partway through the array is
     * logged while the entries already added stay in the list.
     */
    public static void addEventsToList(List<model.ExperimentEvent> eventList, JSONArray events, model.ExperimentEvent experiment) {
        if (events == null || experiment == null || eventList == null) {
            return;
        }

        try {
            for (int i = 0, size = events.length(); i < size; i++) {
                String eid = events.getString(i);
                model.ExperimentEvent eventCopy = new model.ExperimentEvent(
                        experiment.getExpId(), experiment.getGroupId(), eid, experiment.getExpiredTime(), experiment.isNeedUpload());
                eventList.add(eventCopy);
            }
        } catch (JSONException e) {
            LogUtil.warn("ConfigParseUtil", "parse config JSONException!", e);
        }
    }

    /**
     * Adds one flag per key of componetsKeyValues, tagged with expId. Worked override: with key
     * "a" in deprecatedKeys, componetsKeyValues {"a":1} and curExpComponentValues {"a":2}, debug
     * mode yields a flag of 2 while a release build yields 1; a key absent from
     * curExpComponentValues keeps its base value. A JSONException stops the loop and keeps the
     * flags added so far.
     */
    public static void parseComponentValues(List<model.ExperimentFlag> componentList,
                                            int expId,
                                            List<String> deprecatedKeys,
                                            JSONObject componetsKeyValues,
                                            JSONObject curExpComponentValues) {

        if (componetsKeyValues == null || componentList == null) {
            return;
        }

        Iterator<String> keys = componetsKeyValues.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = componetsKeyValues.get(key);
                if (ABTestConfig.isDebug() && deprecatedKeys != null) {
                    // 仅在Debug模式下，deprecatedKeys中的key使用curExpComponentValues的值覆盖
                    // 否则直接使用componetsKeyValues的值
                    if (curExpComponentValues != null && deprecatedKeys.contains(key)
                            && curExpComponentValues.has(key)) {
                        value = curExpComponentValues.get(key);
                    }
                }

                model.ExperimentFlag component = new model.ExperimentFlag(expId, key, value);
                componentList.add(component);
            }
        } catch (JSONException e) {
            LogUtil.warn("ConfigParseUtil", "parse config JSONException!", e);
        }
    }

    /**
     * Adds flags only for keys of curExpComponentValues that also appear in deprecatedKeys.
     * deprecatedKeys is dereferenced without a null check, so it must be non-null; the caller in
     * parseExperimentConfig reaches this only after hasAnyKeyIn returned true, which cannot happen
     * for a null list.
     */
    public static void parseFilteredComponentValues(List<model.ExperimentFlag> componentList,
                                                    int expId,
                                                    List<String> deprecatedKeys,
                                                    JSONObject curExpComponentValues) {

        if (curExpComponentValues == null || componentList == null) {
            return;
        }

        Iterator<String> keys = curExpComponentValues.keys();
        try {
            while (keys.hasNext()) {
                Object value;
                String key = keys.next();
                if (deprecatedKeys.contains(key)) {
                    value = curExpComponentValues.get(key);
                    model.ExperimentFlag component = new model.ExperimentFlag(expId, key, value);
                    componentList.add(component);
                }
            }
        } catch (JSONException e) {
            LogUtil.warn("ConfigParseUtil", "parse config JSONException!", e);
        }
    }

    /**
     * Returns true as soon as one key of jsonObj is found in keyList. A null argument, or an
     * object with no keys, gives false, and each lookup is a linear scan of keyList.
     */
    public static boolean hasAnyKeyIn(List<String> keyList, JSONObject jsonObj) {
        if (keyList == null || jsonObj == null) {
            return false;
        }

        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (keyList.contains(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies the intervals and log size to the live settings on every call, then persists
     * version, client id, raw config, upload interval and app version only when version differs
     * from the stored one. Both intervals are scaled by 1000, so an "upload_interval" of 30
     * becomes 30000.
     */
    public static void parseVersionConfig(ExperimentManager manager, JSONObject jsonObject) {
        try {
            // String.valueOf accepts either a numeric or a string "version", so 12 and "12" both
            // compare equal to a stored "12".
            String version = String.valueOf(jsonObject.get("version"));
            long uploadIntval = jsonObject.getLong("upload_interval");
            long gritIntval = jsonObject.getLong("grit_intval");
            int logSize = jsonObject.getInt("log_size");
            String clientId = jsonObject.getString("client_id");
            // optString makes "app_version" optional, giving an empty string when it is absent,
            // whereas the five fields above are required and a missing one aborts the method
            // before any setting changes.
            String appVersion = jsonObject.optString("app_version");
            StatisticConfig config = manager.getSettings();
            config.setUploadInterval(uploadIntval * 1000);
            config.setRetryInterval(gritIntval * 1000);
            config.setMaxFileSize(logSize);

            // 只有版本变化时才保存新的配置内容
            String oldVersion = manager.getStoredVersion();
            LogUtil.verbose("ConfigParseUtil", "parse config old version  = " + oldVersion + ", curr version = " + version);
            // The settings above are already applied when this check runs, so an exception from
            // here on leaves the new intervals in effect while the stored version stays as it was.
            if (!oldVersion.equals(version)) {
                ExperimentListener configEditor = manager.getConfigEditor();
                configEditor.setVersion(version);
                configEditor.setClientId(clientId);
                configEditor.setConfig(jsonObject.toString());
                configEditor.setUploadInterval(uploadIntval * 1000);
                configEditor.setAppVersion(appVersion);
            }
        } catch (JSONException e) {
            LogUtil.warn("ConfigParseUtil", "parse config JSONException!", e);
        } catch (Exception e) {
            LogUtil.warn("ConfigParseUtil", "parse config Exception!", e);
        }
    }

    /**
     * Rebuilds every experiment, event and flag from the "exps" array. A missing "exps" or a
     * malformed entry throws before the four store setters run, leaving the previous state; an
     * empty array also leaves it untouched. If two entries share an exp id, the later one wins in
     * both maps, but both add events and flags.
     */
    public static void parseExperimentConfig(ExperimentManager manager, JSONObject jsonObject, List<String> deprecatedKeys, boolean isReadCache) {
        try {
            JSONArray exps = jsonObject.getJSONArray("exps");
            if (exps != null && exps.length() > 0) {
                HashMap<Integer, model.ExperimentEvent> newExpMap = new HashMap<Integer, model.ExperimentEvent>();
                HashMap<Integer, JSONObject> componentsMap = new HashMap<Integer, JSONObject>();
                ArrayList<model.ExperimentFlag> componentList = new ArrayList<model.ExperimentFlag>();
                ArrayList<model.ExperimentEvent> newExpList = new ArrayList<model.ExperimentEvent>();
                for (int i = 0, size = exps.length(); i < size; i++) {
                    JSONObject exp = exps.getJSONObject(i);
                    if (exp == null) {
                        continue;
                    }

                    int expId = exp.getInt("exp_id");
                    long expiredTime = exp.getLong("expired_time");
                    boolean isNeedUpload = exp.getBoolean("is_upload");
                    // "is_immediate" defaults to false, so an entry without it follows the
                    // stored-state branch below unless isReadCache is set.
                    boolean needRecord = exp.optBoolean("is_immediate", false);
                    JSONArray events = exp.getJSONArray("events");
                    model.ExperimentEvent expModel = new model.ExperimentEvent(expId, expiredTime, isNeedUpload);
                    // Outside a cache read, a non-immediate experiment keeps the group id the
                    // experiment store already holds and its stored switch values, not the
                    // "components_key" and values in this config; the new values feed only the
                    // debug override for deprecated keys.
                    if (!isReadCache && !needRecord) {
                        model.ExperimentEvent curExpEvent = manager.getExperimentStore().getExperiment(expId);
                        int curGroupId = curExpEvent != null ? curExpEvent.getGroupId() : 0;
                        // A missing stored experiment counts as group 0, which turns off upload
                        // for this experiment and sets no group id.
                        if (curGroupId == 0) {
                            expModel.setNeedUpload(false);
                        } else {
                            expModel.setGroupId(curGroupId);
                        }

                        JSONObject curExpComponentKeValue = manager.getConfigStore().getSwitchJson(expId);
                        // getJSONObject throws when "components_values" is absent, so the key is
                        // required in both branches and its absence aborts the whole parse.
                        JSONObject curExpComponentValues = exp.getJSONObject("components_values");
                        if (curExpComponentKeValue != null) {
                            componentsMap.put(expId, curExpComponentKeValue);
                            parseComponentValues(componentList, expId, deprecatedKeys, curExpComponentKeValue, curExpComponentValues);
                        } else if (ABTestConfig.isDebug() && hasAnyKeyIn(deprecatedKeys, curExpComponentValues)) {
                            // Reached only when no stored values exist, in debug mode, and when
                            // the new values contain a deprecated key; otherwise this experiment
                            // gets no flags. Because parseConfig passes null deprecatedKeys, this
                            // path never runs from there.
                            parseFilteredComponentValues(componentList, expId, deprecatedKeys, curExpComponentValues);
                        }
                    } else {
                        // Cache reads and immediate experiments take their group id and component
                        // values straight from the config entry, with no deprecated-key override.
                        expModel.setGroupId(exp.getInt("components_key"));
                        JSONObject curExpComponentValues = exp.getJSONObject("components_values");
                        componentsMap.put(expId, curExpComponentValues);
                        parseComponentValues(componentList, expId, deprecatedKeys, curExpComponentValues, null);
                    }
                    // Stored even when the experiment produced no flags, so every parsed entry
                    // appears in the experiment map.
                    newExpMap.put(expId, expModel);
                    addEventsToList(newExpList, events, expModel);
                }
                // The stores receive the freshly built collections only here, after every entry
                // has parsed.
                manager.getExperimentStore().setExperimentMap(newExpMap);
                manager.getExperimentStore().setExperimentList(newExpList);
                manager.getConfigStore().setSwitchJsonMap(componentsMap);
                manager.getConfigStore().setFlags(componentList);
            }
        } catch (JSONException e) {
            LogUtil.warn("ConfigParseUtil", "parse config JSONException!", e);
        } catch (Exception e) {
            LogUtil.warn("ConfigParseUtil", "parse config Exception!", e);
        }
    }

    /**
     * Null or empty text is ignored, and text that isn't a JSON object is logged and dropped,
     * leaving the state unchanged.
     */
    public static void parseConfigString(final Context context, final String configString, boolean isReadCache) {
        if (TextUtils.isEmpty(configString)) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(configString);
            ConfigParseUtil.parseConfig(context, jsonObj, isReadCache);
        } catch (JSONException e) {
            LogUtil.warn("ConfigParseUtil", "parse config JSONException!", e);
        }
    }

    /**
     * Uses the manager singleton and passes null deprecated keys, so neither the debug override
     * nor the filtered flags apply on this path. The logged duration covers both the version and
     * the experiment parsing.
     */
    public static void parseConfig(final Context context, final JSONObject jsonObject, boolean isReadCache) {
        ExperimentManager manager = ExperimentManager.getInstance(context);
        LogUtil.verbose("ConfigParseUtil", "start parse config, isNeedLoad now: " + isReadCache + " configue: " + jsonObject.toString());
        long start = System.currentTimeMillis();
        parseVersionConfig(manager, jsonObject);
        // parse exp config
        parseExperimentConfig(manager, jsonObject, null, isReadCache);
        LogUtil.verbose("ConfigParseUtil", "parseExperimentConfig consume Time : " + (System.currentTimeMillis() - start));
    }

    public static void parseConfigStringWithFilter(Context context,
                                                   String deprecatedConfigString, List<String> deprecatedKeys) {

        if (TextUtils.isEmpty(deprecatedConfigString)) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(deprecatedConfigString);
            ConfigParseUtil.parseConfigWithFilter(context, jsonObj, deprecatedKeys);
        } catch (JSONException e) {
            LogUtil.warn("ConfigParseUtil", "parse config JSONException!", e);
        }
    }

    public static void parseConfigWithFilter(Context context,
                                             JSONObject deprecatedJson,
                                             List<String> deprecatedKeys) {

        ExperimentManager manager = ExperimentManager.getInstance(context);
        long start = System.currentTimeMillis();
        parseVersionConfig(manager, deprecatedJson);
        // isReadCache is fixed to false here, so non-immediate experiments take their group ids
        // and switch values from the stored state, and deprecatedKeys only adjusts flag values.
        parseExperimentConfig(manager, deprecatedJson, deprecatedKeys, false);
        LogUtil.verbose("ConfigParseUtil", "parseExperimentConfig consume Time : " + (System.currentTimeMillis() - start));
    }
}
