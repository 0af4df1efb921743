/*
 * Acts as one collector over two inner ones, sending each non-null event to the PV or common
 * collector by its type. Counts are summed, listings join PV records before common ones, and
 * recycle is passed to both.
 */
package com.baidu.abtest.statistic.event;

import collector.CommonEventCollector;
import collector.EventCollector;
import collector.EventRecord;
import collector.PvEventCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EventStatistics implements EventCollector {

    public CommonEventCollector commonEvents;
    public PvEventCollector pvEvents;

    public EventStatistics() {
        commonEvents = new CommonEventCollector();
        pvEvents = new PvEventCollector();
    }

    @Override
    public Collection<EventRecord> getEvents() {
        // Sized by the combined count, so the merged list usually needs no regrowth.
        List<EventRecord> list
                = new ArrayList<>(getEventCount());
        // Either collector may return null. A null list is skipped, so the result is always a
        // list, possibly empty.
        if (pvEvents.getEvents() != null) {
            list.addAll(pvEvents.getEvents());
        }
        if (commonEvents.getEvents() != null) {
            list.addAll(commonEvents.getEvents());
        }
        return list;
    }

    @Override
    public void addEvent(int tenderId, int paramId, Event event) {
        if (event != null) {
            switch (event.getType()) {
                case PV:
                    pvEvents.addEvent(tenderId, paramId, event);
                    break;
                case COMMON:
                    commonEvents.addEvent(tenderId, paramId, event);
                    break;
                // Any type other than PV goes to the common collector, the same as COMMON.
                default:
                    commonEvents.addEvent(tenderId, paramId, event);
                    break;
            }
        }
    }

    @Override
    public int getEventCount() {
        return commonEvents.getEventCount() + pvEvents.getEventCount();
    }

    @Override
    public void recycle() {
        pvEvents.recycle();
        commonEvents.recycle();
    }
}
