package app.billing.subscription.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.model.PurchaseReceipt
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.viewmodel.BillingClientLifecycle
import com.tormevia.nmg.viewmodel.BillingClientLifecycle.PurchaseCallbackState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * The plans on sale: the API's products, each joined with the store's SKU details. A product the
 * store does not know is left out, since it cannot be bought.
 */
class SubscriptionRepository(private val billing: BillingClientLifecycle) {
    private val products = MutableLiveData<List<Product>>()
    val skuProducts: LiveData<List<Product>> = products

    fun setSkuProduct(apiProducts: List<Product>) {
        billing.querySkuDetails(apiProducts.map { it.product_id }) { details ->
            products.postValue(apiProducts.mapNotNull { p -> details[p.product_id]?.let { p.copy(skuDetails = it) } })
        }
    }

    /**
     * Sends the receipt of each purchase the store answered as bought to the API; when all are taken,
     * the purchases are acknowledged and SubscriptionSuccessEvent is posted.
     */
    fun uploadReceipts(purchases: List<Purchase>) {
        MainScope().launch {
            try {
                for (purchase in purchases) {
                    RepositoryImp().uploadReceipt(PurchaseReceipt(RetrofitClient.token, purchase.purchaseToken, purchase.skus[0]))
                    billing.acknowledge(purchase)
                }
                billing.purchaseCallbackState.value = PurchaseCallbackState.UPLOADING_SUCCESS
                EventBus.getDefault().post(NmgMessageEvent.SubscriptionSuccessEvent())
            } catch (e: Exception) {
                billing.purchaseCallbackState.value = PurchaseCallbackState.UPLOADING_FAILED
            }
        }
    }
}
