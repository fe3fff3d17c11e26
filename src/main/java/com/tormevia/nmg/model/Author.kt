/*
 * Author record with a display name, an id and a website, all declared non-null.
 */
package com.tormevia.nmg.model

data class Author(val display_name: String, val id: String, val website: String)
