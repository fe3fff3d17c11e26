package com.tormevia.nmg.model

/**
 * Fields are mutable. Changing isSelected also changes equals and hashCode.
 */
data class CategoryData(
    var id: Int,
    var name: String,
    var isSelected: Boolean,
    var normal_url: String,
    var selected_url: String
)
