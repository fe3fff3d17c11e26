/*
 * Fetches a list of ad groups from the ad server, then resolves each ad's VAST document and
 * reports progress to the registered listeners. fetch parses the JSON response into groups of
 * LoadResult items that hold only their AdExtras, and passes them to listeners through onResult.
 * onLoaded resolves one item: it parses inline vastXml or downloads from the item's url.
 * handleParsed then follows the adSystem value as the next URL, merging each document into the
 * first. Every path ends with the listeners' onLoaded, called on a COMPLETE result. LoaderTimers
 * events are relayed to listeners, and started tasks are kept so stopTimers can cancel them.
 */
package com.garrobex.mobile.sdk;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads ad groups from the ad server and resolves their VAST documents.
 */
public final class AdLoader extends Loader<VastAd, AdExtras> {

	public final String url;
	public final String slot;
	public boolean vpaidAllowed;
	public final LoaderTimers timers;
	/**
	 * Holds every fetch and VAST task this loader starts, so cancelTasks can cancel them; this
	 * class removes entries only in cancelTasks.
	 */
	public final HashSet<AsyncTask<String,Void,byte[]>> tasks = new HashSet<AsyncTask<String,Void,byte[]>>();

	public AdLoader(String url, String slotId, long timeoutStart, long timeoutWarning, long timeoutFull, boolean vpaidAllowed, Handler handler) {
		// The inherited timeout gets the warning delay, not the start or full delay.
		this.timeout = timeoutWarning;
		this.url = url;
		this.slot = slotId;
		this.vpaidAllowed = vpaidAllowed;
		timers = new LoaderTimers(timeoutStart, timeoutWarning, timeoutFull, handler);
		this.timers.callback = new LoaderTimers.Callback() {
			@Override
			public void onWarning() {
				for (Listener<VastAd,AdExtras> listener : listeners) {
					listener.onWarning();
				}
			}
			@Override
			public void onExpired() {
				for (Listener<VastAd,AdExtras> listener : listeners) {
					listener.onExpired();
				}
			}

			@Override
			public void onTimeout() {
				for (Listener<VastAd,AdExtras> listener : listeners) {
					listener.onTimeout();
				}
			}
		};
	}

	private void handleParsed(LoadResult<VastAd,AdExtras> loaded, VastAd ad, long parseTime) {
		// attempts counts parsed documents. Example: the first parse sets it to 1 and a non-null
		// adSystem triggers another load, the second sets it to 2, and the third sets it to 3,
		// which completes the item even if adSystem is still set.
		loaded.attempts++;
		if (loaded.ad == null) {
			loaded.ad = ad;
			if (ad != null) {
				ad.adExtras = loaded.extras;
			}
		} else {
			// Later documents in a chain are merged into the first ad, so only the first non-null
			// ad receives the extras.
			loaded.ad = loaded.ad.merge(ad);
		}
		// elapsed adds up parse or load time over the whole chain, but fail replaces it with the
		// failing step's time alone.
		loaded.elapsed += parseTime;
		// keep following wrapped VAST documents for up to three attempts
		if (ad == null || ad.adSystem == null || loaded.attempts >= 3) {
			loaded.state = LoadResult.State.COMPLETE;
			for (Listener<VastAd,AdExtras> listener : listeners) {
				listener.onLoaded(loaded);
			}
		} else {
			loadVast(loaded, ad.adSystem);
		}
	}

	private void loadVast(final LoadResult<VastAd,AdExtras> loaded, String url) {
		VastLoader.LoadListener vastListener = new VastLoader.LoadListener() {
			@Override
			public void onLoaded(VastAd ad, long loadTime) {
				// With vpaidAllowed false, a playable ad fails the item instead of being merged;
				// onLoaded applies the same check to inline XML.
				if (ad.isPlayable() && !vpaidAllowed) {
					fail(loaded, new Exception("VPAID is not allowed"), loadTime);
				} else {
					handleParsed(loaded, ad, loadTime);
				}
			}
			@Override
			public void onError(Exception error, long loadTime) {
				fail(loaded, error, loadTime);
			}
		};
		// Tracked so that stopTimers or cancelTasks can cancel an in-flight download.
		AsyncTask task = VastLoader.load(url, slot, vastListener);
		tasks.add(task);
	}

