// Stand-in for the Baidu client-update SDK's download record, sent in its broadcasts (Baidu SDK,
// not served).
package com.baidu.clientupdate.download;

import java.io.Serializable;

public class Download implements Serializable {
    public String mSourceKey;
    private DownloadState state;

    public DownloadState getState() {
        return state;
    }
}
