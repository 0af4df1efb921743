// Stand-in for the searchbox runtime's app configuration (Baidu SDK, not served by any registry).
// The first flag given to init is the debug switch that isDebug() answers; this stand-in keeps no
// other setting.
package com.baidu.searchbox.config;

public final class AppConfig {
    private static volatile boolean debug;

    private AppConfig() {
    }

    public static void init(boolean debug, boolean flag2, boolean flag3, boolean flag4) {
        AppConfig.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
