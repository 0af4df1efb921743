/*
 * Per-line decoration of a text document: four strings mapped from JSON by Gson and parcelled
 * inside TzItemDocumentDoc's lineDecorations array. It has the same background and foreground
 * fields as TzItemDocumentDecorationDoc but no size or offset ratios. The Parcel constructor reads
 * background, foreground, backgroundType and foregroundType in the same order writeToParcel writes
 * them.
 */
package com.baidu.filmtool.android.painter.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TzItemDocumentLineDecorationDoc() : Parcelable {

    @SerializedName("background")
    var background: String = ""

    @SerializedName("foreground")
    var foreground: String = ""

    @SerializedName("backgroundType")
    var backgroundType: String = ""

    @SerializedName("foregroundType")
    var foregroundType: String = ""


    /**
     * Each read is wrapped in a string template so the properties stay non-null String values.
     */
    constructor(parcel: Parcel) : this() {
        background = "${parcel.readString()}"
        foreground = "${parcel.readString()}"
        backgroundType = "${parcel.readString()}"
        foregroundType = "${parcel.readString()}"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(background)
        parcel.writeString(foreground)
        parcel.writeString(backgroundType)
        parcel.writeString(foregroundType)
    }

    companion object CREATOR : Parcelable.Creator<TzItemDocumentLineDecorationDoc> {
        override fun createFromParcel(parcel: Parcel): TzItemDocumentLineDecorationDoc {
            return TzItemDocumentLineDecorationDoc(parcel)
        }

        override fun newArray(size: Int): Array<TzItemDocumentLineDecorationDoc?> {
            return arrayOfNulls(size)
        }
    }


}
