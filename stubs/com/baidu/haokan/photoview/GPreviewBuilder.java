// Stand-in for the photo-preview library's launcher (com.baidu.haokan.photoview.GPreviewBuilder): collects the images,
// start index, page fragment and activity, and starts the activity. The app calls it by both name sets (from/setX/start
// and a/c/b/e/d/f/g/i/h).
package com.baidu.haokan.photoview;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.baidu.haokan.photoview.enitity.IThumbViewInfo;
import com.baidu.haokan.photoview.view.BasePhotoFragment;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {
    public enum IndicatorType { Dot, Number }

    private final Activity activity;
    private final Intent intent = new Intent();
    private Class<?> activityClass = GPreviewActivity.class;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setImages(List<T> images) {
        intent.putParcelableArrayListExtra(GPreviewActivity.KEY_IMAGES, new ArrayList<Parcelable>(images));
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        intent.putExtra(GPreviewActivity.KEY_POSITION, index);
        return this;
    }

    /** Swipe-to-dismiss; the stand-in's pager has none. */
    public GPreviewBuilder setFlingEnabled(boolean enabled) {
        return this;
    }

    /** Drag-to-dismiss; the stand-in's pager has none. */
    public GPreviewBuilder setDragEnabled(boolean enabled) {
        return this;
    }

    /** Page indicator; the stand-in's pager shows none, and the app's own layouts hide theirs. */
    public GPreviewBuilder setIndicatorType(IndicatorType type) {
        return this;
    }

    public GPreviewBuilder setFragmentClass(Class<? extends BasePhotoFragment> fragmentClass) {
        intent.putExtra(GPreviewActivity.KEY_FRAGMENT, fragmentClass);
        return this;
    }

    public GPreviewBuilder setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public void start() {
        intent.setClass(activity, activityClass);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static GPreviewBuilder a(Activity activity) { return from(activity); }
    public <T extends IThumbViewInfo> GPreviewBuilder c(List<T> images) { return setImages(images); }
    public GPreviewBuilder b(int index) { return setCurrentIndex(index); }
    public GPreviewBuilder e(boolean enabled) { return setFlingEnabled(enabled); }
    public GPreviewBuilder d(boolean enabled) { return setDragEnabled(enabled); }
    public GPreviewBuilder f(IndicatorType type) { return setIndicatorType(type); }
    public GPreviewBuilder g(Class<? extends BasePhotoFragment> fragmentClass) { return setFragmentClass(fragmentClass); }
    public GPreviewBuilder i(Class<?> activityClass) { return setActivityClass(activityClass); }
    public void h() { start(); }
}
