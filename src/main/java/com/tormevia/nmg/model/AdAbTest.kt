/*
 * Carries an A/B test key and its option list through Android parcels, with CREATOR rebuilding
 * each instance through the Parcel constructor.
 */
package com.tormevia.nmg.model

import android.os.Parcel
import android.os.Parcelable

data class AdAbTest(val key: String?,
                    val options: List<Options>?): Parcelable {

    /**
     * Reads must match writeToParcel's order, key first and then the typed Options list, or the
     * fields would be read from the wrong positions.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createTypedArrayList(Options.CREATOR)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeTypedList(options)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdAbTest> {
        override fun createFromParcel(parcel: Parcel): AdAbTest {
            return AdAbTest(parcel)
        }

        override fun newArray(size: Int): Array<AdAbTest?> {
            return arrayOfNulls(size)
        }
    }

}
