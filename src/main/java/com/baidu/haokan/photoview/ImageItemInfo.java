/*
 * Carries an image url and its on-screen bounds as a Parcelable thumbnail entry, so it can cross
 * Android Bundles or Intents. The constructor from Parcel and writeToParcel must stay in the same
 * field order.
 */
package com.baidu.haokan.photoview;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.baidu.haokan.photoview.enitity.IThumbViewInfo;

public class ImageItemInfo implements IThumbViewInfo {

    private Rect mBounds;
    private String url;

    public ImageItemInfo(String url) {
        this.url = url;
    }

    public void setBounds(Rect mBounds) {
        this.mBounds = mBounds;
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }

    /**
     * Always null, so this entry never describes a video.
     */
    @Nullable
    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public String getUrl() {
        return url;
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
        dest.writeParcelable(this.mBounds, flags);
    }

    public ImageItemInfo(Parcel in) {
        this.url = in.readString();
        this.mBounds = in.readParcelable(Rect.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel through the Parcel
     * constructor.
     */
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
