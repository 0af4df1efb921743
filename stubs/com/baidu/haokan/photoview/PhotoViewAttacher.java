// Stand-in for the photo-preview library's zoom helper (com.baidu.haokan.photoview.PhotoViewAttacher): the members the
// tree's ImageTapListener calls. Zoom scales the image view about the tapped point; no tap listeners are registered.
package com.baidu.haokan.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);

        void onOutsidePhotoTap();
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1.0f;
    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Always null here, where the library's attacher returns the listener set on it.
     */
    public OnPhotoTapListener getOnPhotoTapListener() {
        return null;
    }

    public OnViewTapListener getOnViewTapListener() {
        return null;
    }

    public float getScale() {
        return imageView.getScaleX();
    }

    public float getMinimumScale() {
        return MIN_SCALE;
    }

    public float getMediumScale() {
        return MEDIUM_SCALE;
    }

    public float getMaximumScale() {
        return MAX_SCALE;
    }

    /**
     * Scales the ImageView itself about the focal point, where the library's attacher changes the
     * image matrix and leaves the view's scale at 1.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        float s = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        imageView.setPivotX(focalX);
        imageView.setPivotY(focalY);
        if (animate) {
            imageView.animate().scaleX(s).scaleY(s).start();
        } else {
            imageView.setScaleX(s);
            imageView.setScaleY(s);
        }
    }

    /** The drawable's rectangle as shown, in the view's coordinates; null without a drawable. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageView.getImageMatrix().mapRect(rect);
        Matrix zoom = new Matrix();
        zoom.setScale(imageView.getScaleX(), imageView.getScaleY(), imageView.getPivotX(), imageView.getPivotY());
        zoom.mapRect(rect);
        return rect;
    }
}
