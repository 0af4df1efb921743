/*
 * Stores an anchor name and an integer X and Y offset from it. Gson reads them from JSON, and they
 * are parcelled as one string followed by two ints.
 */
package com.baidu.filmtool.android.painter.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TzItemTransformationAnchorDoc() : Parcelable {
    @SerializedName("anchor")
    var anchor = ""

    @SerializedName("offsetX")
    var offsetX = 0

    @SerializedName("offsetY")
    var offsetY = 0


    constructor(parcel: Parcel) : this() {
        // toString turns a null string read from the parcel into the text "null", so anchor is
        // never null after unparcelling.
        anchor = parcel.readString().toString()
        offsetX = parcel.readInt()
        offsetY = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes anchor, then offsetX, then offsetY, the order in which the Parcel constructor reads
     * them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(anchor)
        parcel.writeInt(offsetX)
        parcel.writeInt(offsetY)
    }

    companion object CREATOR : Parcelable.Creator<TzItemTransformationAnchorDoc> {
        override fun createFromParcel(parcel: Parcel): TzItemTransformationAnchorDoc {
            return TzItemTransformationAnchorDoc(parcel)
        }

        override fun newArray(size: Int): Array<TzItemTransformationAnchorDoc?> {
            return arrayOfNulls(size)
        }
    }
}
