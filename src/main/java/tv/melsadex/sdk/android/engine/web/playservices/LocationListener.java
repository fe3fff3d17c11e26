/*
 * Empty callback type for location results; callers cast to PlayServicesManager.
 */
package tv.melsadex.sdk.android.engine.web.playservices;

public interface LocationListener {
}
