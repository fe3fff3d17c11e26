package app.billing.subscription.data

import com.android.billingclient.api.SkuDetails

/**
 * A subscription plan: the API's product (subscriptions/products) joined with the store's SKU
 * details for the same product_id; skuDetails is null while the store has not answered for it.
 */
data class Product(
    val product_id: String,
    val name: String?,
    val period: String?,
    val months: Int?,
    val skuDetails: SkuDetails? = null
) {
    val title: String
        get() = name ?: skuDetails?.title ?: product_id

    val currency: String?
        get() = skuDetails?.priceCurrencyCode

    /** The store's price in whole currency units (micros / 1,000,000); 0 without store details. */
    val price: Double
        get() = (skuDetails?.priceAmountMicros ?: 0L) / 1_000_000.0
}
