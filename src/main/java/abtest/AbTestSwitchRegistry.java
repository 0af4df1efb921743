package abtest;

import android.text.TextUtils;

import com.baidu.searchbox.config.ABTestConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-memory list of switches with typed getters that fall back to a caller-supplied default.
 */
public class AbTestSwitchRegistry {
    public String name = "AbTestSwitches";
    public List<AbTestSwitch> switches;

    public AbTestSwitchRegistry() {
        // The list is synchronized for single calls; iterating over it still needs a lock on the
        // list.
        this.switches = Collections.synchronizedList(new ArrayList<>());
    }

    public void addSwitch(AbTestSwitch abTestSwitch) {
        this.switches.add(abTestSwitch);
    }

    public void removeSwitch(AbTestSwitch abTestSwitch) {
        this.switches.remove(abTestSwitch);
    }

    /**
     * Returns the first switch whose key equals str. A null or empty str, null entries and empty
     * keys never match.
     */
    public final synchronized AbTestSwitch findSwitch(String str) {
        if (!TextUtils.isEmpty(str)) {
            synchronized (this.switches) {
                for (int i = 0; i < this.switches.size(); i++) {
                    AbTestSwitch abTestSwitch = this.switches.get(i);
                    if (abTestSwitch != null) {
                        String key = abTestSwitch.getKey();
                        if (!TextUtils.isEmpty(key) && str.equals(key)) {
                            return abTestSwitch;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only a real Boolean counts, so a stored string "true" returns the default.
     */
    public boolean getBooleanSwitch(String str, boolean z) {
        Object rawSwitch = getRawSwitch(str);
        return (rawSwitch == null || !(rawSwitch instanceof Boolean)) ? z : ((Boolean) rawSwitch).booleanValue();
    }

    /**
     * Any Number converts; a numeric string is parsed, and other types return the default.
     */
    public double getDoubleSwitch(String str, double d) {
        Object rawSwitch = getRawSwitch(str);
        if (rawSwitch != null) {
            try {
                if (rawSwitch instanceof Double) {
                    return ((Double) rawSwitch).doubleValue();
                }
                if (rawSwitch instanceof Number) {
                    return ((Number) rawSwitch).doubleValue();
                }
                if (rawSwitch instanceof String) {
                    return Double.valueOf((String) rawSwitch).doubleValue();
                }
            } catch (NumberFormatException e) {
                if (ABTestConfig.isDebug()) {
                    throw new ClassCastException("getDoubleSwitch exception " + e);
                }
            }
        }
        return d;
    }

    public int getIntSwitch(String str, int i) {
        Object rawSwitch = getRawSwitch(str);
        if (rawSwitch != null) {
            try {
                if (rawSwitch instanceof Integer) {
                    return ((Integer) rawSwitch).intValue();
                }
                // Other Number types are narrowed: 3.9 becomes 3, and longs above int range wrap.
                if (rawSwitch instanceof Number) {
                    return ((Number) rawSwitch).intValue();
                }
                if (rawSwitch instanceof String) {
                    return Integer.parseInt((String) rawSwitch);
                }
            } catch (NumberFormatException e) {
                if (ABTestConfig.isDebug()) {
                    throw new ClassCastException("getIntSwitch exception " + e);
                }
            }
        }
        return i;
    }

    public long getLongSwitch(String str, long j) {
        Object rawSwitch = getRawSwitch(str);
        if (rawSwitch != null) {
            try {
                if (rawSwitch instanceof Long) {
                    return ((Long) rawSwitch).longValue();
                }
                if (rawSwitch instanceof Number) {
                    return ((Number) rawSwitch).longValue();
                }
                if (rawSwitch instanceof String) {
                    // The string is parsed as a double, then truncated: "12.7" gives 12. Values
                    // above 2^53 lose precision.
                    return (long) Double.parseDouble((String) rawSwitch);
                }
            } catch (NumberFormatException e) {
                if (ABTestConfig.isDebug()) {
                    throw new ClassCastException("getLongSwitch exception " + e);
                }
            }
        }
        return j;
    }

    /**
     * Any non-null value is returned as its string form, so Integer 5 becomes "5".
     */
    public String getStringSwitch(String str, String str2) {
        Object rawSwitch = getRawSwitch(str);
        return rawSwitch != null ? String.valueOf(rawSwitch) : str2;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<AbTestSwitch> getSwitches() {
        return this.switches;
    }

    public synchronized Object getRawSwitch(String str) {
        AbTestSwitch findSwitch = findSwitch(str);
        if (findSwitch == null) {
            return null;
        }
        return findSwitch.getValue();
    }

    public synchronized boolean hasSwitch(String str) {
        return findSwitch(str) != null;
    }
}
