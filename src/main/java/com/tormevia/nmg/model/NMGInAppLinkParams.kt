/*
 * Mutable, optional link parameters; each field defaults to null when omitted.
 */
package com.tormevia.nmg.model

data class NMGInAppLinkParams(
    var id: Int? = null,
    var name: String? = null,
    var keyword: String? = null,
    var url: String? = null
)
