/*
 * Holds an id, a name and a type, and an icon that defaults to null.
 */
package com.tormevia.nmg.model

data class Bubble(
        val id: Int,
        val name: String,
        val type: String,
        val icon: String? = null
)
