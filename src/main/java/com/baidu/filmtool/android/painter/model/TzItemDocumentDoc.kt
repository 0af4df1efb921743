/*
 * Text settings for an item, mapped from JSON by Gson: font name and path, the comma-separated
 * alignment pair, placeholder text, integer layout values and two decoration arrays. TzItemDoc
 * holds one of these as its document and reads wordAlignment to get its line and word Align
 * values. Parcelling writes four strings, then eight ints, then the decoration arrays. That
 * differs from the order in which the properties are declared, and the Parcel constructor must
 * follow the write order exactly.
 */
package com.baidu.filmtool.android.painter.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TzItemDocumentDoc() : Parcelable {

    @SerializedName("fontName")
    var fontName: String = ""

    @SerializedName("fontPath")
    var fontPath: String = ""

    /**
     * Expected as "line,word", for example "center,left". TzItemDoc falls back to CENTER for the
     * first part and LEFT for the second when it cannot parse them.
     */
    @SerializedName("wordAlignment")
    var wordAlignment: String = ""

    @SerializedName("placeholder")
    var placeholder: String = ""

    @SerializedName("decorations")
    var decorations: Array<TzItemDocumentDecorationDoc> = arrayOf()

    @SerializedName("lineDecorations")
    var lineDecorations: Array<TzItemDocumentLineDecorationDoc> = arrayOf()

    @SerializedName("orientation")
    var orientation: Int = 0

    @SerializedName("leadingRatio")
    var leadingRatio: Int = 0

    @SerializedName("trackingRatio")
    var trackingRatio: Int = 0

    @SerializedName("maxLine")
    var maxLine: Int = 0

    @SerializedName("fontSize")
    var fontSize: Int = 0

    /**
     * The JSON key is fontWidthRatio, while the property is named fontWidth.
     */
    @SerializedName("fontWidthRatio")
    var fontWidth: Int = 0

    @SerializedName("horizontalSkew")
    var horizontalSkew: Int = 0

    @SerializedName("verticalSkew")
    var verticalSkew: Int = 0


    constructor(parcel: Parcel) : this() {
        fontName = "${parcel.readString()}"
        fontPath = "${parcel.readString()}"
        wordAlignment = "${parcel.readString()}"
        placeholder = "${parcel.readString()}"
        orientation = parcel.readInt()
        leadingRatio = parcel.readInt()
        trackingRatio = parcel.readInt()
        maxLine = parcel.readInt()
        fontSize = parcel.readInt()
        fontWidth = parcel.readInt()
        horizontalSkew = parcel.readInt()
        verticalSkew = parcel.readInt()
        // The arrays are read last because writeToParcel writes them after all the ints. Each
        // element is rebuilt through its class's CREATOR companion.
        decorations = parcel.createTypedArray(TzItemDocumentDecorationDoc)!!
        lineDecorations = parcel.createTypedArray(TzItemDocumentLineDecorationDoc)!!
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here is fontName, fontPath, wordAlignment, placeholder, then orientation through
     * verticalSkew, then decorations before lineDecorations.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fontName)
        parcel.writeString(fontPath)
        parcel.writeString(wordAlignment)
        parcel.writeString(placeholder)
        parcel.writeInt(orientation)
        parcel.writeInt(leadingRatio)
        parcel.writeInt(trackingRatio)
        parcel.writeInt(maxLine)
        parcel.writeInt(fontSize)
        parcel.writeInt(fontWidth)
        parcel.writeInt(horizontalSkew)
        parcel.writeInt(verticalSkew)
        parcel.writeTypedArray(decorations, flags)
        parcel.writeTypedArray(lineDecorations, flags)
    }

    companion object CREATOR : Parcelable.Creator<TzItemDocumentDoc> {
        override fun createFromParcel(parcel: Parcel): TzItemDocumentDoc {
            return TzItemDocumentDoc(parcel)
        }

        override fun newArray(size: Int): Array<TzItemDocumentDoc?> {
            return arrayOfNulls(size)
        }
    }


}
