// Stand-in for the searchbox performance SDK's file uploader to Baidu's BOS (Baidu SDK, not served):
// no file leaves the device.
package com.baidu.searchbox.aperf.bosuploaderstrategy;

import java.io.File;
import java.util.List;

public final class FileUploadStrategy {
    private static final FileUploadStrategy INSTANCE = new FileUploadStrategy();

    private FileUploadStrategy() {
    }

    public static FileUploadStrategy getInstance() {
        return INSTANCE;
    }

    public void upload(List<File> files, String fileId, String type, Object extra) {
    }
}
