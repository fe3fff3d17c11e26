/*
 * Holds a key-value string pair as a Parcelable, writing and reading the key first and then the
 * value.
 */
package com.tormevia.nmg.model

import android.os.Parcel
import android.os.Parcelable

data class Target(
    val key: String,
    val value: String
) : Parcelable {

    /**
     * Null reads become empty strings to fit the non-null fields.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel readers find this companion through the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<Target> {
        override fun createFromParcel(parcel: Parcel): Target {
            return Target(parcel)
        }

        override fun newArray(size: Int): Array<Target?> {
            return arrayOfNulls(size)
        }
    }
}
