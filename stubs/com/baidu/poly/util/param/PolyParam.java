// Stand-in for the Poly cashier SDK's order parameters (com.baidu.poly.util.param.PolyParam): the host's parameters
// as a Bundle, passed between the cashier's screens as a Parcelable extra.
package com.baidu.poly.util.param;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PolyParam implements Parcelable {
    private final Bundle userParams;

    public PolyParam() {
        userParams = new Bundle();
    }

    public PolyParam(PolyParam other) {
        userParams = other == null ? new Bundle() : new Bundle(other.userParams);
    }

    private PolyParam(Parcel in) {
        Bundle b = in.readBundle(PolyParam.class.getClassLoader());
        userParams = b != null ? b : new Bundle();
    }

    public Bundle getUserParams() {
        return userParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(userParams);
    }

    public static final Creator<PolyParam> CREATOR = new Creator<PolyParam>() {
        @Override
        public PolyParam createFromParcel(Parcel source) {
            return new PolyParam(source);
        }

        @Override
        public PolyParam[] newArray(int size) {
            return new PolyParam[size];
        }
    };
}
