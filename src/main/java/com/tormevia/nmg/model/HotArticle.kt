/*
 * Article summary with a numeric id, a title and a published time kept as a string.
 */
package com.tormevia.nmg.model

data class HotArticle(val id:Int,val title:String,val published_time:String)
