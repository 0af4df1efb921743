// Stand-in for the UBC telemetry SDK's upload configuration interface (Baidu SDK, not served), as
// the tree's NoopUbcConfig implements it.
package com.baidu.ubc;

import java.util.List;

public interface UbcConfig {
    List<String> getWhiteList();

    List<String> getBlackList();

    int getRetryCount();

    boolean isBlocked(String id);

    boolean isUploadEnabled();

    boolean isRealtime();
}
