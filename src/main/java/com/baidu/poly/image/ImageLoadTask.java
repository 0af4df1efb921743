/*
 * Background job that resolves a bitmap for one URL and posts it to the given handler as an
 * ImageResult with message what 1. It looks in the disk cache first, then runs a disk-cache save
 * followed by a second disk load, and downloads directly as a last resort.
 */
package com.baidu.poly.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageLoadTask implements Runnable {

    private Context context;

    private Handler handler;

    private String url;

    private WeakReference<ImageView> imageRef;

    private int width;

    private int height;

    public ImageLoadTask(Context context, Handler handler, String url, WeakReference<ImageView> imageRef, int width,
            int height) {
        // Keeps the application context, so a queued task does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.url = url;
        this.imageRef = imageRef;
        this.width = width;
        this.height = height;
    }

    private Bitmap loadBitmap(String url, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageLoader.getDiskCache(context).load(url, width, height); // 磁盘加载
            if (bitmap != null) {
                // Only a disk hit is copied into the memory cache. Bitmaps from the save-then-load
                // path or from the direct download are returned without being cached there.
                ImageLoader.getMemoryCache().put(url, bitmap);// 磁盘加载完成数据加载内存.
                // 存入内存集合，
                return bitmap;
            }
            // On a miss, save(url) runs and the disk cache is read again. An IOException from any
            // disk step is logged and leaves bitmap null, so the direct download below runs.
            ImageLoader.getDiskCache(context).save(url); // 存入磁盘
            bitmap = ImageLoader.getDiskCache(context).load(url, width, height);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            // 下载
            bitmap = ImageDownloader.downloadBitmap(url);
        }
        return bitmap;
    }

    @Override
    public void run() {
        Bitmap bitmap = loadBitmap(url, width, height);
        if (handler != null) {
            // A message is sent even when bitmap is null, and ImageHandler then sets that null on
            // the view.
            handler.obtainMessage(1, new ImageResult(imageRef, url, bitmap)).sendToTarget();// 通知主线程
        }
    }
}
