/*
 * Models a parsed VAST ad: its id, tracking URLs and entries, and extensions, plus either media
 * files or an ad system string, depending on which constructor built it. merge combines this ad
 * with another one. It takes the id, media, version and system from the argument, and it joins the
 * two ads' tracking URLs, tracking entries and extensions with this ad's items first. isPlayable
 * is true only when there is at least one media file and none of them is marked UNSUPPORTED.
 * wrapperInfo and adExtras are the only fields that can be reassigned.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.annotations.PrivateApi;

import java.util.Arrays;
import java.util.List;

@PrivateApi
@SuppressWarnings("WeakerAccess")
public final class VastAd {

    public final List<TrackingUrls.TrackingEntry> trackingEntries;
    public final String adId;
    public final String adSystem;
    public final String adSystemName;

    public final String vastVersion;

    public final TrackingUrls trackingUrls;
    public final MediaFile[] mediaFiles;
    public final Extension[] extensions;

    public Tracker wrapperInfo;
    public AdExtras adExtras = new AdExtras();

    // Constructor for an ad with media files
    public VastAd(String adId,
           MediaFile[] mediaFiles,
           TrackingUrls trackingUrls,
           List<TrackingUrls.TrackingEntry> trackingEntries,
           String vastVersion,
           String adSystemName,
           Extension[] extensions,
           Tracker wrapperInfo) {
        // Ads built this way always have a null adSystem, and the mediaFiles array reference is
        // stored as passed.
        this.adId = adId;
        this.mediaFiles = mediaFiles;
        this.trackingEntries = trackingEntries;
        this.adSystem = null;
        this.trackingUrls = trackingUrls;
        this.vastVersion = vastVersion;
        this.adSystemName = adSystemName;
        this.extensions = extensions;
        this.wrapperInfo = wrapperInfo;
    }

    // Constructor for an ad without media files
    public VastAd(String adId,
           String adSystem,
           TrackingUrls trackingUrls,
           List<TrackingUrls.TrackingEntry> trackingEntries,
           Extension[] extensions) {
        // The media array is set to zero length, so isPlayable returns false and merge takes its
        // second branch for such an ad. vastVersion and adSystemName are null, and wrapperInfo
        // keeps its default of null.
        this.adId = adId;
        this.trackingEntries = trackingEntries;
        this.mediaFiles = new MediaFile[0];
        this.adSystem = adSystem;
        this.trackingUrls = trackingUrls;
        this.vastVersion = null;
        this.adSystemName = null;
        this.extensions = extensions;
    }

    /**
     * A null argument returns this same instance unchanged. Otherwise the result is a new VastAd,
     * and its tracking URLs hold this ad's entries before the argument's.
     */
    public final VastAd merge(VastAd baseWrapper) {
        if (baseWrapper == null)
            return this;

        TrackingUrls combinedTrackingEntries = new TrackingUrls(trackingUrls, baseWrapper.trackingUrls);
        // addAll appends to this ad's own list in place, and that same list object is handed to
        // the result. This ad and the merged ad therefore share one list, and the list must be
        // modifiable.
        trackingEntries.addAll(baseWrapper.trackingEntries);
        // Extensions are concatenated with this ad's first. For example, two extensions here and
        // one in baseWrapper give an array of three.
        Extension[] combinedExtensions = Arrays.copyOf(extensions, extensions.length + baseWrapper.extensions.length);
        System.arraycopy(baseWrapper.extensions, 0, combinedExtensions, extensions.length, baseWrapper.extensions.length);

        VastAd updatedWrapper;
        // The argument's media decide which constructor is used. When media are present they are
        // cloned and adSystemName is passed as null. Otherwise the argument's adSystem is kept.
        if (baseWrapper.mediaFiles.length > 0) {
            updatedWrapper = new VastAd(baseWrapper.adId, baseWrapper.mediaFiles.clone(), combinedTrackingEntries, trackingEntries, baseWrapper.vastVersion, null, combinedExtensions, baseWrapper.wrapperInfo);
        } else {
            updatedWrapper = new VastAd(baseWrapper.adId, baseWrapper.adSystem, combinedTrackingEntries, trackingEntries, combinedExtensions);
        }
        // adExtras comes from this ad, not from baseWrapper, and the object is shared rather than
        // copied.
        updatedWrapper.adExtras = adExtras;
        return updatedWrapper;
    }

    /**
     * An empty media array counts as not playable. Otherwise, one UNSUPPORTED file is enough to
     * return false.
     */
    public final boolean isPlayable() {
        if (mediaFiles.length == 0) {
            return false;
        } else {
            for (MediaFile mediaFile : mediaFiles)
                if (mediaFile.status == MediaFile.Status.UNSUPPORTED)
                    return false;
            return true;
        }
    }
}
