// Stand-in for the Poly cashier SDK's image loader (com.baidu.poly.image.ImageLoader2): loads URLs into image views
// with Glide.
package com.baidu.poly.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader2 {
    private static final ImageLoader2 INSTANCE = new ImageLoader2();

    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    public void load(ImageView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            Glide.with(view).load(url).into(view);
        }
    }

    public void display(ImageView view, String url) {
        load(view, url);
    }

    public void loadImage(ImageView view, String url) {
        load(view, url);
    }
}
