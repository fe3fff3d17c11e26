package com.tormevia.nmg.subs

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.*
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Test double of the Play Store connection: it says it is connected and prices the stand-in's plans;
 * everything else, the purchase included, goes to the real billing client, which has no store here.
 */
class StoreWithPlans(private val real: BillingClient) : BillingClient() {
    private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(ok, params.skusList.mapIndexed { i, sku ->
            SkuDetails("""{"productId":"$sku","type":"subs","title":"$sku","price":"HK$${(i + 1) * 30}",""" +
                """"price_amount_micros":${(i + 1) * 30_000_000},"price_currency_code":"HKD"}""")
        })

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = real.launchBillingFlow(activity, params)
    override fun isFeatureSupported(feature: String) = real.isFeatureSupported(feature)
    @Suppress("DEPRECATION")
    override fun queryPurchases(type: String) = real.queryPurchases(type)
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = real.acknowledgePurchase(p, l)
    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = real.consumeAsync(p, l)
    override fun endConnection() = real.endConnection()
    override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) =
        real.launchPriceChangeConfirmationFlow(a, p, l)
    override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = real.queryPurchaseHistoryAsync(type, l)
    override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) = real.queryPurchasesAsync(type, l)

    companion object {
        /** Puts the double in place of the app's client and connects through it. */
        fun connect() {
            val billing = NmgApplication.instance.billingClientLifecycle
            billing.billingClient = StoreWithPlans(billing.billingClient)
            billing.billingClient.startConnection(billing)
        }

        /** Logs the demo user in, as LoginActivity stores the session. */
        fun logInDemo() = runBlocking {
            val login = RepositoryImp().loginWithEmail(RetrofitClient.token, "demo@news.example", "demo1234")
            NmgApplication.instance.preferences.accessToken = "Bearer " + login.access_token
            NmgApplication.instance.preferences.expiredIn = login.expires_in
        }

        /** Runs the main looper until done holds (the API answers on OkHttp's threads). */
        fun waitFor(done: () -> Boolean) {
            val until = System.currentTimeMillis() + 10_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done() || System.currentTimeMillis() > until) return
                Thread.sleep(20)
            }
        }
    }
}
