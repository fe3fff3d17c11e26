/*
 * Wraps one keyword name in a data class with generated equality.
 */
package com.tormevia.nmg.model

data class HotKeyword(val name:String)
