/*
 * Carries what ImageLoadTask hands to ImageHandler: the target view held weakly, the requested URL
 * as key, and the bitmap, which may be null.
 */
package com.baidu.poly.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageResult {

    public WeakReference<ImageView> reference;

    public String key;

    public Bitmap bitmap;

    public ImageResult(WeakReference<ImageView> reference, String key, Bitmap bitmap) {
        this.reference = reference;
        this.key = key;
        this.bitmap = bitmap;
    }

}
