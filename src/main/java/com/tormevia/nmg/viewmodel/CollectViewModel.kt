/*
 * Loads the bookmarked news for the user's access token into datas. The first read of datas
 * creates the LiveData and starts the load through launchUI, so a failure reaches error instead of
 * datas.
 */
package com.tormevia.nmg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.net.RepositoryImp

class CollectViewModel : BaseViewModel() {


    val repository = RepositoryImp()
    val datas: MutableLiveData<List<NewsData>> by lazy {
        // The load starts only once, when datas is first read; later refreshes must call loadDatas
        // directly.
        MutableLiveData<List<NewsData>>().also { loadDatas() }
    }



    fun loadDatas() = launchUI {

        val result = repository.getBookMarkList(
            NmgApplication.instance.preferences.accessToken,0,Int.MAX_VALUE
        )
        datas.value = result.data

    }


}
