package com.tormevia.nmg.model.magazine

import android.os.Parcel
import android.os.Parcelable
import com.tormevia.nmg.model.CoverImage

/**
 * One page of a magazine issue: its cache file name, its picture and the links on it. Parcelable, so
 * the catalogue sheet gets the pages in its arguments.
 */
data class Image(val fileName: String, val image: CoverImage, val links: List<Link>?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileName)
        parcel.writeInt(image.width)
        parcel.writeInt(image.height)
        parcel.writeString(image.url)
        parcel.writeInt(links?.size ?: -1)
        links?.forEach {
            parcel.writeString(it.title)
            parcel.writeString(it.url)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            val fileName = parcel.readString() ?: ""
            val image = CoverImage(parcel.readInt(), parcel.readInt(), parcel.readString() ?: "")
            val count = parcel.readInt()
            val links = if (count < 0) null else List(count) { Link(parcel.readString(), parcel.readString()) }
            return Image(fileName, image, links)
        }

        override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
    }
}
