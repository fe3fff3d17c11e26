package com.tormevia.nmg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.net.RepositoryImp

class DetailViewModel : BaseViewModel() {

    val repository = RepositoryImp()
    var detailData = MutableLiveData<NewsDetail>()

    /**
     * On failure the error goes to error and detailData keeps its previous value.
     */
    fun getDetail(detailId:String) = launchUI {
        val result = repository.getDetail(detailId)
        detailData.value = result
    }

}
