package com.tormevia.nmg.extension

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.ogaclejapan.smarttablayout.SmartTabLayout

/** Hands a tab click on to listener. */
fun invokeTabListener(listener: SmartTabLayout.OnTabClickListener, position: Int) {
    listener.onTabClicked(position)
}

/** Adapter position of the item the snap helper rests on, or NO_POSITION with nothing to snap to. */
fun SnapHelper.getSnapPosition(recyclerView: RecyclerView): Int {
    val layoutManager = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
    val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
    return layoutManager.getPosition(snapView)
}
