/*
 * Plain holder for a named event with an integer value and a kind, either COMMON or PV, read
 * through getters.
 */
package com.baidu.abtest.statistic.event;

public class Event {
    public String eventName;
    public EventType type;
    public int value;

    public String getEventName() {
        return eventName;
    }

    public EventType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public enum EventType {
        COMMON,
        PV
    }
}
