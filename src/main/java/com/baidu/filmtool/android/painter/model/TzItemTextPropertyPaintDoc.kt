/*
 * Describes one text paint with three strings for fill, shadow and stroke and seven integers for
 * ratios, scales and rotation. Gson reads them from JSON by key, and a Parcel copies them. Strings
 * go first and integers after, and the Parcel constructor must mirror writeToParcel field by
 * field.
 */
package com.baidu.filmtool.android.painter.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TzItemTextPropertyPaintDoc() : Parcelable {
    @SerializedName("fillColor")
    var fillColor = ""

    @SerializedName("shadow")
    var shadow = ""

    @SerializedName("stroke")
    var stroke = ""

    /**
     * The ratio, scale and rotation fields are whole numbers. Gson builds the object through the
     * no-argument constructor, so any key missing from the JSON leaves its field at 0.
     */
    @SerializedName("shadowRadiusRatio")
    var shadowRadiusRatio = 0

    @SerializedName("strokeWidthRatio")
    var strokeWidthRatio = 0

    @SerializedName("offsetXRatio")
    var offsetXRatio = 0

    @SerializedName("offsetYRatio")
    var offsetYRatio = 0

    @SerializedName("horizontalScale")
    var horizontalScale = 0

    @SerializedName("verticalScale")
    var verticalScale = 0

    @SerializedName("rotation")
    var rotation = 0

    constructor(parcel: Parcel) : this() {
        fillColor = parcel.readString().toString()
        shadow = parcel.readString().toString()
        stroke = parcel.readString().toString()
        // Ints are read in this order: shadowRadiusRatio, strokeWidthRatio, the two offsets, the
        // two scales, then rotation. A new field has to be added at the same position in both
        // methods.
        shadowRadiusRatio = parcel.readInt()
        strokeWidthRatio = parcel.readInt()
        offsetXRatio = parcel.readInt()
        offsetYRatio = parcel.readInt()
        horizontalScale = parcel.readInt()
        verticalScale = parcel.readInt()
        rotation = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fillColor)
        parcel.writeString(shadow)
        parcel.writeString(stroke)
        parcel.writeInt(shadowRadiusRatio)
        parcel.writeInt(strokeWidthRatio)
        parcel.writeInt(offsetXRatio)
        parcel.writeInt(offsetYRatio)
        parcel.writeInt(horizontalScale)
        parcel.writeInt(verticalScale)
        parcel.writeInt(rotation)
    }

    companion object CREATOR : Parcelable.Creator<TzItemTextPropertyPaintDoc> {
        override fun createFromParcel(parcel: Parcel): TzItemTextPropertyPaintDoc {
            return TzItemTextPropertyPaintDoc(parcel)
        }

        override fun newArray(size: Int): Array<TzItemTextPropertyPaintDoc?> {
            return arrayOfNulls(size)
        }
    }
}
