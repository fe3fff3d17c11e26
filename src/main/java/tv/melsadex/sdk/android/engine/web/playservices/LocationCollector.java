/*
 * Gets the device's last known location once and caches it as a "lat,lng" string in a static field
 * shared by all instances. A non-empty cached value is reported at once without connecting. A
 * missing permission or any failure stores an empty string and reports false, so the next request
 * tries again. Otherwise requestLocation builds and connects a GoogleApiClient, and the connection
 * callbacks report through the listener and disconnect. The listener must be a
 * PlayServicesManager, since every report casts to it.
 */
package tv.melsadex.sdk.android.engine.web.playservices;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationCollector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static String location;
    public GoogleApiClient apiClient;
    public LocationListener listener;

    public LocationCollector(LocationListener listener) {
        this.listener = listener;
    }

    /**
     * apiClient stays null when requestLocation returned early, hence the check. Unregistering
     * first keeps this object from receiving later callbacks.
     */
    public final void disconnectClient() {
        if (apiClient != null) {
            apiClient.unregisterConnectionCallbacks(this);
            apiClient.unregisterConnectionFailedListener(this);
            apiClient.disconnect();
        }
    }

    public void requestLocation(Context context) {
        // TextUtils.isEmpty treats both null and "" as not cached, so an earlier failure does not
        // block a retry.
        if (!TextUtils.isEmpty(location)) {
            ((PlayServicesManager) listener).onLocationResult(true, location);
            return;
        }

        // The request goes ahead when either the fine or the coarse permission is granted; it
        // stops only when both are denied.
        if (context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName())
                    != PackageManager.PERMISSION_GRANTED
                && context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName())
                != PackageManager.PERMISSION_GRANTED) {
            location = "";
            ((PlayServicesManager) listener).onLocationResult(false, "No permission");
            return;
        }

        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    // GoogleApiClient.ConnectionCallbacks
    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Returns the last location already known to the device, which can be null when none
            // is available.
            Location finalLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (finalLocation != null) {
                // Concatenating the doubles gives, for example, latitude 48.8566 and longitude
                // 2.3522 as "48.8566,2.3522".
                location = finalLocation.getLatitude() + "," + finalLocation.getLongitude();
                ((PlayServicesManager) listener).onLocationResult(true, location);
            } else {
                location = "";
                ((PlayServicesManager) listener).onLocationResult(false, "Null location");
            }
        } catch (Throwable t) {
            location = "";
            ((PlayServicesManager) listener).onLocationResult(false, "Exception " + t.toString());
        }
        // Disconnects after every outcome, so each request uses one connection.
        disconnectClient();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is treated as a failure and ends the attempt, with no wait for
        // reconnection.
        location = "";
        ((PlayServicesManager) listener).onLocationResult(false, "Connection suspended");
        disconnectClient();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        location = "";
        ((PlayServicesManager) listener).onLocationResult(false, "Connection failed");
        disconnectClient();
    }
}
