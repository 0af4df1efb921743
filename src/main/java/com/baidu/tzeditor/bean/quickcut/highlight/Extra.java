package com.baidu.tzeditor.bean.quickcut.highlight;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps a single DownloadInfo under the key download_info.
 */
public class Extra {
    @SerializedName("download_info")
    private DownloadInfo downloadInfo;

    /**
     * An explicit no-arg constructor, so instances can be built with fields left null until the
     * setter runs.
     */
    public Extra() {
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
