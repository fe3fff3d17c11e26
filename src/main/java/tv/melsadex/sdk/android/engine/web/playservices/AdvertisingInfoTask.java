/*
 * Fetches the advertising ID and the limit-ad-tracking flag in the background, because the Play
 * Services call blocks. The two values travel to the main thread as a b built from them and are
 * read back through its a and b fields. There they are stored in PlayServicesManager's static
 * fields. If the manager has an engine listener, that engine is detached, given any stored
 * location, and told the values are available. The listener must be a PlayServicesManager and its
 * listener a WebEngine, or the casts throw.
 */
package tv.melsadex.sdk.android.engine.web.playservices;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import g.i.g.b;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.android.engine.web.WebEngine;

public class AdvertisingInfoTask extends AsyncTask<Context, Void, b<String, Boolean>> {

    public interface Listener {}

    public Listener listener;

    public AdvertisingInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    public b<String, Boolean> doInBackground(Context... params) {
        // On any failure these defaults, an empty ID and false, are what gets returned and stored.
        String adId = "";
        Boolean isLAT = false;
        Context context = params[0];

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                adId = adInfo.getId();
                isLAT = adInfo.isLimitAdTrackingEnabled();
            } else {
                // A null info object is turned into a throw so it is logged by the same catch
                // block as other failures.
                throw new NullPointerException("Unable to retrieve AdvertisingId, null IdInto");
            }
        } catch (Throwable t) {
            // Missing Play Services classes get a dependency hint; every other failure gets a
            // generic message.
            if (t instanceof NoClassDefFoundError || t instanceof ClassNotFoundException) {
                ConsoleLog.error("AdvertisingInfoTask", "Google Play Services is not available, did you forget to add it to your dependencies?", t);
            } else {
                ConsoleLog.error("AdvertisingInfoTask", "Exception while getting AdvertisingId", t);
            }
        }

        return new b<>(adId, isLAT);
    }

    @Override
    public void onPostExecute(b<String, Boolean> adInfos) {
        super.onPostExecute(adInfos);

        // A null flag is stored as false.
        boolean limitAdTracking = adInfos.b != null ? adInfos.b : false;

        String advertisingId = adInfos.a;
        PlayServicesManager manager = (PlayServicesManager) listener;
        PlayServicesManager.advertisingId = advertisingId;
        PlayServicesManager.limitAdTracking = limitAdTracking;
        PlayServicesManager.OnAdvertisingIdAvailableListener availableListener = manager.listener;
        if (availableListener != null) {
            // Detach the engine and hand over the collected values
            WebEngine engine = (WebEngine) availableListener;
            // Clears the engine's own manager listener before notifying it.
            engine.playServicesManager.listener = null;
            String location = PlayServicesManager.location;
            // Only null is skipped; an empty string left by a failed lookup is still copied into
            // the device info.
            if (location != null) {
                engine.deviceInfo.location = location;
            }
            engine.onAdvertisingIdAvailable(advertisingId, limitAdTracking);
        }
    }
}
