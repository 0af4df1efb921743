// Stand-in for the searchbox start-up count statistics (Baidu SDK, not served): nothing is counted
// or uploaded.
package com.baidu.searchbox;

public final class StartupCountStatsController {
    private StartupCountStatsController() {
    }

    public static void resetDefaultUploadID() {
    }

    public static void init() {
    }
}
