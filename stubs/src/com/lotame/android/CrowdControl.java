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

    private final List<AtomParameter> pending = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();

    /** Nothing is sent anywhere, so the client id and protocol are not kept. */
    public CrowdControl(Context context, int clientId, Protocol protocol) {
    }

    public void add(AtomParameter behavior) {
        synchronized (pending) {
            pending.add(behavior);
        }
    }

    /** Sends the queued behaviours as one collection request and empties the queue. */
    public void bcpAsync() {
        synchronized (pending) {
            for (AtomParameter behavior : pending) {
                sent.add(behavior.toString());
            }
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
