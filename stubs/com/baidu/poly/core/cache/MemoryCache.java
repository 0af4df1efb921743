// Stand-in for the Poly cashier SDK's bitmap memory cache (com.baidu.poly.core.cache.MemoryCache): an LRU cache sized
// to an eighth of the heap.
package com.baidu.poly.core.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache {
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public Bitmap get(String url) {
        return url == null ? null : cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
