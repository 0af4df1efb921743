/*
 * Holds a layer's four box edges, a path string and a nested paragraph decoration. Gson maps these
 * fields to JSON keys, and Android passes the object between components as a Parcelable. The
 * Parcel constructor must read the fields in exactly the order that writeToParcel writes them, and
 * CREATOR hands that constructor to the framework.
 */
package com.baidu.filmtool.android.painter.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TzItemLayerDoc() : Parcelable {
    @SerializedName("left")
    var left = 0

    @SerializedName("right")
    var right = 0

    @SerializedName("top")
    var top = 0

    @SerializedName("bottom")
    var bottom = 0

    @SerializedName("pathData")
    var pathData = ""

    @SerializedName("paragraphDecoration")
    var paragraphDecoration = TzItemParagraphDecorationDoc()


    constructor(parcel: Parcel) : this() {
        left = parcel.readInt()
        right = parcel.readInt()
        top = parcel.readInt()
        bottom = parcel.readInt()
        pathData = parcel.readString().toString()
        // readParcelable returns null when a null was written, so the elvis falls back to a fresh
        // decoration whose strings are all empty.
        paragraphDecoration = parcel.readParcelable<TzItemParagraphDecorationDoc>(TzItemParagraphDecorationDoc::class.java.classLoader)?:TzItemParagraphDecorationDoc()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(left)
        parcel.writeInt(right)
        parcel.writeInt(top)
        parcel.writeInt(bottom)
        parcel.writeString(pathData)
        // Writes the decoration's class name ahead of its fields, which is why the reader has to
        // pass that class's loader.
        parcel.writeParcelable(paragraphDecoration, flags)
    }

    companion object CREATOR : Parcelable.Creator<TzItemLayerDoc> {
        override fun createFromParcel(parcel: Parcel): TzItemLayerDoc {
            return TzItemLayerDoc(parcel)
        }

        override fun newArray(size: Int): Array<TzItemLayerDoc?> {
            return arrayOfNulls(size)
        }
    }
}
