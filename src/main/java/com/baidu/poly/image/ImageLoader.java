/*
 * Lazily created singleton that puts images into ImageViews through a memory cache, a disk cache
 * and a download; the disk and download steps run on the thread pool via ImageLoadTask. The caches
 * and the main-thread handler are static. The constructor replaces them, and getMemoryCache and
 * getDiskCache create them on demand if they are accessed before an instance exists.
 */
package com.baidu.poly.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.baidu.poly.core.cache.DiskCache;
import com.baidu.poly.core.cache.MemoryCache;
import com.baidu.poly.thread.ThreadPoolUtil;

import java.lang.ref.WeakReference;

public class ImageLoader implements ImageLoaderApi {

    private Context context;

    private static ImageLoader instance;

    private static MemoryCache memoryCache;

    private static DiskCache diskCache;

    private static ImageHandler handler;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        memoryCache = new MemoryCache();
        diskCache = new DiskCache(context);
        handler = new ImageHandler();
    }

    /**
     * 获取单例,双重锁
     */
    public static ImageLoader getInstance(Context context) {
        // Double-checked creation: the first context passed is used, and later contexts are
        // ignored.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * 异步加载图片
     */
    @Override
    public void load(ImageView view, String imageUrl) {
        // Width and height of 0 are passed on to the disk cache load unchanged.
        load(view, imageUrl, 0, 0);
    }

    /**
     * 异步加载图片
     */
    public void load(ImageView view, String imageUrl, int w, int h) {
        if (view == null) {
            return;
        }
        // The tag must be set before any return, so ImageHandler can tell this request from an
        // older one for the same view.
        view.setTag(imageUrl); // 防止出现imageView 复用的问题
        // A memory hit is applied right away on the calling thread. On a miss the view keeps
        // showing whatever it had until the task posts back.
        Bitmap bitmap = memoryCache.get(imageUrl); // 在主线程加载
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        // 三级缓存
        WeakReference<ImageView> reference = new WeakReference<>(view); // 弱引用，不阻止ImageView被回收
        // Only a weak reference crosses to the worker, so a discarded view can be collected, and
        // ImageHandler then drops its result.
        ThreadPoolUtil.execute(new ImageLoadTask(context, handler, imageUrl, reference, w, h));
    }

    public static MemoryCache getMemoryCache() {
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        return memoryCache;
    }

    public static DiskCache getDiskCache(Context context) {
        if (diskCache == null) {
            diskCache = new DiskCache(context);
        }
        return diskCache;
    }
}
