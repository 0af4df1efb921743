/*
 * Keeps an in-memory list of switches and answers typed lookups by key. Every getter goes through
 * getRawSwitch, which uses findSwitch to take the first switch with a matching key. The getter
 * then converts that switch's Object value or falls back to the caller's default. Numeric getters
 * accept boxed numbers and numeric strings. A string that does not parse gives the default, or a
 * ClassCastException when ABTestConfig.isDebug() is true, and values of other types yield the
 * default without error.
 */
package abtest;

import android.text.TextUtils;

import com.baidu.searchbox.config.ABTestConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AbTestSwitchRegistry {
    public String name = "AbTestSwitches";
    /**
     * Synchronized list: single adds and removes lock it themselves, but iteration needs the
     * caller to hold its lock.
     */
    public List<AbTestSwitch> switches;

    public AbTestSwitchRegistry() {
        this.switches = Collections.synchronizedList(new ArrayList<>());
    }

    public void addSwitch(AbTestSwitch abTestSwitch) {
        this.switches.add(abTestSwitch);
    }

    /**
     * Removes the first entry equal to the argument; since equality is by key, any switch with the
     * same key matches.
     */
    public void removeSwitch(AbTestSwitch abTestSwitch) {
        this.switches.remove(abTestSwitch);
    }

    /**
     * Returns the first switch with the given key. A null or empty key, null entries and empty
     * keys never match.
     */
    public final synchronized AbTestSwitch findSwitch(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Holding the list lock keeps size() and get(i) consistent against a concurrent add or
            // remove during the scan.
            synchronized (this.switches) {
                for (int i = 0; i < this.switches.size(); i++) {
                    AbTestSwitch abTestSwitch = this.switches.get(i);
                    if (abTestSwitch != null) {
                        String switchKey = abTestSwitch.getKey();
                        if (!TextUtils.isEmpty(switchKey) && key.equals(switchKey)) {
                            return abTestSwitch;
                        }
                    }
                }
            }
        }
        return null;
    }

    public boolean getBooleanSwitch(String key, boolean defaultValue) {
        Object rawSwitch = getRawSwitch(key);
        // Only a stored Boolean counts; a string such as "true" returns the default.
        return (rawSwitch == null || !(rawSwitch instanceof Boolean)) ? defaultValue : ((Boolean) rawSwitch).booleanValue();
    }

    public double getDoubleSwitch(String key, double defaultValue) {
        Object rawSwitch = getRawSwitch(key);
        if (rawSwitch != null) {
            try {
                if (rawSwitch instanceof Double) {
                    return ((Double) rawSwitch).doubleValue();
                }
                if (rawSwitch instanceof Number) {
                    return ((Number) rawSwitch).doubleValue();
                }
                if (rawSwitch instanceof String) {
                    // For example, "2.5" gives 2.5, while "abc" throws NumberFormatException and
                    // ends at the default.
                    return Double.valueOf((String) rawSwitch).doubleValue();
                }
            } catch (NumberFormatException e) {
                if (ABTestConfig.isDebug()) {
                    throw new ClassCastException("getDoubleSwitch exception " + e);
                }
            }
        }
        return defaultValue;
    }

    public int getIntSwitch(String key, int defaultValue) {
        Object rawSwitch = getRawSwitch(key);
        if (rawSwitch != null) {
            try {
                if (rawSwitch instanceof Integer) {
                    return ((Integer) rawSwitch).intValue();
                }
                if (rawSwitch instanceof Number) {
                    // Fractions truncate toward zero: a Double 3.9 gives 3.
                    return ((Number) rawSwitch).intValue();
                }
                if (rawSwitch instanceof String) {
                    // Only whole numbers parse: "3.9" fails and gives the default, or throws in
                    // debug.
                    return Integer.parseInt((String) rawSwitch);
                }
            } catch (NumberFormatException e) {
                if (ABTestConfig.isDebug()) {
                    throw new ClassCastException("getIntSwitch exception " + e);
                }
            }
        }
        return defaultValue;
    }

    public long getLongSwitch(String key, long defaultValue) {
        Object rawSwitch = getRawSwitch(key);
        if (rawSwitch != null) {
            try {
                if (rawSwitch instanceof Long) {
                    return ((Long) rawSwitch).longValue();
                }
                if (rawSwitch instanceof Number) {
                    return ((Number) rawSwitch).longValue();
                }
                if (rawSwitch instanceof String) {
                    // Parsed as a double and then cast, so "3.9" gives 3 and "1e3" gives 1000,
                    // unlike getIntSwitch.
                    return (long) Double.parseDouble((String) rawSwitch);
                }
            } catch (NumberFormatException e) {
                if (ABTestConfig.isDebug()) {
                    throw new ClassCastException("getLongSwitch exception " + e);
                }
            }
        }
        return defaultValue;
    }

    public String getStringSwitch(String key, String defaultValue) {
        Object rawSwitch = getRawSwitch(key);
        // Any non-null value is stringified, e.g. Boolean true gives "true".
        return rawSwitch != null ? String.valueOf(rawSwitch) : defaultValue;
    }

    /**
     * Returns the live list, not a copy; iterate it only while synchronized on it.
     */
    public List<AbTestSwitch> getSwitches() {
        return this.switches;
    }

    public synchronized Object getRawSwitch(String key) {
        AbTestSwitch abTestSwitch = findSwitch(key);
        if (abTestSwitch == null) {
            return null;
        }
        return abTestSwitch.getValue();
    }

    public synchronized boolean hasSwitch(String key) {
        return findSwitch(key) != null;
    }
}
