package stubs;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tormevia.nmg.NmgApplication;
import com.tormevia.nmg.viewmodel.BillingClientLifecycle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service (Google Play Billing), which this device lacks: the real billing
 * library finds no store here. install() puts it in place of the store, as a phone has the store before the app starts:
 * the app's billing connection (BillingClientLifecycle) goes to it and connects. It sells the subscriptions the API
 * server lists (data.json "products") at its own prices and answers their details; a SKU it doesn't sell is left out.
 * It takes no payment: a purchase through it ends unpaid. Only a test's own call, pay(), completes one.
 */
public final class PlayStore extends BillingClient {
    /** The store's subscriptions and their prices in HK$, as the developer sets them up in the Play Console. */
    private static final Map<String, Integer> PRICES = Map.of("emag_monthly", 38, "emag_quarterly", 98, "emag_yearly", 368);

    private final PurchasesUpdatedListener app;
    private final Set<String> sold = new HashSet<>();
    private boolean connected;

    private PlayStore(PurchasesUpdatedListener app) {
        this.app = app;
    }

    /** Connects the app's billing connection to the store instead of the library's client. */
    public static PlayStore install() {
        BillingClientLifecycle billing = NmgApplication.getInstance().getBillingClientLifecycle();
        PlayStore store = new PlayStore(billing);
        billing.billingClient = store;
        store.startConnection(billing);
        return store;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    @Override
    public void endConnection() {
        connected = false;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                Integer price = PRICES.get(sku);
                if (price == null) continue;
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("price", "HK$" + price + ".00").put("price_amount_micros", price * 1_000_000L)
                        .put("price_currency_code", "HKD").toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    /** The purchase screen opens, but no payment can be made in it: the purchase ends unpaid. */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return result(BillingResponseCode.ERROR, "No payment taken: the Play Store here is a stand-in");
    }

    /** A test's own call: the store takes the payment for sku and tells the app of the purchase, not yet acknowledged. */
    public void pay(String sku) {
        String token = UUID.randomUUID().toString();
        sold.add(token);
        try {
            String json = new JSONObject().put("productId", sku).put("purchaseToken", token).put("purchaseState", 0)
                    .put("purchaseTime", System.currentTimeMillis()).put("acknowledged", false).toString();
            app.onPurchasesUpdated(result(BillingResponseCode.OK, ""), List.of(new Purchase(json, "")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(sold.contains(params.getPurchaseToken())
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase"));
    }

    // Not called by the app.

    @Override
    public int getConnectionState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        throw new UnsupportedOperationException();
    }

    @Override
    @SuppressWarnings("deprecation")
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        throw new UnsupportedOperationException();
    }
}
