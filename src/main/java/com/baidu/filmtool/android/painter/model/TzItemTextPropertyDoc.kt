/*
 * Wraps an array of paint entries under the JSON key paints and parcels it as one typed array,
 * writing and rebuilding each element through the paint class's CREATOR.
 */
package com.baidu.filmtool.android.painter.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TzItemTextPropertyDoc() : Parcelable {
    @SerializedName("paints")
    var paints = arrayOf<TzItemTextPropertyPaintDoc>()

    constructor(parcel: Parcel) : this() {
        // createTypedArray returns an array with nullable elements, so the cast narrows it to the
        // non-null element type that the field declares.
        paints = parcel.createTypedArray(TzItemTextPropertyPaintDoc) as Array<TzItemTextPropertyPaintDoc>
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedArray(paints, flags)
    }

    companion object CREATOR : Parcelable.Creator<TzItemTextPropertyDoc> {
        override fun createFromParcel(parcel: Parcel): TzItemTextPropertyDoc {
            return TzItemTextPropertyDoc(parcel)
        }

        override fun newArray(size: Int): Array<TzItemTextPropertyDoc?> {
            return arrayOfNulls(size)
        }
    }
}
