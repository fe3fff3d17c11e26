/*
 * Holds a category's id and name together with its website string.
 */
package com.tormevia.nmg.model

data class WordPressCategory(
    val id: Int,
    val website: String,
    val name: String
)
