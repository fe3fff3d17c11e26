/*
 * Immutable holder that pairs a History record with its Product and an int type. The constructor
 * rejects a null history or product through Kotlin null checks, and the getters return the fields
 * unchanged.
 */
package com.tormevia.nmg.model.subscrpition;

import app.billing.subscription.data.Product;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryWrapper {
    public final History history;
    public final Product product;
    public final int type;

    public HistoryWrapper(int type, History history, Product product) {
        Intrinsics.checkNotNullParameter(history, "history");
        Intrinsics.checkNotNullParameter(product, "product");
        this.type = type;
        this.history = history;
        this.product = product;
    }

    public final History getHistory() {
        return this.history;
    }

    public final Product getProduct() {
        return this.product;
    }

    public final int getType() {
        return this.type;
    }
}
