/*
 * Parcelable carrier for one float-window message. It holds title and description, three bitmaps,
 * a show switch and parameter, a builder id and resource, a ring/vibrate status and a lockscreen
 * flag. The Parcel constructor restores ten fields in a fixed order. CREATOR and the other
 * Parcelable methods pass their work to Aafded03558b395cc447f064d2747086faaf0578a.
 */
package com.baidu.android.pushservice.ach.floatwindow;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

public class PushFloatWindowData implements Parcelable {
    public String title;
    public String description;
    public Bitmap rightIcon;
    public Bitmap bigImg;
    public int showSwitch;
    public String showParam;
    public int builderId;
    public String builderRes;
    public int ringVibrateStatus;
    public Bitmap smallIcon;

    /**
     * Android finds this static CREATOR field by name when unparcelling. createFromParcel and
     * newArray are the Creator methods it calls, while createData and newDataArray are typed
     * variants.
     */
    public static final Creator<PushFloatWindowData> CREATOR = new Creator() {
        public PushFloatWindowData createData(Parcel in) {
            return (PushFloatWindowData) Aafded03558b395cc447f064d2747086faaf0578a.l(-16112, this, in);
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return Aafded03558b395cc447f064d2747086faaf0578a.l(-16106, this, in);
        }

        @Override
        public Object[] newArray(int size) {
            return (Object[]) Aafded03558b395cc447f064d2747086faaf0578a.l(-16105, this, size);
        }

        public PushFloatWindowData[] newDataArray(int size) {
            return (PushFloatWindowData[]) Aafded03558b395cc447f064d2747086faaf0578a.l(-16111, this, size);
        }
    };
    /**
     * Not read by the Parcel constructor, so an instance rebuilt from a Parcel keeps false here.
     */
    public boolean isLockscreenType;

    /**
     * Parcel stores values without names. writeToParcel must therefore write these same types in
     * this same order: string, string, bitmap, bitmap, int, string, int, string, int, bitmap. Any
     * change has to be made on both sides.
     */
    public PushFloatWindowData(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        // readParcelable returns null where a null was written, so each bitmap may be null after
        // reading.
        this.rightIcon = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
        this.bigImg = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
        this.showSwitch = in.readInt();
        this.showParam = in.readString();
        this.builderId = in.readInt();
        this.builderRes = in.readString();
        this.ringVibrateStatus = in.readInt();
        this.smallIcon = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Leaves every field at its Java default: null references, zero ints and a false flag.
     */
    public PushFloatWindowData() {
    }

    @Override
    public int describeContents() {
        return Aafded03558b395cc447f064d2747086faaf0578a.i(-16108, this, null);
    }

    @Override
    public String toString() {
        return (String) Aafded03558b395cc447f064d2747086faaf0578a.l(-16107, this, null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16102, this, dest, flags);
    }
}
