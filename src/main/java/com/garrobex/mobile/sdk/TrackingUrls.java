/*
 * Holds an ad's tracking URLs as one string array per event type, built either from a map keyed by
 * event name or by joining two existing instances. The map constructor turns each listed key's
 * list into an array and falls back to an empty array for an absent key, so every field ends up
 * non-null. The joining constructor appends the second instance's arrays after the first's, field
 * by field, through concat. A nested pair type ties an event name to a Tracker.
 */
package com.garrobex.mobile.sdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class TrackingUrls {

    public final String[] impressionUrls;
    public final String[] errorUrls;
    public final String[] clickTrackingUrls;
    public final String[] creativeViewUrls;
    public final String[] startUrls;
    public final String[] firstQuartileUrls;
    public final String[] midpointUrls;
    public final String[] thirdQuartileUrls;
    public final String[] completeUrls;
    public final String[] pauseUrls;
    public final String[] resumeUrls;
    public final String[] muteUrls;
    public final String[] unmuteUrls;
    public final String[] skipUrls;
    public final String[] collapseUrls;
    public final String[] acceptInvitationUrls;
    public final String[] acceptInvitationLinearUrls;
    public final String[] closeUrls;
    public final String[] closeLinearUrls;

    /**
     * Keys are matched case-sensitively: the first three are capitalised and the rest start
     * lower-case, and any other key in the map is ignored. For example, a map holding only "start"
     * to ["a","b"] gives startUrls ["a","b"] and a zero-length array in every other field.
     */
    public TrackingUrls(HashMap<String, List<String>> trackingUrlsMap) {

        // The one zero-length array serves both as the element-type hint for toArray and as the
        // default. Because it has no slots, sharing it among several fields cannot let one field's
        // contents leak into another.
        String[] emptyArray = new String[]{};

        // A key that is present but mapped to a null list throws NullPointerException here. A
        // present but empty list gives a zero-length array.
        this.impressionUrls = trackingUrlsMap.containsKey("Impression") ? trackingUrlsMap.get("Impression").toArray(emptyArray) : emptyArray;
        this.errorUrls = trackingUrlsMap.containsKey("Error") ? trackingUrlsMap.get("Error").toArray(emptyArray) : emptyArray;
        this.clickTrackingUrls = trackingUrlsMap.containsKey("ClickTracking") ? trackingUrlsMap.get("ClickTracking").toArray(emptyArray) : emptyArray;
        this.creativeViewUrls = trackingUrlsMap.containsKey("creativeView") ? trackingUrlsMap.get("creativeView").toArray(emptyArray) : emptyArray;
        this.startUrls = trackingUrlsMap.containsKey("start") ? trackingUrlsMap.get("start").toArray(emptyArray) : emptyArray;
        this.firstQuartileUrls = trackingUrlsMap.containsKey("firstQuartile") ? trackingUrlsMap.get("firstQuartile").toArray(emptyArray) : emptyArray;
        this.midpointUrls = trackingUrlsMap.containsKey("midpoint") ? trackingUrlsMap.get("midpoint").toArray(emptyArray) : emptyArray;
        this.thirdQuartileUrls = trackingUrlsMap.containsKey("thirdQuartile") ? trackingUrlsMap.get("thirdQuartile").toArray(emptyArray) : emptyArray;
        this.completeUrls = trackingUrlsMap.containsKey("complete") ? trackingUrlsMap.get("complete").toArray(emptyArray) : emptyArray;
        this.pauseUrls = trackingUrlsMap.containsKey("pause") ? trackingUrlsMap.get("pause").toArray(emptyArray) : emptyArray;
        this.resumeUrls = trackingUrlsMap.containsKey("resume") ? trackingUrlsMap.get("resume").toArray(emptyArray) : emptyArray;
        this.muteUrls = trackingUrlsMap.containsKey("mute") ? trackingUrlsMap.get("mute").toArray(emptyArray) : emptyArray;
        this.unmuteUrls = trackingUrlsMap.containsKey("unmute") ? trackingUrlsMap.get("unmute").toArray(emptyArray) : emptyArray;
        this.skipUrls = trackingUrlsMap.containsKey("skip") ? trackingUrlsMap.get("skip").toArray(emptyArray) : emptyArray;
        this.collapseUrls = trackingUrlsMap.containsKey("collapse") ? trackingUrlsMap.get("collapse").toArray(emptyArray) : emptyArray;
        this.acceptInvitationUrls = trackingUrlsMap.containsKey("acceptInvitation") ? trackingUrlsMap.get("acceptInvitation").toArray(emptyArray) : emptyArray;
        this.acceptInvitationLinearUrls = trackingUrlsMap.containsKey("acceptInvitationLinear") ? trackingUrlsMap.get("acceptInvitationLinear").toArray(emptyArray) : emptyArray;
        this.closeUrls = trackingUrlsMap.containsKey("close") ? trackingUrlsMap.get("close").toArray(emptyArray) : emptyArray;
        this.closeLinearUrls = trackingUrlsMap.containsKey("closeLinear") ? trackingUrlsMap.get("closeLinear").toArray(emptyArray) : emptyArray;
    }

    /**
     * Both arguments must be non-null. Order and duplicates are kept, so first.startUrls ["a"] and
     * second.startUrls ["b","c"] give ["a","b","c"].
     */
    public TrackingUrls(TrackingUrls first, TrackingUrls second) {
        impressionUrls = concat(first.impressionUrls, second.impressionUrls);
        errorUrls = concat(first.errorUrls, second.errorUrls);
        clickTrackingUrls = concat(first.clickTrackingUrls, second.clickTrackingUrls);
        creativeViewUrls = concat(first.creativeViewUrls, second.creativeViewUrls);
        startUrls = concat(first.startUrls, second.startUrls);
        firstQuartileUrls = concat(first.firstQuartileUrls, second.firstQuartileUrls);
        midpointUrls = concat(first.midpointUrls, second.midpointUrls);
        thirdQuartileUrls = concat(first.thirdQuartileUrls, second.thirdQuartileUrls);
        completeUrls = concat(first.completeUrls, second.completeUrls);
        pauseUrls = concat(first.pauseUrls, second.pauseUrls);
        resumeUrls = concat(first.resumeUrls, second.resumeUrls);
        muteUrls = concat(first.muteUrls, second.muteUrls);
        unmuteUrls = concat(first.unmuteUrls, second.unmuteUrls);
        skipUrls = concat(first.skipUrls, second.skipUrls);
        collapseUrls = concat(first.collapseUrls, second.collapseUrls);
        acceptInvitationUrls = concat(first.acceptInvitationUrls, second.acceptInvitationUrls);
        acceptInvitationLinearUrls = concat(first.acceptInvitationLinearUrls, second.acceptInvitationLinearUrls);
        closeUrls = concat(first.closeUrls, second.closeUrls);
        closeLinearUrls = concat(first.closeLinearUrls, second.closeLinearUrls);
    }

    /**
     * Arrays.copyOf pads a with nulls up to the combined length, and arraycopy then overwrites
     * that tail with b. For a=["x"] and b=["y","z"], copyOf gives ["x",null,null] and the copy
     * fills indexes 1 and 2. The result is a new array even when b is empty, and neither argument
     * may be null.
     */
    public static String[] concat(String[] a, String[] b) {
        String[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Immutable pairing of an event name, stored as key, with its Tracker.
     */
    public static final class TrackingEntry {
        public final String key;
        public final Tracker value;

        public TrackingEntry(String eventName, Tracker value) {
            this.key = eventName;
            this.value = value;
        }
    }
}
