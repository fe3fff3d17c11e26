/*
 * Holds one category with its selection state and two image URLs, and passes between Android
 * components as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. Changing one side without the other scrambles the values.
 */
package com.tormevia.nmg.model

import android.os.Parcel
import android.os.Parcelable

data class CategoryData(
    var id: Int,
    var name: String,
    var isSelected: Boolean,
    var normal_url: String,
    var selected_url: String
) : Parcelable {

    /**
     * A null string in the parcel becomes "", so the fields stay non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt() != 0,
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        // A Parcel has no boolean write here, so the flag is stored as 1 or 0 and read back as !=
        // 0.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(normal_url)
        parcel.writeString(selected_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryData> {
        override fun createFromParcel(parcel: Parcel): CategoryData {
            return CategoryData(parcel)
        }

        override fun newArray(size: Int): Array<CategoryData?> {
            return arrayOfNulls(size)
        }
    }
}
