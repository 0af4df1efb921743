/*
 * Holds a mutable pair of strings, a host name and a host URL, that can be passed through an
 * Android Parcel. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.baidu.tzeditor.debug.data;

import android.os.Parcel;
import android.os.Parcelable;

public class HostItem implements Parcelable {
    private String hostName;
    private String hostUrl;

    public HostItem(String hostName, String hostUrl) {
        this.hostName = hostName;
        this.hostUrl = hostUrl;
    }

    @Override
    public int describeContents() {
        // Zero means the object carries no file descriptors.
        return 0;
    }

    public String getHostName() {
        return this.hostName;
    }

    public String getHostUrl() {
        return this.hostUrl;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name is written before the URL, and the Parcel constructor reads them back in that
        // same order.
        dest.writeString(this.hostName);
        dest.writeString(this.hostUrl);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<HostItem> CREATOR = new Parcelable.Creator<HostItem>() {
        @Override
        public HostItem createFromParcel(Parcel parcel) {
            return new HostItem(parcel);
        }

        @Override
        public HostItem[] newArray(int size) {
            return new HostItem[size];
        }
    };

    public HostItem(Parcel parcel) {
        this.hostName = parcel.readString();
        this.hostUrl = parcel.readString();
    }
}
