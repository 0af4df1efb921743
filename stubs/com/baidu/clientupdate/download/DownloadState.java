// Stand-in for the Baidu client-update SDK's download states (Baidu SDK, not served).
package com.baidu.clientupdate.download;

public enum DownloadState {
    FINISH, CANCEL, FAILED
}
