/*
 * Carries a type code and an index as a small Parcelable pair whose setters return this for
 * chaining; a new tag starts with type 0 and index -1.
 */
package com.baidu.tzeditor.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaTag implements Parcelable {
    private int type;
    private int index=-1;

    public MediaTag() {
    }

    /**
     * Reads type and then index, the same order writeToParcel writes them; swapping either side
     * swaps the two values.
     */
    public MediaTag(Parcel in) {
        type = in.readInt();
        index = in.readInt();
    }

    public static final Creator<MediaTag> CREATOR = new Creator<MediaTag>() {
        @Override
        public MediaTag createFromParcel(Parcel in) {
            return new MediaTag(in);
        }

        @Override
        public MediaTag[] newArray(int size) {
            return new MediaTag[size];
        }
    };

    public int getType() {
        return type;
    }

    public MediaTag setType(int type) {
        this.type = type;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public MediaTag setIndex(int index) {
        this.index = index;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(type);
        dest.writeInt(index);
    }
}
