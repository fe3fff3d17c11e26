/*
 * Wraps one CSS content string in a data class, so instances compare by value.
 */
package com.tormevia.nmg.model

data class Css(val content: String)
