/*
 * Paging metadata with a total count and next and previous strings, which can't be null.
 */
package com.tormevia.nmg.model

data class MetaData(val total_count:Int,val next:String,val previous:String)
