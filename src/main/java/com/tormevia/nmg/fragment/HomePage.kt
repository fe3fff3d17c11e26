package com.tormevia.nmg.fragment

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.adapter.ListPagerAdapter
import app.base.BaseFragment
import app.prefs.AppPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.model.CategoryData
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.viewmodel.BaseViewModel
import kotlinx.android.synthetic.main.tab_home.*

/**
 * Home tab: one page per news category (the categories Splash cached, else fetched), with a tab
 * strip of their names. NmgApplication reads categories and the pager R.id.viewpager for drop_off.
 */
class HomePage : BaseFragment<BaseViewModel>() {
    private val preferences by lazy { AppPreferences(requireContext()) }
    private val repository = RepositoryImp()

    var categories: List<CategoryData>? = null

    override fun getLayoutId(): Int = R.layout.tab_home
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {}

    override fun initData() {
        if (preferences.categoryJsons.isNotEmpty()) {
            showCategories(Gson().fromJson(preferences.categoryJsons, object : TypeToken<List<CategoryData>>() {}.type))
        } else {
            viewModel.launchUI {
                repository.getCategories().data?.let { showCategories(it) }
            }
        }
    }

    private fun showCategories(list: List<CategoryData>) {
        categories = list
        tab_strip.removeAllViews()
        viewpager.adapter = ListPagerAdapter(list.map { category ->
            TextView(context).apply { text = category.name; gravity = Gravity.CENTER }
        })
        list.forEachIndexed { position, category ->
            tab_strip.addView(TextView(context).apply {
                text = category.name
                setTextColor(Color.WHITE)
                setPadding(24, 16, 24, 16)
                setOnClickListener { viewpager.currentItem = position }
            })
        }
    }
}
