package com.tormevia.nmg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.app.core.feature.detail.NewsDetailNavListener
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import java.lang.ref.WeakReference

class DetailViewModel : BaseViewModel() {

    val repository = RepositoryImp()
    var detailData = MutableLiveData<NewsDetail>()

    /**
     * The screen that opens what a link inside an article leads to; held weakly.
     */
    var viewRef: WeakReference<NewsDetailNavListener>? = null

    /**
     * On failure the error goes to error and detailData keeps its previous value.
     */
    fun getDetail(detailId:String) = launchUI {
        val result = repository.getDetail(detailId)
        detailData.value = result
    }

    /**
     * Asks the server which page of the app the link stands for and opens it; a link it can't
     * place opens in the in-app browser.
     */
    fun openInAppLink(url: String) = launchUI {
        val link = try {
            repository.getInAppLink(url, RetrofitClient.token)
        } catch (e: Exception) {
            null
        }
        val nav = viewRef?.get() ?: return@launchUI
        val params = link?.params
        when (link?.page) {
            "post" -> params?.id?.let { nav.openSharedArticle(it) }
            "tag" -> if (params?.id != null && params.name != null) nav.openTag(params.id!!, params.name!!)
            "search" -> params?.keyword?.let { nav.openSearch(it) }
            "emag" -> nav.openMagazine()
            "itrial" -> nav.openITrial()
            "kissdir" -> nav.openConsume()
            else -> nav.openUrl(params?.url ?: url)
        }
    }
}
