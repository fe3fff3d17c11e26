package com.tormevia.nmg.model.magazine

/**
 * A web page linked from a magazine page.
 */
data class Link(val title: String?, val url: String?)
