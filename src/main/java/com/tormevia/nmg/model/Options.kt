/*
 * Holds styling options that Gson parses, with four fields mapped to hyphenated JSON keys. It
 * implements Parcelable by hand so it can be passed in a Parcel. The Parcel constructor reads the
 * fields in exactly the order that writeToParcel writes them.
 */
package com.tormevia.nmg.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Options (
    val wording: String?,
    val style: String?,
    @SerializedName("font-size")
    val fontSize: Int,
    @SerializedName("top-padding")
    val topPadding: Int,
    @SerializedName("bottom-padding")
    val bottomPadding: Int,
    @SerializedName("background-color")
    val backgroundColor: String?,
    val version: String?,
) : Parcelable{
    /**
     * Reads must follow writeToParcel's order; swapping two String or Int reads would silently mix
     * up values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(wording)
        parcel.writeString(style)
        parcel.writeInt(fontSize)
        parcel.writeInt(topPadding)
        parcel.writeInt(bottomPadding)
        parcel.writeString(backgroundColor)
        parcel.writeString(version)
    }

    /**
     * Zero, since no file descriptors or other special objects are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Options> {
        override fun createFromParcel(parcel: Parcel): Options {
            return Options(parcel)
        }

        override fun newArray(size: Int): Array<Options?> {
            return arrayOfNulls(size)
        }
    }
}
