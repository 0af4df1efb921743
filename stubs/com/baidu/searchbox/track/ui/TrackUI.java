// Stand-in for the searchbox page-trace entry (Baidu SDK, not served): the activity and fragment
// page of one visit.
package com.baidu.searchbox.track.ui;

public final class TrackUI {
    private final String activityPage;
    private final String fragmentPage;

    public TrackUI(String activityPage, String fragmentPage) {
        this.activityPage = activityPage;
        this.fragmentPage = fragmentPage;
    }

    public String getActivityPage() {
        return activityPage;
    }

    public String getFragmentPage() {
        return fragmentPage;
    }

}
