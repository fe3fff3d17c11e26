package tv.melsadex.sdk.android;

import android.content.Context;

import java.util.HashMap;

import sdk.internal.adapter.admob.InterstitialListenerAdapter;

/**
 * This class holds the state of an interstitial ad
 */

public class InterstitialAd {

  public Context context;
  public InterstitialListenerAdapter listener;
  public MelsadexAd currentAd;
  /**
   * Sent with the ad request. The mediation adapter adds the "mediation" and "viewclass" keys
   * before loading.
   */
  public HashMap<String, String> parameters = new HashMap<>();
  public int pid;

  /**
   * This constructor must be used to instantiate a new InterstitialAd
   *
   * @param context to instantiate melsadex and retrieve assets
   * @param pid this is the placement identifier
   */
  public InterstitialAd(Context context, int pid) {
    this.context = context;
    this.pid = pid;
  }

}
