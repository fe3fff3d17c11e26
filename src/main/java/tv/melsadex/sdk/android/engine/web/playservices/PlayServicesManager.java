/*
 * Holds the location, advertising ID and tracking flag in static fields shared by every instance;
 * LocationCollector and AdvertisingInfoTask fill them. Each instance keeps an application context
 * and the engine listener that AdvertisingInfoTask notifies.
 */
package tv.melsadex.sdk.android.engine.web.playservices;

import android.content.Context;

import tv.melsadex.logger.ConsoleLog;

public class PlayServicesManager implements LocationListener, AdvertisingInfoTask.Listener {
    public static String location;
    public static String advertisingId;
    public static Boolean limitAdTracking = false;

    public Context context;
    public OnAdvertisingIdAvailableListener listener;

    public interface OnAdvertisingIdAvailableListener {}

    /**
     * Keeps only the application context; a null context leaves the field null.
     */
    public PlayServicesManager(Context context) {
        if (context != null){
            this.context = context.getApplicationContext();
        }
    }

    /**
     * On failure the error text is not stored; only a generic warning is logged and the location
     * becomes "".
     */
    public void onLocationResult(boolean success, String locationOrError) {
        if (success) {
            location = locationOrError;
            ConsoleLog.d("PlayServicesManager", "Location received : " + location);
        } else {
            ConsoleLog.warning("PlayServicesManager", "Fail to retrieve location");
            location = "";
        }
    }
}
