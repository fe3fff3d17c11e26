package com.sundaymore.mobileapp.listener

import com.tormevia.nmg.model.CategoryData

/** Told when the home tab's category list changes, so the pages can follow it. */
interface HomepageCategoryTabListener {
    fun onCategoryListChanged(list: List<CategoryData>)
}