	@Override
	public void fetch() {
		HttpFetcher.Callback listener = new HttpFetcher.Callback() {
			@Override
			public void onSuccess(byte[] result) {
				try {
					List<List<LoadResult<VastAd, AdExtras>>> groups = new ArrayList<List<LoadResult<VastAd, AdExtras>>>();
					// The bytes are decoded with the platform default charset.
					JSONObject resp = new JSONObject(new String(result));
					// txid, slot and aeg are required: a missing key throws JSONException, and
					// listeners then get onResult with all nulls, as on a network failure. This
					// slot comes from the response and hides the field.
					String txid = resp.getString("txid");
					String slot = resp.getString("slot");
					JSONArray jgroups = resp.getJSONArray("aeg");
					int groupcount = jgroups.length();
					for (int gi = 0; gi < groupcount; gi++) {
						List<LoadResult<VastAd, AdExtras>> group = new ArrayList<LoadResult<VastAd, AdExtras>>();
						JSONArray jads = jgroups.getJSONArray(gi);
						int adsCount = jads.length();
						for (int ai = 0; ai < adsCount; ai++) {
							JSONObject jad = jads.getJSONObject(ai);
							AdExtras extras = new AdExtras();
							extras.url = jad.has("url") ? jad.optString("url") : null;
							extras.vastXml = jad.has("vastXml") ? jad.optString("vastXml") : null;
							extras.adEngineType = jad.has("adEngineType") ? jad.optString("adEngineType") : null;
							extras.rid = jad.has("rid") ? jad.optString("rid"): null;
							extras.rcid = jad.has("rcid") ? jad.optString("rcid"): null;
							extras.vendor = jad.has("vendor") ? jad.getString("vendor") : null;
							extras.name = jad.has("name") ? jad.optString("name") : null;
							// cpm arrives Base64-encoded and is stored decoded; decodeBase64
							// returns null if UTF-8 is unsupported.
							extras.cpm = jad.has("cpm") ? StringDecoder.decodeBase64(jad.optString("cpm")) : null;
							LoadResult<VastAd,AdExtras> resultItem = new LoadResult<VastAd,AdExtras>(extras);
							group.add(resultItem);
						}
						groups.add(group);
					}
					for (Listener<VastAd, AdExtras> listener : listeners) {
						listener.onResult(groups, txid, slot);
					}
				} catch (JSONException e) {
					for (Listener<VastAd, AdExtras> listener : listeners) {
						listener.onResult(null, null, null);
					}
				}
			}

			@Override
			public void onFailure(Exception e) {
				for (Listener<VastAd, AdExtras> listener : listeners) {
					listener.onResult(null, null, null);
				}
			}

		};
		// Added to tasks before execute, so a cancel issued right after fetch still reaches it.
		HttpFetcher.FetchTask task = new HttpFetcher.FetchTask(listener, slot);
		tasks.add(task);
		task.execute(url);
	}

	@Override
	public void onLoaded(LoadResult<VastAd, AdExtras> loaded) {
		for (Listener<VastAd,AdExtras> listener : listeners) {
			// Listeners hear onStarted before any parsing or download begins.
			listener.onStarted(loaded);
		}
		// A null or empty vastXml means the document must be downloaded from extras.url.
		if (TextUtils.isEmpty(loaded.extras.vastXml)) {
			loadVast(loaded, loaded.extras.url);
		} else {
			long time = System.currentTimeMillis();
			try {
				VastAd ad = VastParser.parse(loaded.extras.vastXml);
				if (ad.isPlayable() && !vpaidAllowed) {
					// Throwing sends the VPAID rejection through the same catch and fail path as a
					// parse error.
					throw new Exception("VPAID is not allowed");
				} else {
					handleParsed(loaded, ad, System.currentTimeMillis() - time);
				}
			} catch (Exception e) {
				fail(loaded, e, System.currentTimeMillis() - time);
			}
		}
	}

	/**
	 * Ends an item with an error: ad is cleared, state becomes COMPLETE and listeners get
	 * onLoaded, the same callback a success uses.
	 */
	public final void fail(LoadResult<VastAd, AdExtras> loaded, Exception e, long time) {
		loaded.ad = null;
		loaded.error = e;
		loaded.elapsed = time;
		loaded.state = LoadResult.State.COMPLETE;
		for (Listener<VastAd, AdExtras> listener : listeners) {
			listener.onLoaded(loaded);
		}
	}

	@Override
	public void startTimers() {
		timers.handler.postDelayed(timers.startTask, timers.startDelay);
	}

	@Override
	public void resumeTimers() {
		// Existing resume callbacks are removed before reposting, so repeated resumeTimers calls
		// restart both delays instead of queueing duplicates.
		timers.handler.removeCallbacks(timers.resumeFirstTask);
		timers.handler.removeCallbacks(timers.resumeSecondTask);
		timers.handler.postDelayed(timers.resumeFirstTask, timers.resumeFirstDelay);
		timers.handler.postDelayed(timers.resumeSecondTask, timers.resumeSecondDelay);
	}

	@Override
	public void stopTimers() {
		// Stopping also cancels pending network and VAST tasks, not just the timer callbacks.
		cancelTasks();
		timers.handler.removeCallbacks(timers.resumeFirstTask);
		timers.handler.removeCallbacks(timers.resumeSecondTask);
		timers.handler.removeCallbacks(timers.startTask);
	}

	@Override
	public void cancelTasks() {
		// cancel(true) allows running tasks to be interrupted; clearing the set afterwards drops
		// references to them.
		for (AsyncTask<String,Void,byte[]> task : tasks) {
			task.cancel(true);
		}
		tasks.clear();
	}

}
