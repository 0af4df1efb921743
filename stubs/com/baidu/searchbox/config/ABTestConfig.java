// Stand-in for the searchbox runtime's A/B-test configuration (Baidu SDK, not served): debug mode
// follows AppConfig.
package com.baidu.searchbox.config;

public final class ABTestConfig {
    private ABTestConfig() {
    }

    public static boolean isDebug() {
        return AppConfig.isDebug();
    }
}
