/*
 * Starts an asynchronous fetch of a VAST document on a shared thread pool and parses the response
 * into a VastAd. It reports to the listener either the ad or an exception, each time with the
 * milliseconds elapsed since the request began. Network errors, parse errors and an empty parse
 * result all end in onError.
 */
package com.garrobex.mobile.sdk;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

public final class VastLoader {
    /**
     * Pool with 10 core and 20 maximum threads, where threads above the core count stop after 1
     * second idle. With an unbounded LinkedBlockingQueue, extra tasks wait in the queue instead of
     * adding threads beyond the core 10.
     */
    public static Executor executor = new ThreadPoolExecutor(10, 20, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    @SuppressWarnings("deprecation")
    public static AsyncTask<String, Void, byte[]> load(final String url, String slot, final LoadListener listener) {
        Fetcher.Listener fetcherListener = new Fetcher.Listener() {

            // Captured when the listener is created, just before the task is started, so
            // loadingTime covers both the network fetch and the parsing.
            long startTime = System.currentTimeMillis();

            @Override
            public void onResponse(byte[] responseBytes) {
                try {
                    // The bytes are decoded with the platform default charset. A null result from
                    // the parser is turned into EmptyVastException so that it reaches onError like
                    // a parse failure.
                    VastAd ad = VastParser.parse(new String(responseBytes));
                    if (ad == null)
                        throw new EmptyVastException();
                    listener.onLoaded(ad, System.currentTimeMillis() - startTime);
                } catch (EmptyVastException | XmlPullParserException | IOException e) {
                    listener.onError(e, System.currentTimeMillis() - startTime);
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e, System.currentTimeMillis() - startTime);
            }
        };
        AsyncTask<String, Void, byte[]> task = new Fetcher.Task(fetcherListener, slot, 500, 500);
        task.executeOnExecutor(executor, url);
        // The started task is returned so the caller keeps a handle on it.
        return task;
    }

    public interface LoadListener {
        void onLoaded(VastAd vast, long loadingTime);
        void onError(Exception e, long loadingTime);
    }
}
