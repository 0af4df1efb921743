// Stand-in for the searchbox page tracer (Baidu SDK, not served). The SDK records page visits
// through its own activity hooks, which this build does not install, so the trace stays empty.
package com.baidu.searchbox.track;

import com.baidu.searchbox.track.ui.TrackUI;

import java.util.LinkedList;

public final class Track {
    private static final Track INSTANCE = new Track();

    private Track() {
    }

    public static Track getInstance() {
        return INSTANCE;
    }

    public TrackUI getLastTrackUI() {
        return null;
    }

    public LinkedList<TrackUI> getAllTrackUIs() {
        return new LinkedList<>();
    }
}
