// Stand-in for the Poly cashier SDK's bitmap disk cache (com.baidu.poly.core.cache.DiskCache): images downloaded into
// the app's cache directory, decoded down-sampled to the size asked for.
package com.baidu.poly.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.poly.common.encrypt.HashUtil;
import com.baidu.poly.util.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DiskCache {
    private final File dir;

    public DiskCache(Context context) {
        dir = new File(context.getCacheDir(), "poly_images");
    }

    /** The cached image, at least width x height when possible; null when not cached. */
    public Bitmap load(String url, int width, int height) {
        File file = fileFor(url);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        int sample = 1;
        while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    /** Downloads the image into the cache; a failed download leaves nothing behind. */
    public void save(String url) throws IOException {
        File file = fileFor(url);
        if (file.exists() || (!dir.exists() && !dir.mkdirs())) {
            return;
        }
        File part = new File(dir, file.getName() + ".part");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            in = conn.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (!part.renameTo(file)) {
                part.delete();
            }
        } catch (Exception e) {
            part.delete();
        } finally {
            IoUtil.closeAll(in, out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private File fileFor(String url) {
        return new File(dir, HashUtil.hash(String.valueOf(url)));
    }
}
