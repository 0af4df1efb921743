/*
 * Describes a downloadable word entry with an id, its text and two URLs from JSON, plus a local
 * directory and a downloaded flag. All six fields are carried through a Parcel in one fixed order.
 */
package com.baidu.filmtool.android.painter.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class WordItem() : Parcelable {
    @SerializedName("id")
    var id = ""

    @SerializedName("text")
    var text = ""

    @SerializedName("coverUrl")
    var coverUrl = ""

    @SerializedName("sourceUrl")
    var sourceUrl = ""

    var dirPath = ""

    /**
     * Stored in the parcel as one byte, 1 for true and 0 for false. When reading, any nonzero byte
     * counts as true.
     */
    var isDownload = false

    constructor(parcel: Parcel) : this() {
        id = parcel.readString().toString()
        text = parcel.readString().toString()
        coverUrl = parcel.readString().toString()
        sourceUrl = parcel.readString().toString()
        // isDownload is read before dirPath, matching the write order rather than the declaration
        // order.
        isDownload = parcel.readByte().toInt() != 0
        dirPath = parcel.readString().toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(text)
        parcel.writeString(coverUrl)
        parcel.writeString(sourceUrl)
        parcel.writeByte(if (isDownload) 1 else 0)
        parcel.writeString(dirPath)
    }

    companion object CREATOR : Parcelable.Creator<WordItem> {
        override fun createFromParcel(parcel: Parcel): WordItem {
            return WordItem(parcel)
        }

        override fun newArray(size: Int): Array<WordItem?> {
            return arrayOfNulls(size)
        }
    }
}
