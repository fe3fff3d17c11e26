/*
 * Carries one item's id, title, author, categories, thumbnail, bookmark number, publish time and
 * website.
 */
package com.tormevia.nmg.model

data class Recommendation(
    val author: String,
    val bookmark: Int,
    val category: List<CategoryData>,
    val id: Int,
    val published_time: String,
    val thumbnail: String,
    val title: String,
    val website: String
)
