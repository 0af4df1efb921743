/*
 * Carries four strings for a paragraph: its background, its foreground and a type tag for each.
 * Gson names them for JSON, and they are flattened into a Parcel as four strings in a fixed order.
 */
package com.baidu.filmtool.android.painter.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TzItemParagraphDecorationDoc() : Parcelable {
    @SerializedName("background")
    var background = ""

    @SerializedName("foreground")
    var foreground = ""

    @SerializedName("backgroundType")
    var backgroundType = ""

    @SerializedName("foregroundType")
    var foregroundType = ""

    constructor(parcel: Parcel) : this() {
        // readString can return null, and toString then stores the text "null", so the field stays
        // non-null.
        background = parcel.readString().toString()
        foreground = parcel.readString().toString()
        backgroundType = parcel.readString().toString()
        foregroundType = parcel.readString().toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * These four writes must stay in the same order as the four reads in the Parcel constructor,
     * or the fields swap on the receiving side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(background)
        parcel.writeString(foreground)
        parcel.writeString(backgroundType)
        parcel.writeString(foregroundType)
    }

    companion object CREATOR : Parcelable.Creator<TzItemParagraphDecorationDoc> {
        override fun createFromParcel(parcel: Parcel): TzItemParagraphDecorationDoc {
            return TzItemParagraphDecorationDoc(parcel)
        }

        override fun newArray(size: Int): Array<TzItemParagraphDecorationDoc?> {
            return arrayOfNulls(size)
        }
    }
}
