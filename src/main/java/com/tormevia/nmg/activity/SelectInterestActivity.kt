/*
 * Lets the user pick interests. loadData fills favors once, CategoryAdapter shows them, and
 * EventBus interest events switch the confirm button on or off. Confirming posts the joined ids
 * and then leaves through openMain, which the skip link also uses. isLoading blocks a second
 * submit while one is running, and checkCode clears it together with the spinner. The EventBus
 * registration made in initViews is dropped in onDestroy.
 */
package com.tormevia.nmg.activity

import android.content.Intent
import android.view.View
import app.common.AppUtils
import app.prefs.AppPreferences
import app.prefs.UrlHandler
import app.ui.CategoryAdapter
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.CategoryData
import com.tormevia.nmg.model.FavorBgInfo
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.viewmodel.BaseViewModel
import kotlinx.android.synthetic.main.activity_select_interest.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The interest picker that Splash and Guide open: the favor options (cached by Splash in
 * favorJsons, else fetched) as chips over the favor background; the chosen ids are posted to
 * users/{id}/favors, then the user goes on to MainActivity.
 */
class SelectInterestActivity : BaseViewModelActivity<BaseViewModel>() {
    private val preferences by lazy { AppPreferences(this) }
    private val repository = RepositoryImp()
    private val favors: MutableList<CategoryData> = mutableListOf()
    /**
     * Set when a submit starts and cleared only in checkCode; a click while it is true is ignored.
     */
    private var isLoading = false

    override fun getLayoutId() = R.layout.activity_select_interest
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun checkCode(code: String) {
        super.checkCode(code)
        isLoading = false
        progress_loading.visibility = View.GONE
    }

    override fun initViews() {
        EventBus.getDefault().register(this)
        gv_interest.adapter = CategoryAdapter(favors)
        // The background is loaded only when favor-background JSON is cached; otherwise no image
        // is requested.
        if (preferences.favorBgInfoJsons.isNotEmpty()) {
            Gson().fromJson(preferences.favorBgInfoJsons, FavorBgInfo::class.java)?.let {
                Glide.with(this).load(it.source_url).into(iv_interest_bg)
            }
        }
        // Starts disabled; AddInterest enables it, and PlusInterest re-checks whether any favor is
        // still selected.
        btn_confirm.isEnabled = false
        btn_confirm.setOnClickListener {
            if (isLoading) return@setOnClickListener
            isLoading = true
            progress_loading.visibility = View.VISIBLE
            // Selected ids joined by commas: if favors have ids 3, 7 and 9 and 3 and 9 are
            // selected, this gives "3,9"; with none selected the string is empty.
            val favorIds = favors.filter { it.isSelected }.joinToString(",") { it.id.toString() }
            viewModel.launchUI {
                repository.addUserOptions(NmgApplication.getInstance().userId, favorIds)
                // Runs only after addUserOptions returns inside the coroutine; if that call
                // throws, openMain is not reached.
                openMain()
            }
        }
        tv_skip.setOnClickListener { openMain() }
    }

    override fun loadData() {
        if (preferences.favorJsons.isNotEmpty()) {
            // Cached JSON is parsed into a CategoryData list and appended; without a cache the
            // options are fetched from the repository instead.
            favors.addAll(Gson().fromJson<List<CategoryData>>(preferences.favorJsons, object : TypeToken<List<CategoryData>>() {}.type))
            (gv_interest.adapter as CategoryAdapter).notifyDataSetChanged()
        } else {
            viewModel.launchUI {
                favors.addAll(repository.getFavorOptions())
                (gv_interest.adapter as CategoryAdapter).notifyDataSetChanged()
            }
        }
    }

    // Marks the interest step as done for this version, then opens MainActivity (with a pending
    // Branch link, as the guide does).
    private fun openMain() {
        preferences.setBoolean(AppUtils.getVersionName(this) + "hasShowOnInterest", true)
        // The pending link is used once: it is cleared after being handed to MainActivity, so a
        // later pass through here opens MainActivity plainly.
        val lastUrl = UrlHandler.lastUrl
        if (lastUrl != null) {
            MainActivity.launch(this, lastUrl)
            UrlHandler.lastUrl = null
        } else
            startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the picker, so Back from MainActivity does not return to it.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.AddInterest) {
        btn_confirm.isEnabled = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.PlusInterest) {
        btn_confirm.isEnabled = favors.any { it.isSelected }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
