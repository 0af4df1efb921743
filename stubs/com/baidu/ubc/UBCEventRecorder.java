// Stand-in for the UBC telemetry SDK's uploader (Baidu SDK, not served by any registry): instead of
// sending events to the UBC server it records them in memory, where a test or debug screen reads them.
package com.baidu.ubc;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UBCEventRecorder implements UBCManager {

    /** One event as the app handed it over. */
    public static final class Event {
        public final String eventId;
        public final String content;
        public final int option;

        Event(String eventId, JSONObject content, int option) {
            this.eventId = eventId;
            this.content = content == null ? null : content.toString();
            this.option = option;
        }
    }

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    /** A copy of the events recorded so far, oldest first. */
    public static List<Event> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clear() {
        EVENTS.clear();
    }

    @Override
    public void onEvent(String eventId, JSONObject content) {
        onEvent(eventId, content, 0);
    }

    @Override
    public void onEvent(String eventId, JSONObject content, int option) {
        EVENTS.add(new Event(eventId, content, option));
    }

    /** Upload types come from the UBC server's cloud config; without it nothing is set to upload. */
    @Override
    public String getUploadType(String eventId) {
        return null;
    }
}
