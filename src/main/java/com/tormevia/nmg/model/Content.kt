/*
 * Immutable value for a content item: its properties, type, targets, width, height and link.
 */
package com.tormevia.nmg.model

data class Content(val properties: Properties, val type: String, val targets:List<Target>,
                   val width:Int,val height:Int,val link:String)
