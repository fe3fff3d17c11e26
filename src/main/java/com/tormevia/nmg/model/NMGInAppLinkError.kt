/*
 * Holds a single ErrorData value as this object's only field.
 */
package com.tormevia.nmg.model

data class NMGInAppLinkError(
    val error: ErrorData,
)
