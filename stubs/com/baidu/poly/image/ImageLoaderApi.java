// Stand-in for the Poly cashier SDK's image-loader interface (com.baidu.poly.image.ImageLoaderApi), written from
// ImageLoader's override.
package com.baidu.poly.image;

import android.widget.ImageView;

public interface ImageLoaderApi {
    void load(ImageView view, String imageUrl);
}
