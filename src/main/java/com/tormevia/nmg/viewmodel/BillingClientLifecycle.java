/*
 * Wraps one Play Billing client and reports its state through LiveData. clientSetup moves from
 * UNKNOWN to SUCCESS or FAILED in the setup and disconnect callbacks. skuQueryError and skuResults
 * carry the outcome of SKU queries, and purchaseCallbackState reports CANCEL or UPLOADING after a
 * purchase flow. create must run before querySkuDetails, launchBillingFlow or acknowledge, because
 * those methods use billingClient, which only create assigns. Purchases in the PURCHASED state are
 * handed to the repository's uploadReceipts, and acknowledging them is a separate later call.
 */
package com.tormevia.nmg.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import app.lifecycle.core.event.SingleLiveEvent;

import com.tormevia.nmg.NmgApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The app's Google Play Billing connection. Reacts to a lifecycle through its annotated create and
 * destroy hooks: create connects to the store, destroy ends the connection. INSTANCE is volatile, so a
 * value written on one thread is seen by others.
 * A purchase counts only when the store answers OK with purchased items; their receipts then go to the
 * API. Any other answer of the store (no store on the device, cancelled, error) leaves the user unpaid.
 */
public final class BillingClientLifecycle implements LifecycleObserver, BillingClientStateListener, PurchasesUpdatedListener {
    private static final String TAG = "BillingLifecycle";
    public static volatile BillingClientLifecycle INSTANCE;
    /**
     * Holder with no members; its constructor ignores the marker argument.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Starts at UNKNOWN and is set only by onBillingSetupFinished and
     * onBillingServiceDisconnected.
     */
    public final MutableLiveData<ClientSetup> clientSetup;
    public final SingleLiveEvent<PurchaseCallbackState> purchaseCallbackState;
    public final SingleLiveEvent<SKUQueryErrorCode> skuQueryError;
    /**
     * Receives a copy of each non-null SKU list from a successful query, typed as a list of plain
     * objects.
     */
    public final SingleLiveEvent<List<Object>> skuResults = new SingleLiveEvent<>();
    /**
     * Compared by reference in getInstance, and used as the context for toasts and for building
     * the client.
     */
    private final Application app;
    /**
     * Stays null until create runs; each later create replaces it with a new client.
     */
    public BillingClient billingClient;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }
    }

    /**
     * The one connection of the given application.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        // Reads the volatile field once into a local, so the null check and the return see the
        // same value.
        BillingClientLifecycle instance = INSTANCE;
        // A cached instance built for a different Application object is replaced rather than
        // reused.
        if (instance == null || instance.app != application) {
            synchronized (BillingClientLifecycle.class) {
                // Re-reads under the class lock, so two threads that both missed on the fast path
                // create only one instance.
                instance = INSTANCE;
                if (instance == null || instance.app != application) {
                    // Construction does not connect to the store; the connection starts in create.
                    instance = new BillingClientLifecycle(application, null);
                    INSTANCE = instance;
                }
            }
        }
        return instance;
    }

    public enum ClientSetup {
        UNKNOWN,
        SUCCESS,
        FAILED
    }

    public enum PurchaseCallbackState {
        UNKNOWN,
        CANCEL,
        UPLOADING,
        UPLOADING_SUCCESS,
        UPLOADING_FAILED
    }

    public enum SKUQueryErrorCode {
        ERROR,
        UNAVAILABLE,
        CANCELED
    }

    public BillingClientLifecycle(Application application, DefaultConstructorMarker defaultConstructorMarker) {
        this.app = application;
        this.skuQueryError = new SingleLiveEvent<>();
        // Starts at UNKNOWN rather than empty, so observers get a value as soon as they subscribe.
        this.clientSetup = new MutableLiveData<>(ClientSetup.UNKNOWN);
        this.purchaseCallbackState = new SingleLiveEvent<>();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void create() {
        // Sets this object as the purchase listener, so every purchase result arrives in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            // The setup result comes back asynchronously in onBillingSetupFinished.
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void destroy() {
        // The null check covers a destroy that arrives with no earlier create; a client that is
        // not ready is left as it is.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        Log.d(TAG, "onBillingSetupFinished " + result.getResponseCode() + " " + result.getDebugMessage());
        // postValue lets this run off the main thread. A response code of OK gives SUCCESS; any
        // other code, for example BILLING_UNAVAILABLE, gives FAILED.
        clientSetup.postValue(result.getResponseCode() == BillingClient.BillingResponseCode.OK ? ClientSetup.SUCCESS : ClientSetup.FAILED);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only marks the setup as failed; nothing here starts a new connection.
        clientSetup.postValue(ClientSetup.FAILED);
    }

    /**
     * Asks the store for the subscription SKUs; done gets the details by SKU. A failed query posts
     * skuQueryError and done is not called.
     */
    public final void querySkuDetails(List<String> skus, Consumer<Map<String, SkuDetails>> done) {
        // Queries only the subscription SKU type, so in-app product SKUs are not looked up here.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            Log.d(TAG, "querySkuDetails " + result.getResponseCode() + " " + result.getDebugMessage());
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // For example, USER_CANCELED maps to CANCELED, and SERVICE_DISCONNECTED maps to
                // UNAVAILABLE. Codes not listed, such as ITEM_UNAVAILABLE, fall to ERROR.
                switch (result.getResponseCode()) {
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        skuQueryError.postValue(SKUQueryErrorCode.CANCELED);
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        skuQueryError.postValue(SKUQueryErrorCode.UNAVAILABLE);
                        break;
                    default:
                        skuQueryError.postValue(SKUQueryErrorCode.ERROR);
                }
                return;
            }
            // On OK with a null list, done still receives an empty map and skuResults is not
            // posted. When a SKU repeats, the later entry overwrites the earlier one in the map.
            Map<String, SkuDetails> bySku = new HashMap<>();
            if (list != null) {
                for (SkuDetails details : list) bySku.put(details.getSku(), details);
                skuResults.postValue(new ArrayList<>(list));
            }
            done.accept(bySku);
        });
    }

    /**
     * Opens the store's purchase screen; the store's answer arrives in onPurchasesUpdated.
     */
    public final void launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // A launch refused at once is routed through onPurchasesUpdated with no purchases, so
        // callers see CANCEL and a toast, just as for a failed flow.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            onPurchasesUpdated(result, null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated " + result.getResponseCode() + " " + result.getDebugMessage());
        // Only PURCHASED items are kept. An OK answer holding only a PENDING purchase therefore
        // leaves the list empty and is handled as not paid.
        List<Purchase> purchased = new ArrayList<>();
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) purchased.add(purchase);
            }
        }
        if (purchased.isEmpty()) {
            // Not paid: the store's answer is shown as it came.
            purchaseCallbackState.postValue(PurchaseCallbackState.CANCEL);
            // A user cancel shows no toast; every other unpaid outcome does.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                String message = result.getDebugMessage();
                // If the debug message is empty, for example with code 6, the toast reads "Billing
                // response 6".
                Toast.makeText(app, message == null || message.isEmpty() ? "Billing response " + result.getResponseCode() : message, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Only UPLOADING is posted here; the later upload success or failure states are not posted
        // by this class.
        purchaseCallbackState.postValue(PurchaseCallbackState.UPLOADING);
        NmgApplication.getInstance().getRepostity().uploadReceipts(purchased);
    }

    /**
     * Confirms to the store a purchase whose receipt the API has taken.
     */
    public final void acknowledge(Purchase purchase) {
        // Purchases that are already acknowledged are skipped, so no request is sent for them.
        if (purchase.isAcknowledged()) return;
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The store's answer is only logged.
        billingClient.acknowledgePurchase(params, r -> Log.d(TAG, "acknowledge " + r.getResponseCode()));
    }
}
