/*
 * Pairs a page name with the parameters used to open it.
 */
package com.tormevia.nmg.model

data class NMGInAppLinkData(
    val page: String,
    val params: NMGInAppLinkParams
)
