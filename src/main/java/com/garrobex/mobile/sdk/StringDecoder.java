/*
 * Decodes Base64 text as UTF-8. Also declares a listener contract that reports loaded ad groups
 * with transaction and slot ids, or a failure.
 */
package com.garrobex.mobile.sdk;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Decodes Base64-encoded values such as the CPM rate.
 */
public final class StringDecoder {

    public interface ResultListener {
        void onSuccess(List<List<LoadResult<VastAd, AdExtras>>> loadResultsData, String txId, String slotId);

        void onFailure();
    }

    public static String decodeBase64(String input) {
        try {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not
            // caught here.
            return new String(Base64.decode(input, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

}
