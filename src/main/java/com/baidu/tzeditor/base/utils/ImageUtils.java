/*
 * Writes a bitmap into the shared image collection through MediaStore. It first creates the entry,
 * then streams the compressed bitmap into it, and deletes the entry if writing fails so no empty
 * image is left. The context comes from AppContextHolder, so the holder must be initialised before
 * saving.
 */
package com.baidu.tzeditor.base.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

/** Saves bitmaps to the system photo album (Pictures). */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Same as saveToAlbum.
     */
    public static boolean save(Bitmap bitmap, Bitmap.CompressFormat format, boolean recycle) {
        return saveToAlbum(bitmap, format, recycle);
    }

    /**
     * Writes {@code bitmap} as a new image in the album; {@code recycle} recycles the bitmap
     * afterwards. Returns whether the image was written.
     */
    public static boolean saveToAlbum(Bitmap bitmap, Bitmap.CompressFormat format, boolean recycle) {
        // The early return below comes before the try, so a bitmap rejected here is not recycled
        // even when recycle is true.
        Context context = AppContextHolder.getContext();
        if (bitmap == null || bitmap.isRecycled() || context == null) {
            return false;
        }
        // Any format other than PNG is saved with a jpg name and the image/jpeg type.
        String ext = format == Bitmap.CompressFormat.PNG ? "png" : "jpg";
        ContentValues values = new ContentValues();
        // The file name is the current time in milliseconds, for example 1700000000000.png.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + "." + ext);
        values.put(MediaStore.Images.Media.MIME_TYPE, "png".equals(ext) ? "image/png" : "image/jpeg");
        // RELATIVE_PATH exists only from Android Q onward; on older versions the entry goes
        // wherever the media provider places it by default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            // insert only creates the entry; the pixels are written through the output stream that
            // follows.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (OutputStream os = resolver.openOutputStream(uri)) {
                // Quality is 100. A null stream or a failed compress removes the just-created
                // entry.
                if (os == null || !bitmap.compress(format, 100, os)) {
                    resolver.delete(uri, null, null);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            AppLogger.e("ImageUtils", "save to album failed: " + e.getMessage());
            // uri is null if insert itself threw, so in that case there is no entry to remove.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return false;
        } finally {
            // Runs on every exit from the try, including the failure returns, so the bitmap must
            // not be used afterwards when recycle is true.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
