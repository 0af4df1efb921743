/*
 * Holds one switch value with its name, key, group and timestamp, keeping the value as a plain
 * Object for the registry's typed getters to convert. Equality compares only the key, so
 * List.remove in the registry drops the first switch sharing that key whatever its value.
 */
package abtest;

public class AbTestSwitch {
    public String group;
    public String key;
    public String name;
    public Long timestamp;
    public Object value;

    public AbTestSwitch(String name, String key, Object value, String group, Long timestamp) {
        this.name = name;
        this.key = key;
        this.value = value;
        this.group = group;
        this.timestamp = timestamp;
    }

    public String getName() {
        return this.name;
    }

    public String getKey() {
        return this.key;
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AbTestSwitch) {
            return this.key.equals(((AbTestSwitch) obj).getKey());
        }
        return false;
    }
}
