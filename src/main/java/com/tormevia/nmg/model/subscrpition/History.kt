/*
 * Models one subscription purchase record and reformats its expiry and purchase dates from
 * yyyy-MM-dd text into dd/MM/yyyy text for display, returning empty text when a date is missing or
 * cannot be parsed.
 */
package com.tormevia.nmg.model.subscrpition

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Locale

data class History(val environment: String?,
                   val expires_date: String?,
                   val id: Int?,
                   val is_apple: Int?,
                   val payment_state: String?,
                   val period: Any?,
                   val product_id: String,
                   val product_name: String?,
                   val promo_code: String?,
                   val purchase_date: String?) {

    companion object {
        /**
         * Both formatters are shared by every History instance, so all records use the same
         * patterns.
         */
        private val df = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        private val parseDF = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }

    val expiredDataStr: String
        get() {

            // A null or empty expiry date returns empty text without attempting a parse.
            if(TextUtils.isEmpty(expires_date)) return ""

            try {
                // Parsing starts at the beginning of the text, so trailing content after the
                // yyyy-MM-dd part, such as a time, is ignored.
                val date = parseDF.parse(expires_date)
                return df.format(date)
            } catch (e: Exception) {
                return ""
            }

        }

    val purchaseDataStr: String
        get() {
            // Same rules as the expiry date: missing text or a failed parse gives empty text.
            if(TextUtils.isEmpty(purchase_date)) return ""

            try {
                val date = parseDF.parse(purchase_date)
                return df.format(date)
            } catch (e: Exception) {
                return ""
            }
        }

    /**
     * 是否是订阅的试用期
     */
    val isTrial: Boolean
        get() = payment_state == "2"
}
