package com.baidu.tzeditor.base.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's FileProvider (authority "com.baidu.dumate.fileProvider"): content URIs for camera
 * output, attachments in the cache and the downloaded upgrade APK.
 */
public class TzFileProvider extends FileProvider {

    /** The content URI of {@code file}, or null when the provider does not serve its folder. */
    public static Uri getFileUriOrNull(Context context, String authority, File file) {
        try {
            return getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            AppLogger.e("TzFileProvider", "no uri for " + file + ": " + e.getMessage());
            return null;
        }
    }

    public static Uri getFileUri(Context context, String authority, File file) {
        return getUriForFile(context, authority, file);
    }
}
