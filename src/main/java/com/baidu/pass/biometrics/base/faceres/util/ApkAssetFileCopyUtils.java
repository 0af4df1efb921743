/*
 * Extracts the assets and lib entries of an APK into the face-resource directory, keeping each
 * entry's relative path. It reports success only if every selected entry copies without an
 * IOException.
 */
package com.baidu.pass.biometrics.base.faceres.util;

import android.content.Context;

import com.baidu.pass.biometrics.base.debug.Log;
import com.baidu.pass.biometrics.base.faceres.PassFaceResManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkAssetFileCopyUtils {
    /**
     * Entries are processed in ZIP order and written straight into the live directory. A failure
     * partway returns false but leaves the files already written in place.
     */
    public static boolean copyFaceResFileFromApk(Context context, String apkFilePath) {
        String targetPath = PassFaceResManager.getPassFaceResDirPath(context);
        if (apkFilePath == null || targetPath == null) {
            Log.d(PassFaceResManager.TAG, "ApkAssetFileCopyUtils#copyFaceResFileFromApk# path is null");
            return false;
        } else {
            // The try-with-resources closes the ZipFile on every exit, including the early return
            // inside the loop.
            try (ZipFile zipFile = new ZipFile(apkFilePath)) {
                Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                while (zipEntries.hasMoreElements()) {
                    ZipEntry zipEntry = zipEntries.nextElement();
                    String zipEntryName = zipEntry.getName();
                    // only plain files under assets or lib, no path traversal
                    if (zipEntryName.contains("../") || zipEntry.isDirectory()
                            || !zipEntryName.startsWith("assets") && !zipEntryName.startsWith("lib")) {
                        // Since && binds tighter than ||, an entry is skipped when its name
                        // contains "../", when it is a directory, or when it starts with neither
                        // "assets" nor "lib".
                        continue;
                    }
                    // E.g. entry "lib/arm64-v8a/x.so" lands at <targetPath>/lib/arm64-v8a/x.so,
                    // with missing parent directories created first.
                    File file = new File(targetPath + File.separator + zipEntry.getName());
                    File parentFile = file.getParentFile();
                    if ((parentFile != null) && (!parentFile.exists())) {
                        parentFile.mkdirs();
                    }
                    if (!file.exists()){
                        file.createNewFile();
                    }

                    // FileOutputStream truncates an existing file, so a reinstall overwrites
                    // instead of appending. The resources close in reverse order, so the buffered
                    // stream is flushed before the file is closed.
                    try (
                            BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream, getBufferSize())
                    ) {
                        byte[] data = new byte[getBufferSize()];
                        int length = 0;
                        while ((length = is.read(data, 0, getBufferSize())) != -1) {
                            bos.write(data, 0, length);
                        }
                        bos.flush();
                    } catch (IOException e) {
                        Log.d(PassFaceResManager.TAG, "ApkAssetFileCopyUtils#IOException:" + e.getMessage());
                        e.printStackTrace();
                        // One failed entry aborts the whole copy.
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                // Also covers failure to open the APK as a ZIP, which yields false.
                Log.d(PassFaceResManager.TAG, "ApkAssetFileCopyUtils#2#IOException:" + e.getMessage());
                return false;
            }
        }
    }

    /**
     * 4 KiB, used both as the output buffer size and as the read chunk length.
     */
    private static int getBufferSize() {
        return 4 * 1024;
    }
}
