/*
 * Holds reminder frequencies and optional title and description, and implements Parcelable so
 * instances can be written to and rebuilt from an Android Parcel.
 */
package com.tormevia.nmg.model

import android.os.Parcel
import android.os.Parcelable

data class PushReminder (
        val frequency_articles: Long,
        val frequency_days: Long,
        val reminder_description: String?,
        val reminder_title: String?
): Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other mixes up values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(frequency_articles)
        parcel.writeLong(frequency_days)
        parcel.writeString(reminder_description)
        parcel.writeString(reminder_title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires a static field named CREATOR, which the Android framework uses to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<PushReminder> {
        override fun createFromParcel(parcel: Parcel): PushReminder {
            return PushReminder(parcel)
        }

        override fun newArray(size: Int): Array<PushReminder?> {
            return arrayOfNulls(size)
        }
    }
}
