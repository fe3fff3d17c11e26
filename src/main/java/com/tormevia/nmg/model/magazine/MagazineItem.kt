/*
 * Models one magazine entry and derives from it a label for its issue number and a key for its
 * download.
 */
package com.tormevia.nmg.model.magazine

import com.tormevia.nmg.model.CoverImage

data class MagazineItem(val approved: Int?,
                        val cover: CoverImage,
                        val id: Int,
                        val issue: Int?,
                        val issue_date: String?,
                        val no_of_page: Int?,
                        val updated_at: String?) {

    /**
     * 要显示的期号明
     */
    val displayPhase: String
        get() = if (this.issue == null) "" else this.issue.toString() + "期"

    /**
     * Example: id 12 with updated_at null gives "12__null"; a changed updated_at gives a different
     * key.
     */
    val downloadTaskId: String
        get() = id.toString() + "__" + updated_at

}
