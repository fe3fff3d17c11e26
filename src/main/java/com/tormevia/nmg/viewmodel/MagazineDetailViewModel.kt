package com.tormevia.nmg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormevia.nmg.model.magazine.MagazineDetail
import com.tormevia.nmg.net.RepositoryImp

/**
 * Loads one magazine issue with its page images.
 */
class MagazineDetailViewModel : BaseViewModel() {
    private val repository = RepositoryImp()

    val isLoading = MutableLiveData(false)
    val magazineDetail = MutableLiveData<MagazineDetail>()

    fun loadDetail(id: Int) = launchUI {
        isLoading.value = true
        try {
            magazineDetail.value = repository.getMagazineDetail(id)
        } finally {
            isLoading.value = false
        }
    }
}
