/*
 * Holds one item read from JSON through Gson's SerializedName keys and carries it, with its nested
 * layer, document, anchor and text-property objects, across Android Parcels. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order, starting with
 * itemId. CREATOR is how the platform rebuilds an instance. lineAlignment and wordAlignment both
 * split the nested document's wordAlignment on commas, map its first and second parts to Align,
 * and use their own fallbacks.
 */
package com.baidu.filmtool.android.painter.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Locale

class TzItemDoc() : Parcelable {

    @SerializedName("type")
    var type: String = ""

    @SerializedName("warp")
    var warp: String = ""

    @SerializedName("layer")
    var layer: TzItemLayerDoc = TzItemLayerDoc()

    @SerializedName("document")
    var document: TzItemDocumentDoc = TzItemDocumentDoc()

    @SerializedName("transformationAnchors")
    var transformationAnchors: Array<TzItemTransformationAnchorDoc> = arrayOf()

    @SerializedName("textPropertyArray")
    var textPropertyArray: Array<TzItemTextPropertyDoc> = arrayOf()

    @SerializedName("itemId")
    var itemId: Int = 0


    constructor(parcel: Parcel) : this() {
        itemId = parcel.readInt()
        type = "${parcel.readString()}"
        warp = "${parcel.readString()}"
        // A null nested object read back from the Parcel is replaced by a fresh default, so layer
        // and document stay non-null.
        layer = parcel.readParcelable(TzItemLayerDoc::class.java.classLoader) ?: TzItemLayerDoc()
        document = parcel.readParcelable(TzItemDocumentDoc::class.java.classLoader) ?: TzItemDocumentDoc()
        transformationAnchors = parcel.createTypedArray(TzItemTransformationAnchorDoc)!!
        textPropertyArray = parcel.createTypedArray(TzItemTextPropertyDoc)!!
    }

    // First comma-separated part of the document's wordAlignment; CENTER if it is not a valid Align.
    fun lineAlignment(): Align = document.wordAlignment.split(",").let {
        try {
            // Only the first part is used, upper-cased in the root locale, so "left,top" gives
            // LEFT. An empty string or an unknown name makes valueOf throw, which yields CENTER.
            return Align.valueOf(it[0].uppercase(Locale.ROOT))
        } catch (e: Exception) {
            return Align.CENTER
        }
    }

    // Second comma-separated part of the document's wordAlignment; LEFT if missing or not a valid Align.
    fun wordAlignment(): Align = document.wordAlignment.split(",").let {
        // With no comma, as in "center", there is no second part and the result is LEFT. A part
        // with a space, such as " right", fails valueOf, prints its stack trace and also falls
        // through to LEFT.
        if (it.size > 1) {
            try {
                return Align.valueOf(it[1].uppercase(Locale.ROOT))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return Align.LEFT
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(itemId)
        parcel.writeString(type)
        parcel.writeString(warp)
        parcel.writeParcelable(layer, flags)
        parcel.writeParcelable(document, flags)
        parcel.writeTypedArray(transformationAnchors, flags)
        parcel.writeTypedArray(textPropertyArray, flags)
    }

    companion object CREATOR : Parcelable.Creator<TzItemDoc> {
        override fun createFromParcel(parcel: Parcel): TzItemDoc {
            return TzItemDoc(parcel)
        }

        override fun newArray(size: Int): Array<TzItemDoc?> {
            return arrayOfNulls(size)
        }
    }
}
