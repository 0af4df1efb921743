/*
 * Bundles optional hot event page settings into a Parcelable for passing between Android
 * components. The Int and Boolean fields go through writeValue and readValue, which keep a null as
 * null rather than forcing a default number; the strings use writeString. The constructor and
 * writeToParcel must visit the six fields in the same order.
 */
package com.baidu.tzeditor.bean.bd

import android.os.Parcel
import android.os.Parcelable

data class HotEventPageExtraData(
    val digitalId:String? = null,  // 数字人Id
    val digitalPreviewSrc:String? = null,  // 数字人预览地址
    val contentLimit:Int? = null, // 发布字数限制
    val isHorizontalVideo:Boolean? = null, // 是否是横向视频
    var hotEventPosition:Int? = null, // 当前热点所在的位置
    var hotEventTab:String? = null, // 当前热点所在Tab
): Parcelable {
    /**
     * A stored null, or a value of another type, reads back as null through as?.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(digitalId)
        parcel.writeString(digitalPreviewSrc)
        parcel.writeValue(contentLimit)
        parcel.writeValue(isHorizontalVideo)
        parcel.writeValue(hotEventPosition)
        parcel.writeString(hotEventTab)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HotEventPageExtraData> {
        override fun createFromParcel(parcel: Parcel): HotEventPageExtraData {
            return HotEventPageExtraData(parcel)
        }

        override fun newArray(size: Int): Array<HotEventPageExtraData?> {
            return arrayOfNulls(size)
        }
    }


}
