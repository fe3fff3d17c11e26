package com.tormevia.nmg.fragment

import app.base.BaseFragment
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.viewmodel.BaseViewModel

/**
 * MainActivity's bookmarks tab (page 1); its list comes with the bookmarks screen.
 */
class CollectPage : BaseFragment<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.tab_collect
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
    override fun initView() {}
    override fun initData() {}
}
