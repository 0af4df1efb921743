// Stand-in for the photo-preview library's image entry (com.baidu.haokan.photoview.enitity.IThumbViewInfo).
package com.baidu.haokan.photoview.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
