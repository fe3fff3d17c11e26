package tv.melsadex.sdk.android;

import android.content.Context;

import java.util.HashMap;

import sdk.internal.adapter.admob.RewardedListenerAdapter;

/**
 * This class holds the state of a rewarded video ad
 */

public class RewardedVideoAd {

  public Context context;
  public int pid;
  public RewardedListenerAdapter listener;
  public MelsadexAd currentAd;
  /**
   * Sent with the ad request. The mediation adapter adds the "mediation" and "viewclass" keys
   * before loading.
   */
  public HashMap<String, String> parameters = new HashMap<>();

  /**
   * This constructor must be used to instantiate a new RewardedVideoAd
   *
   * @param context to instantiate melsadex and retrieve assets
   * @param pid this is the placement identifier
   */
  public RewardedVideoAd(Context context, int pid) {
    this.context = context;
    this.pid = pid;
  }

}
