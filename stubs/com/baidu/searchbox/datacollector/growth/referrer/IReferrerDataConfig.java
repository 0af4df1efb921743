// Stand-in for the searchbox growth collector's referrer switch (Baidu SDK, not served).
package com.baidu.searchbox.datacollector.growth.referrer;

public interface IReferrerDataConfig {
    boolean isAllowStatisticReferrerData();
}
