// Stand-in for the Poly cashier SDK's statistics event (com.baidu.poly.statistics.StatisticsEvent): an id with
// key/value data, built by the cashier views.
package com.baidu.poly.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsEvent {
    private final String id;
    private final JSONObject data = new JSONObject();

    public StatisticsEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public StatisticsEvent put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException ignored) {
            // Only non-finite numbers are rejected; such a value is left out.
        }
        return this;
    }

    public StatisticsEvent addParam(String key, String value) {
        return put(key, value);
    }

    public StatisticsEvent addAttribute(String key, String value) {
        return put(key, value);
    }

    public StatisticsEvent setExtra(JSONObject extra) {
        return put("extra", extra);
    }

    @Override
    public String toString() {
        return id + " " + data;
    }
}
