/*
 * Serves experiment switch values to callers by key, with typed getters that fall back to a
 * default. Flags are kept as a key/value list searched linearly by findFlag. getSwitchValue does
 * the lookup under the object lock. Each typed getter then coerces the raw value: numbers are
 * converted and strings are parsed. A failed parse returns the default, except in debug builds
 * where it is rethrown as ClassCastException. A separate map holds a switch JSON object per
 * experiment id. setFlags and setSwitchJsonMap refresh the two stores, and getRawFlags dumps the
 * current flags as one JSON object.
 */
package app.experiment;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.searchbox.config.ABTestConfig;

import app.util.LogUtil;
import h.ExperimentFlag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentSwitches {

    private static final String TAG = "ExperimentSwitches";
    /**
     * Scanned in order by findFlag, so with duplicate keys the first match wins.
     */
    public List<ExperimentFlag> experimentFlagList;
    public ConcurrentHashMap<Integer, JSONObject> switchJsonMap;
    public Context context;

    public ExperimentSwitches(Context ctx) {
        this.context = ctx;
        switchJsonMap = new ConcurrentHashMap<Integer, JSONObject>();
        experimentFlagList = new ArrayList<ExperimentFlag>();
    }

    public boolean getBooleanSwitch(String key, boolean defaultValue) {
        Object value = getSwitchValue(key);
        // Only a real Boolean counts; a string such as "true" yields the default.
        if (value != null && value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return defaultValue;
        }
    }

    public double getDoubleSwitch(String key, double defaultValue) {
        Object value = getSwitchValue(key);
        try {
            if (value != null) {
                if (value instanceof Double) {
                    return (Double) value;
                } else if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                } else if (value instanceof String) {
                    return Double.valueOf((String) value);
                }
            }
        } catch (NumberFormatException e) {
            if (ABTestConfig.isDebug()) {
                throw new ClassCastException("getDoubleSwitch exception " + e);
            }
        }
        return defaultValue;
    }

    /** find the {@link ExperimentFlag} in the list */
    public final ExperimentFlag findFlag(String key) {
        // A null or empty key finds nothing, and flags whose own name is empty are skipped.
        if (!TextUtils.isEmpty(key)) {
            for (ExperimentFlag flag : experimentFlagList) {
                String flagName = flag.getKey();
                if (!TextUtils.isEmpty(flagName)) {
                    if (key.equals(flagName)) {
                        return flag;
                    }
                }
            }
        }

        return null;
    }

    public int getIntSwitch(String key, int defaultValue) {
        int result = defaultValue;
        Object value = getSwitchValue(key);

        try {
            if (value != null) {
                if (value instanceof Integer) {
                    result= (Integer) value;
                } else if (value instanceof Number) {
                    // Non-integer numbers are truncated, e.g. 3.9 gives 3, but the string "3.9"
                    // fails parseInt and leads to the default or a debug exception.
                    result = ((Number) value).intValue();
                } else if (value instanceof String) {
                    result = Integer.parseInt((String)value);
                }
            }
        } catch (NumberFormatException e) {
            if (ABTestConfig.isDebug()) {
                throw new ClassCastException("getIntSwitch exception " + e);
            }
        }

        return result;
    }

    public long getLongSwitch(String key, long defaultValue) {
        long result = defaultValue;
        Object value = getSwitchValue(key);

        try {
            if (value != null) {
                if (value instanceof Long) {
                    return (Long) value;
                } else if (value instanceof Number) {
                    result = ((Number) value).longValue();
                } else if (value instanceof String) {
                    // Strings are parsed as a double and truncated, so "3.9" gives 3 here, unlike
                    // getIntSwitch.
                    result = (long) Double.parseDouble((String)value);
                }
            }
        } catch (NumberFormatException e) {
            if (ABTestConfig.isDebug()) {
                throw new ClassCastException("getLongSwitch exception " + e);
            }
        }
        return result;
    }

    public synchronized JSONObject getRawFlags() {
        // Built fresh on each call; entries with an empty key or null value are skipped, and a
        // later duplicate key overwrites an earlier one.
        JSONObject flags = new JSONObject();
        try {
            for (ExperimentFlag flag : experimentFlagList) {
                String key = flag.getKey();
                Object value = flag.getValue();

                if (!TextUtils.isEmpty(key) && value != null) {
                    flags.put(key, value);
                }
            }
        } catch (JSONException e) {
            // JSONObject.put throws for values such as NaN; the loop then stops and the partly
            // filled object is returned.
            LogUtil.warn(TAG, " getRawFlags JSONException", e);
        }

        return flags;
    }

    public JSONObject getSwitchJson(int expId) {
        return switchJsonMap.get(Integer.valueOf(expId));
    }

    public String getStringSwitch(String key, String defaultValue) {
        Object value = getSwitchValue(key);

        if (value != null) {
            // Any non-null value is converted with String.valueOf, e.g. Integer 5 gives "5".
            return String.valueOf(value);
        }

        return defaultValue;
    }


    /**
     * Synchronized so the flag list cannot be replaced by setFlags during the scan.
     */
    public synchronized Object getSwitchValue(String key) {
        Object value = null;

        ExperimentFlag flag = findFlag(key);

        if (flag != null) {
            value = flag.getValue();
        }

        return value;
    }

    public synchronized boolean hasSwitch(String key) {
        return findFlag(key) != null;
    }

    public synchronized void setFlags(List<ExperimentFlag> flags) {
        // A null argument throws from addAll after the clear, leaving no flags.
        this.experimentFlagList.clear();
        this.experimentFlagList.addAll(flags);
    }


    public synchronized void setSwitchJsonMap(HashMap<Integer, JSONObject> map) {
        // Dropping absent ids and then overwriting, rather than clearing first, keeps ids present
        // in both maps readable by getSwitchJson throughout the update.
        this.switchJsonMap.keySet().retainAll(map.keySet());

        this.switchJsonMap.putAll(map);
        LogUtil.verbose(TAG, "setSwitchJSonMap, experiment count = " + switchJsonMap.size());
    }


}
