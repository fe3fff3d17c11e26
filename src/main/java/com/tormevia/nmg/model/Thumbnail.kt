/*
 * Pairs an image url with a width kept as a string.
 */
package com.tormevia.nmg.model

data class Thumbnail(
   val url : String,
   val width : String
)
