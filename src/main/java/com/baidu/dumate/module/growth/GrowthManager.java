/*
 * Lazily creates one GrowthReferrerConfig on the first getInstance call. The synchronized method
 * keeps concurrent first calls from creating two.
 */
package com.baidu.dumate.module.growth;

public class GrowthManager {
    public static volatile GrowthReferrerConfig instance;

    public synchronized static GrowthReferrerConfig getInstance() {
        if (instance == null) {
            instance = new GrowthReferrerConfig();
        }
        return instance;
    }
}
