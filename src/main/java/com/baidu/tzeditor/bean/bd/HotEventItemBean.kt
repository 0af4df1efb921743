/*
 * Describes one hot event item that Gson fills from snake_case JSON keys and that can be passed
 * between Android components as a Parcelable. Parcel writing and reading walk the same eight
 * fields in the same order. The shown flag is left out of both, so a copy rebuilt from a parcel
 * always starts with shown false. The raw has_materials integer stays private and is read through
 * hasMaterial.
 */
package com.baidu.tzeditor.bean.bd

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class HotEventItemBean(
    @SerializedName("word_query")
    val wordQuery: String? = null,
    val tag: String? = null,
    @SerializedName("t2t_app")
    val t2tApp: String? = null,
    @SerializedName("hot_channel")
    val hotChannel: String? = null,
    @SerializedName("hot_id")
    val hotId: String? = null,
    @SerializedName("tag_url")
    val tagUrl: String? = null,
    @SerializedName("has_materials")
    private val hasMaterials: Int = 0,
    @SerializedName("timestamp")
    val timestamp: Long = -1L,
    @Expose
    var shown: Boolean = false
) : Parcelable {
    /**
     * True only for the value 1; 0, 2 or any other number gives false.
     */
    val hasMaterial: Boolean
        get() = hasMaterials?.equals(1) == true

    /**
     * Reads must keep the order of writeToParcel, since reordering either side shifts every later
     * field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(wordQuery)
        parcel.writeString(tag)
        parcel.writeString(t2tApp)
        parcel.writeString(hotChannel)
        parcel.writeString(hotId)
        parcel.writeString(tagUrl)
        parcel.writeInt(hasMaterials)
        parcel.writeLong(timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HotEventItemBean> {
        override fun createFromParcel(parcel: Parcel): HotEventItemBean {
            return HotEventItemBean(parcel)
        }

        override fun newArray(size: Int): Array<HotEventItemBean?> {
            return arrayOfNulls(size)
        }
    }

}
