/*
 * Splits the free room in the memory cache plus the bitmap pool's capacity among the requested
 * bitmap sizes by weight, and turns each share into a bitmap count. It then schedules the
 * resulting queue on the UI thread through a callback, cancelling any callback still pending from
 * an earlier request.
 */
package app.bitmap;

import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.util.Util;

import cache.MemoryCache;
import pool.BitmapPool;

import java.util.HashMap;

public final class PreFillRunner {
    public final MemoryCache  memoryCache;
    public final BitmapPool   bitmapPool;
    public final DecodeFormat defaultFormat;
    /**
     * Holds the last posted callback so that the next preFill call can cancel it.
     */
    public PreFillCallback currentCallback;

    public PreFillRunner(MemoryCache memoryCache, BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        this.memoryCache = memoryCache;
        this.bitmapPool = bitmapPool;
        defaultFormat = decodeFormat;
    }

    public static int getBitmapSize(PreFillSize preFillSize) {
        return Util.getBitmapByteSize(preFillSize.getWidth(), preFillSize.getHeight(), preFillSize.getConfig());
    }

    @VisibleForTesting
    public PreFillQueue computeSizes(PreFillSize... preFillSizeArr) {
        long currentSize = (this.memoryCache.getMaxSize() - this.memoryCache.getCurrentSize()) + bitmapPool.getMaxSize();
        int i = 0;
        for (PreFillSize weight : preFillSizeArr) {
            i += weight.getWeight();
        }
        // This is the number of bytes per unit of weight. For example, 12,000,000 available bytes
        // with weights 1 and 3 gives 3,000,000 per unit, so a weight-1 size whose bitmap takes
        // 40,000 bytes gets 75 bitmaps.
        float f = ((float) currentSize) / ((float) i);
        HashMap hashMap = new HashMap();
        for (PreFillSize preFillSize : preFillSizeArr) {
            // Integer division truncates, so a share smaller than one bitmap gives a count of
            // zero. Equal sizes collapse into one map key, and the later put wins.
            hashMap.put(preFillSize, Integer.valueOf(Math.round(((float) (preFillSize.getWeight())) * f) / getBitmapSize(preFillSize)));
        }
        return new PreFillQueue(hashMap);
    }

    public void preFill(PreFillSize.Builder... builderArr) {
        PreFillCallback preFillCallback = currentCallback;
        if (preFillCallback != null) {
            preFillCallback.cancel();
        }
        PreFillSize[] preFillSizeArr = new PreFillSize[builderArr.length];
        if (builderArr.length > 0) {
            PreFillSize.Builder builder = builderArr[0];
            throw new NullPointerException();
        } else {
            PreFillQueue computeSizes = computeSizes(preFillSizeArr);
            PreFillCallback preFillCallback2 = new PreFillCallback(bitmapPool, memoryCache, computeSizes);
            currentCallback = preFillCallback2;
            Util.postOnUiThread(preFillCallback2);
            return;
        }
    }
}
