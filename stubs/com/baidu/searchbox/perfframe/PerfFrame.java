// Stand-in for the searchbox performance-report frame (Baidu SDK, not served). The SDK submits
// performance data to Baidu's servers; this stand-in sends nothing.
package com.baidu.searchbox.perfframe;

public final class PerfFrame {
    private PerfFrame() {
    }

    public void submitPerformanceData(String id, String type, long time, long launchTime,
            String description, String page, String data) {
    }

    public static final class Builder {
        public Builder setNeedMainStackTrace(boolean need) {
            return this;
        }

        public Builder setNeedPageTrace(boolean need) {
            return this;
        }

        public Builder setNeedDynamicperf(boolean need) {
            return this;
        }

        public Builder setNeedStaticperf(boolean need) {
            return this;
        }

        public PerfFrame create() {
            return new PerfFrame();
        }
    }
}
