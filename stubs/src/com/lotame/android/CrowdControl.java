// Stand-in for Lotame's CrowdControl (Lotame CrowdControl SDK): queues audience behaviours for one
// client id and "sends" them. Nothing goes over the network: a send moves the queued behaviours to
// the record of what was sent.
package com.lotame.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class CrowdControl {
    public enum Protocol {
        HTTPS
    }

    private final List<String> pending = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();

    /** Nothing is sent anywhere, so the client id and protocol are not kept. */
    public CrowdControl(Context context, int clientId, Protocol protocol) {
    }

    public void add(String type, String value) {
        synchronized (pending) {
            pending.add(type + "=" + value);
        }
    }

    /** Sends the queued behaviours as one collection request and empties the queue. */
    public void bcpAsync() {
        synchronized (pending) {
            sent.addAll(pending);
            pending.clear();
        }
    }

    /** The behaviours sent so far, as key=value. */
    public List<String> getSent() {
        synchronized (pending) {
            return new ArrayList<>(sent);
        }
    }
}
