// Stand-in for the Poly cashier SDK's per-panel statistics (com.baidu.poly.statistics.StatisticsImpl): events are
// collected and, on flush, written to the debug log; no statistics server is called.
package com.baidu.poly.statistics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class StatisticsImpl {
    private final String type;
    private final List<StatisticsEvent> events = new ArrayList<>();

    public StatisticsImpl(String type, Bundle params) {
        this.type = type;
    }

    public synchronized void addEvent(StatisticsEvent event) {
        if (event != null) {
            events.add(event);
        }
    }

    public synchronized void flush() {
        for (StatisticsEvent event : events) {
            StatisticsUtil.record(event);
        }
        events.clear();
    }
}
