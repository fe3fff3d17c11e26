/*
 * Holds one video item's metadata and passes it between Android components as a Parcelable. The
 * parcel constructor reads values in the same order writeToParcel writes them, and CREATOR
 * rebuilds objects through that constructor. A mutable bookmark flag sits behind bookmark,
 * unBookmark and isBookmarked.
 */
package com.tormevia.nmg.model

import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView
import com.google.android.gms.ads.admanager.AdManagerAdView

data class VideoData(
    private var bookmark: Int,
    val height: Int,
    val id: Int,
    val item_type: String?,
    val length: Int,
    val playlist_id: Int,
    val playlist_name: String?,
    val thumbnail: String?,
    val title: String = "",
    val totalViews: Int,
    val universal_url: String?,
    val upload_date: String,
    val video_code: String?,
    val width: Int,
    val targets: List<Target>? = null,
    @Transient val error: ErrorData? = null,
    @Transient var publisherAdView: AdManagerAdView? = null,
    @Transient var wordView: TextView? = null,
    var category: List<CategoryData>?,
    var share_title: String?,
    var member_exclusive: Int?,
    val source: String? = null,
    val row: Int? = null,
    val source_category: String? = null,
    val adult_content: Int? = null
) : Parcelable {

    /**
     * Reads must follow writeToParcel's order exactly, because adding a field to only one side
     * shifts every later value. The three transient slots get null. Source, row, source_category
     * and adult_content are not in the parcel, so they fall back to their null defaults. A null
     * title or upload_date becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readInt(),
        parcel.createTypedArrayList(Target.CREATOR),
        null,
        null,
        null,
        parcel.createTypedArrayList(CategoryData.CREATOR),
        parcel.readString(),
        parcel.readInt(),
    )

    /**
     * Divides height by width, so 720 over 1280 gives 0.5625. A zero or negative side returns 0.0
     * instead of dividing by zero.
     */
    fun aspectRatio() : Double {
        return if (width > 0 && height > 0) {
            height.toDouble() / width.toDouble()
        } else {
            0.0
        }
    }

    fun bookmark() {
        bookmark = 1
    }

    /**
     * Any nonzero stored value counts as bookmarked, not just the 1 that bookmark() sets.
     */
    val isBookmarked: Boolean
        get() = bookmark != 0

    fun unBookmark() {
        bookmark = 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bookmark)
        parcel.writeInt(height)
        parcel.writeInt(id)
        parcel.writeString(item_type)
        parcel.writeInt(length)
        parcel.writeInt(playlist_id)
        parcel.writeString(playlist_name)
        parcel.writeString(thumbnail)
        parcel.writeString(title)
        parcel.writeInt(totalViews)
        parcel.writeString(universal_url)
        parcel.writeString(upload_date)
        parcel.writeString(video_code)
        parcel.writeInt(width)
        parcel.writeTypedList(targets)
        parcel.writeTypedList(category)
        parcel.writeString(share_title)
        // A null member_exclusive is written as 0, so it is read back as 0, not null.
        parcel.writeInt(if (member_exclusive != null) member_exclusive!! else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<VideoData> {
        override fun createFromParcel(parcel: Parcel): VideoData {
            return VideoData(parcel)
        }

        override fun newArray(size: Int): Array<VideoData?> {
            return arrayOfNulls(size)
        }

    }
}
