/*
 * Turns network connectivity changes into signals on one ChangeSender, which callers observe
 * through getStatusNotifier. On API level P and later the constructor registers a
 * SomaNetworkCallback as the default network callback. On older versions it registers a
 * ConnectionBroadcastReceiver for CONNECTIVITY_ACTION on the application. Both listeners push the
 * same Whatever.INSTANCE into the sender, so a listener learns only that something changed, not
 * what changed. The sender is assigned first in the constructor because both listeners are built
 * around it.
 */
package com.smaato.sdk.core.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Whatever;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.core.util.notifier.ChangeSender;
import com.smaato.sdk.core.util.notifier.ChangeSenderUtils;

public class ConnectionStatusWatcher {

    /**
     * Stays null below P, and also when the system returns no ConnectivityManager.
     */
    public SomaNetworkCallback networkCallback;

    /**
     * The one sender shared by whichever listener is registered and handed out by
     * getStatusNotifier.
     */
    public final ChangeSender<Whatever> changeSender;

    public ConnectionStatusWatcher(
            Logger logger,
            Application application
    ) {
        // Built from Whatever.INSTANCE and 500L through createDebounceChangeSender; it is created
        // before the argument checks, but a null argument still throws.
        changeSender = ChangeSenderUtils.createDebounceChangeSender(Whatever.INSTANCE, 500L);
        Objects.requireNonNull(application, "Parameter application cannot be null for ConnectionStatusWatcher::new");
        Objects.requireNonNull(logger, "Parameter logger cannot be null for ConnectionStatusWatcher::new");
        // Chooses the mechanism once, at construction; no later call switches between them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Each instance registers its own default network callback
            if (networkCallback == null) {
                // The callback feeds this instance's sender. If no ConnectivityManager is
                // returned, the field stays null.
                Objects.onNotNull(application.getSystemService(ConnectivityManager.class), this::registerNetworkCallback);
            }
        } else {
            // Every instance on older versions registers its own receiver, as it does its own
            // callback on newer ones.
            final BroadcastReceiver receiver = new ConnectionBroadcastReceiver(changeSender);
            application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void registerNetworkCallback(ConnectivityManager connectivityManager) {
        // The field is set before registering.
        networkCallback = new SomaNetworkCallback(changeSender);
        // The system calls this callback for the default network, so a switch of default network
        // also produces a signal.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    public ChangeNotifier<Whatever> getStatusNotifier() {
        // Returned as ChangeNotifier, so callers can listen but get no sending methods through
        // this type.
        return changeSender;
    }

    /**
     * onAvailable and onLost send the identical value, so gaining and losing a network look the
     * same to listeners.
     */
    public static final class SomaNetworkCallback extends ConnectivityManager.NetworkCallback {

        public final ChangeSender<Whatever> sender;

        public SomaNetworkCallback(ChangeSender<Whatever> changeSender) {
            this.sender = Objects.requireNonNull(changeSender, "Parameter changeSender cannot be null for SomaNetworkCallback::new");
        }

        @Override
        public final void onAvailable(Network network) {
            sender.newValue(Whatever.INSTANCE);
        }

        @Override
        public final void onLost(Network network) {
            sender.newValue(Whatever.INSTANCE);
        }
    }

    /**
     * Ignores the intent's contents; every CONNECTIVITY_ACTION broadcast becomes one signal.
     */
    public static final class ConnectionBroadcastReceiver extends BroadcastReceiver {

        public final ChangeSender<Whatever> sender;

        public ConnectionBroadcastReceiver(ChangeSender<Whatever> changeSender) {
            this.sender = Objects.requireNonNull(changeSender, "Parameter changeSender cannot be null for ConnectionBroadcastReceiver::new");
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            sender.newValue(Whatever.INSTANCE);
        }
    }
}
