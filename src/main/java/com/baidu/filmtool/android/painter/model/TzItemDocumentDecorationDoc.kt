/*
 * One decoration of a text document: background and foreground values, their type strings, and
 * four integer ratios for size and offset, filled by Gson from the listed JSON keys. It travels
 * inside TzItemDocumentDoc's decorations array when that object is parcelled. The Parcel
 * constructor reads four strings and then four ints in exactly the order writeToParcel writes
 * them. Changing one side without the other shifts every later value.
 */
package com.baidu.filmtool.android.painter.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TzItemDocumentDecorationDoc() : Parcelable {

    @SerializedName("background")
    var background: String = ""

    @SerializedName("foreground")
    var foreground: String = ""

    @SerializedName("backgroundType")
    var backgroundType: String = ""

    @SerializedName("foregroundType")
    var foregroundType: String = ""

    @SerializedName("widthRatio")
    var widthRatio: Int = 0

    @SerializedName("heightRatio")
    var heightRatio: Int = 0

    @SerializedName("offsetXRatio")
    var offsetXRatio: Int = 0

    @SerializedName("offsetYRatio")
    var offsetYRatio: Int = 0

    /**
     * Wrapping each readString in a string template keeps these properties plain non-null String
     * values.
     */
    constructor(parcel: Parcel) : this() {
        background = "${parcel.readString()}"
        foreground = "${parcel.readString()}"
        backgroundType = "${parcel.readString()}"
        foregroundType = "${parcel.readString()}"
        widthRatio = parcel.readInt()
        heightRatio = parcel.readInt()
        offsetXRatio = parcel.readInt()
        offsetYRatio = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The ints follow the strings as widthRatio, heightRatio, offsetXRatio, offsetYRatio, matching
     * the constructor's reads one for one.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(background)
        parcel.writeString(foreground)
        parcel.writeString(backgroundType)
        parcel.writeString(foregroundType)
        parcel.writeInt(widthRatio)
        parcel.writeInt(heightRatio)
        parcel.writeInt(offsetXRatio)
        parcel.writeInt(offsetYRatio)
    }

    companion object CREATOR : Parcelable.Creator<TzItemDocumentDecorationDoc> {
        override fun createFromParcel(parcel: Parcel): TzItemDocumentDecorationDoc {
            return TzItemDocumentDecorationDoc(parcel)
        }

        override fun newArray(size: Int): Array<TzItemDocumentDecorationDoc?> {
            return arrayOfNulls(size)
        }
    }

}
