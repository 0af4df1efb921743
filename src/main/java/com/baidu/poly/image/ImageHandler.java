/*
 * Runs on the main thread and applies a finished ImageResult to its ImageView only if that view
 * still exists and its tag still equals the result's key; the message's what is not checked.
 */
package com.baidu.poly.image;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.baidu.poly.util.Logger;

import java.lang.ref.Reference;

public class ImageHandler extends Handler {

    public ImageHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        ImageResult imageResult = (ImageResult) msg.obj;
        Reference<ImageView> reference = imageResult.reference;
        if (reference == null) {
            return;
        }
        if (reference.get() == null) { // 已经被GC
            return;
        }
        ImageView imageView = reference.get();
        // ImageLoader.load sets the tag to the requested URL, so a reused view whose tag has
        // changed since the request ignores this older bitmap.
        String imageUrl = (String) imageView.getTag();
        // imageView 当前的tag就是最新请求的key
        if (imageUrl.equals(imageResult.key)) {
            imageView.setImageBitmap(imageResult.bitmap);
        } else {
            Logger.info("不是最新数据");
        }

    }
}
