/*
 * Holds a list of Target values plus a width and a height.
 */
package com.tormevia.nmg.model

data class AdData(val targets: List<Target>, val width: Int, val height: Int)
