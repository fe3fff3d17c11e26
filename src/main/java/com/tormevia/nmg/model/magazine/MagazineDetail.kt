package com.tormevia.nmg.model.magazine

import com.tormevia.nmg.model.CoverImage

/**
 * One magazine issue with its page images (GET magazines/{id}).
 */
data class MagazineDetail(val id: Int,
                          val issue: Int?,
                          val issue_date: String?,
                          val no_of_page: Int?,
                          val updated_at: String?,
                          val cover: CoverImage?,
                          val images: List<Image>?)
