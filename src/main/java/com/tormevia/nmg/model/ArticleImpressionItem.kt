/*
 * Describes one article impression for event reporting as an ImpressionEventItem, giving a
 * readable description string and a Bundle of parameters.
 */
package com.tormevia.nmg.model

import android.os.Bundle

import com.tormevia.nmg.utils.interfaces.ImpressionEventLayoutMode

import com.tormevia.nmg.utils.interfaces.ImpressionEventItem

data class ArticleImpressionItem(override var itemType: String,
                            override var itemName: String,
                            override var itemID: String,
                            override var position: Int,
                            override var layoutMode: ImpressionEventLayoutMode): ImpressionEventItem {
    override fun description(): String {
        return "itemType: $itemType, itemName $itemName, itemID $itemID, postion $position, layoutMode $layoutMode"
    }

    /**
     * itemName is not put in the bundle; position is stored as text and layoutMode as its
     * rawValue, so position 3 becomes "3".
     */
    override fun params(): Bundle {
        val bundle = Bundle()
        bundle.putString("item_type", itemType)
        bundle.putString("item_id", itemID)
        bundle.putString("layout_mode", layoutMode.rawValue)
        bundle.putString("Position", position.toString())
        return bundle
    }
}
