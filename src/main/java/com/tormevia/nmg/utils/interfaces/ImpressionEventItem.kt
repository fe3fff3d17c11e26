package com.tormevia.nmg.utils.interfaces

import android.os.Bundle

/**
 * An item whose impression is logged to analytics.
 */
interface ImpressionEventItem {
    var itemType: String
    var itemName: String
    var itemID: String
    var position: Int
    var layoutMode: ImpressionEventLayoutMode

    fun description(): String

    fun params(): Bundle
}
