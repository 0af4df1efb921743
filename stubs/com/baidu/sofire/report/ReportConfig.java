// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the server-sent
// configuration, which never arrives in this build.
package com.baidu.sofire.report;

import java.util.Map;

public final class ReportConfig {
    public static Map<String, String> apkMd5Map;
    public static Map<String, String> configMap;

    private ReportConfig() {
    }
}
