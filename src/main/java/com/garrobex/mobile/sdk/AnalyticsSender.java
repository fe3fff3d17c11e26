/*
 * Passes analytics event strings to an EventTransport. One no-op payload builder and one result
 * handler are created in the constructor and reused for every send.
 */
package com.garrobex.mobile.sdk;

import android.text.TextUtils;

public final class AnalyticsSender implements UrlSender {

    public final EventTransport transport;
    public final PayloadBuilder<Void> payloadBuilder;
    public final ResultHandler<Void> resultHandler;

    public AnalyticsSender(EventTransport transport) {

        this.payloadBuilder = new VoidPayloadBuilder();
        this.resultHandler = new VoidResultHandler();
        this.transport = transport;
    }

    @Override
    public final void sendEvent(String event) {

        // TextUtils.isEmpty is true for null as well as "", so both are dropped before reaching
        // the transport.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        transport.send(event, payloadBuilder, resultHandler);
    }

    @Override
    public final void sendEventWithPath(String path, String event) {

        if (TextUtils.isEmpty(event) || TextUtils.isEmpty(path)) {
            return;
        }
        // Path and event are joined with a slash, so path "v1" and event "start" send "v1/start";
        // if either part is empty, nothing is sent.
        transport.send(path + "/" + event, payloadBuilder, resultHandler);
    }
}
