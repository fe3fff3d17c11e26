package com.tormevia.nmg.viewmodel;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import app.lifecycle.core.event.SingleLiveEvent;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Reacts to a lifecycle through its annotated create and destroy hooks. INSTANCE is volatile, so a
 * value written on one thread is seen by others.
 */
public final class BillingClientLifecycle implements LifecycleObserver {
    public static volatile BillingClientLifecycle INSTANCE;
    public static final Companion Companion = new Companion(null);
    public final MutableLiveData<ClientSetup> clientSetup;
    public final SingleLiveEvent<PurchaseCallbackState> purchaseCallbackState;
    public final SingleLiveEvent<SKUQueryErrorCode> skuQueryError;
    public final SingleLiveEvent<List<Object>> skuResults = new SingleLiveEvent<>();

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }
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
        new MutableLiveData<>();
        this.skuQueryError = new SingleLiveEvent<>();
        // clientSetup starts at UNKNOWN so an observer gets a value at once. The error, callback
        // and result holders start without a value.
        this.clientSetup = new MutableLiveData<>(ClientSetup.UNKNOWN);
        this.purchaseCallbackState = new SingleLiveEvent<>();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void create() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void destroy() {
    }
}
