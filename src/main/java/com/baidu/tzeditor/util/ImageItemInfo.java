/*
 * Describes one image for the photo viewer through IThumbViewInfo: a URL, an optional bounds Rect
 * and no video URL. It is Parcelable. writeToParcel writes the URL and then the Rect, and the
 * Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.baidu.tzeditor.util;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.baidu.haokan.photoview.enitity.IThumbViewInfo;

/**
 * ImageItemInfo 图片查看界面的数据
 *
 */
public class ImageItemInfo implements IThumbViewInfo {

    private Rect mBounds;
    private String url;

    public ImageItemInfo(String url) {
        this.url = url;
    }


    @Override
    public Rect getBounds() {
        return mBounds;
    }


    @Override
    public String getUrl() {
        return url;
    }

    @Override
    @Nullable
    public String getVideoUrl() {
        // Always null, because no video URL is held.
        return null;
    }

    public void setBounds(Rect mBounds) {
        this.mBounds = mBounds;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        // A null mBounds is allowed, since writeParcelable records the null and readParcelable
        // gives it back as null.
        dest.writeParcelable(this.mBounds, flags);
    }

    public ImageItemInfo(Parcel in) {
        this.url = in.readString();
        // Rect's class loader is passed so the Parcel can instantiate the stored Rect.
        this.mBounds = (Rect)in.readParcelable(Rect.class.getClassLoader());

    }

    public static final Parcelable.Creator<ImageItemInfo> CREATOR = new Parcelable.Creator<ImageItemInfo>() {
        @Override
        public ImageItemInfo createFromParcel(Parcel source) {
            return new ImageItemInfo(source);
        }

        @Override
        public ImageItemInfo[] newArray(int size) {
            return new ImageItemInfo[size];
        }
    };
}
