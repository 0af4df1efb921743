/*
 * Describes a whole pad: its size, its background, its project id and the items placed on it. Gson
 * loads it from JSON, and Android passes it between components as a Parcelable. The nested items
 * travel inside the same parcel through TzItemDoc.CREATOR.
 */
package com.baidu.filmtool.android.painter.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TzPadDoc() : Parcelable {
    @SerializedName("bgType")
    var bgType = ""

    @SerializedName("width")
    var width = 0

    @SerializedName("height")
    var height = 0

    @SerializedName("background")
    var background = ""

    @SerializedName("projectId")
    var projectId = 0L

    @SerializedName("items")
    var items = arrayOf<TzItemDoc>()

    var localAssetPath = ""

    constructor(parcel: Parcel) : this() {
        // Parcel order differs from declaration order: projectId, bgType, localAssetPath,
        // background, width, height, then items. writeToParcel keeps the same sequence.
        projectId = parcel.readLong()
        bgType = parcel.readString().toString()
        localAssetPath = parcel.readString().toString()
        background = parcel.readString().toString()
        width = parcel.readInt()
        height = parcel.readInt()
        items = parcel.createTypedArray(TzItemDoc.CREATOR) as Array<TzItemDoc>
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(projectId)
        parcel.writeString(bgType)
        parcel.writeString(localAssetPath)
        parcel.writeString(background)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeTypedArray(items, flags)
    }

    companion object CREATOR : Parcelable.Creator<TzPadDoc> {
        override fun createFromParcel(parcel: Parcel): TzPadDoc {
            return TzPadDoc(parcel)
        }

        override fun newArray(size: Int): Array<TzPadDoc?> {
            return arrayOfNulls(size)
        }
    }
}
