package com.tormevia.nmg.fragment

import app.base.BaseFragment
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.viewmodel.BaseViewModel

/**
 * MainActivity's search tab (page 2); its list comes with the search screen.
 */
class SearchPage : BaseFragment<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.tab_search
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
    override fun initView() {}
    override fun initData() {}
}
