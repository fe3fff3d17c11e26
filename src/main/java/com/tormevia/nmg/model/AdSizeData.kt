/*
 * Holds an integer width and height, with no checks on their values.
 */
package com.tormevia.nmg.model

data class AdSizeData(val width: Int,
                      val height: Int)
