/*
 * Holds a background's width, height and source URL, compared by value.
 */
package com.tormevia.nmg.model

data class FavorBgInfo(val width:Int,val height:Int,val source_url:String)
