package tv.melsadex.adapter.admob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import common.util.ui.UiUtils;

import sdk.internal.adapter.admob.AdViewListenerAdapter;
import sdk.internal.adapter.admob.InterstitialListenerAdapter;
import sdk.internal.adapter.admob.RewardedListenerAdapter;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.android.AdSettings;
import tv.melsadex.sdk.android.CustomAdView;
import tv.melsadex.sdk.android.InterstitialAd;
import tv.melsadex.sdk.android.RewardedVideoAd;
import tv.melsadex.sdk.android.MelsadexAd;
import tv.melsadex.sdk.android.engine.ui.FullScreenActivity;
import tv.melsadex.sdk.android.engine.ui.view.InterstitialAdView;

/**
 * MelsadexAdapter main class
 * <p>
 * This class is an adapter between Melsadex and Gads SDK
 * Contains an Melsadex {@link AdSettings} and an Melsadex {@link CustomAdView}
 * Takes as arguments all incoming fields needed
 */

public class MelsadexAdapter implements CustomEventBanner, CustomEventInterstitial, MediationRewardedVideoAdAdapter {

  /**
   * Each request replaces the previous object for its format.
   */
  public CustomAdView bannerView;
  public InterstitialAd interstitialAd;
  /**
   * Set only by a successful rewarded initialize.
   */
  public boolean initialized;
  public RewardedVideoAd rewardedVideoAd;

  /**
   * Build settings
   *
   * Extract settings for Bundle
   *
   * @param bundle settings Bundle. May be null.
   * @return settings of current ad
   */
  public AdSettings buildSettings(Bundle bundle) {
    // Starts from the builder defaults. A null bundle returns these defaults unchanged.
    AdSettings settings = new AdSettings(new AdSettings.Builder(), null);
    if (bundle == null){
      return settings;
    }

    // Each setting is copied only when its key is present, so absent keys keep the builder
    // defaults.
    if (bundle.containsKey("debug")) {
      settings.b = bundle.getBoolean("debug");
    }
    if (bundle.containsKey("browser_url_hidden")) {
      settings.a = bundle.getBoolean("browser_url_hidden");
    }
    if (bundle.containsKey("end_screen_mode")) {
      // The end screen mode is read but not applied to the settings
      bundle.getInt("end_screen_mode");
    }
    if (bundle.containsKey("location_disabled")) {
      settings.c = bundle.getBoolean("location_disabled");
    }
    if (bundle.containsKey("media_preload_disabled")) {
      settings.d = bundle.getBoolean("media_preload_disabled");
    }
    if (bundle.containsKey("publisher_slot_url")) {
      settings.e = bundle.getString("publisher_slot_url");
    }
    if (bundle.containsKey("toolbar_background_color")) {
      settings.f = bundle.getInt("toolbar_background_color");
    }
    if (bundle.containsKey("subjectToGDPR")) {
      settings.h = bundle.getString("subjectToGDPR");
    }
    if (bundle.containsKey("consent")) {
      settings.j = bundle.getString("consent");
    }
    if (bundle.containsKey("usPrivacy")) {
      settings.i = bundle.getString("usPrivacy");
    }

    if (bundle.containsKey("validation_mode_enable")) {
      // The fallback value applies only when the key is present but does not hold a boolean. For
      // "crash_monitoring_disable" that fallback is true, while the single-argument getBoolean
      // calls above fall back to false.
      settings.k = bundle.getBoolean("validation_mode_enable", false);
    }
    if (bundle.containsKey("crash_monitoring_disable")) {
      settings.l = bundle.getBoolean("crash_monitoring_disable", true);
    }
    return  settings;

  }

  /**
   * Initialize method
   * <p>
   * This method initialise the RewardedVideo AD
   *
   * @param context               from activity or fragment
   * @param mediationAdRequest    request
   * @param gadSourceId           passed by gads
   * @param mediationListener     listener
   * @param serverParameters      serverParameters Bundle. May not be null.
   * @param mediationExtrasBundle mediationExtrasBundle Bundle.
   */
  @Override
  public void initialize(Context context, MediationAdRequest mediationAdRequest, String gadSourceId, MediationRewardedVideoAdListener mediationListener, Bundle serverParameters, Bundle mediationExtrasBundle) {

    // The placement id comes from the server parameter. An empty or non-integer value fails
    // initialization with an invalid-request code and leaves initialized false.
    String pidString = serverParameters.getString(MediationRewardedVideoAdAdapter.CUSTOM_EVENT_SERVER_PARAMETER_FIELD);
    if(TextUtils.isEmpty(pidString)){
      mediationListener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    int pid;
    try {
      pid = Integer.parseInt(pidString);
    }catch (NumberFormatException e){
      mediationListener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    // The listener is attached before success is reported, so later ad callbacks reach mediation.
    this.rewardedVideoAd = new RewardedVideoAd(context, pid);
    this.rewardedVideoAd.listener = new RewardedListenerAdapter(mediationListener, this);

    initialized = true;
    mediationListener.onInitializationSucceeded(this);
  }

  /**
   * Is Initialized method
   *
   * This method return true if the adapter is initialized
   *
   * @return initialized value
   */
  @Override
  public boolean isInitialized() {
    return this.initialized;
  }

  /**
   * Load ad method
   *
   * This method load the ad to be displayed
   *
   * @param request               request
   * @param serverParameters      serverParameters Bundle.
   * @param mediationExtrasBundle mediationExtrasBundle Bundle, used to build the settings. May be null.
   */
  @Override
  public void loadAd(MediationAdRequest request, Bundle serverParameters, Bundle mediationExtrasBundle) {
    // Loading before a successful initialize does nothing and sends no callback.
    if (rewardedVideoAd == null) {
      return;
    }
    // Set the mediation parameter
    rewardedVideoAd.parameters.put("mediation", "admob");

    AdSettings settings = buildSettings(mediationExtrasBundle);
    MelsadexAd currentAd = rewardedVideoAd.currentAd;
    // An ad for which h() returns true is kept and no new one is built. Only a debug log records
    // this, and the listener gets no callback.
    if (currentAd != null && currentAd.h()) {
      ConsoleLog.d("RewardedVideoAd", "You are trying to load a new ad but a current one is already ready to be displayed.");
    } else {
      // The rewarded ad passes 3 where the interstitial path passes 2 for the same argument.
      rewardedVideoAd.currentAd = new MelsadexAd(rewardedVideoAd.context, rewardedVideoAd.pid, 3, settings, true);
      // The listener and view class are set before c receives the parameters.
      rewardedVideoAd.currentAd.f.b_3 = rewardedVideoAd.listener;
      rewardedVideoAd.parameters.put("viewclass", UiUtils.getClassName(InterstitialAdView.class));

      rewardedVideoAd.currentAd.c(rewardedVideoAd.parameters);
    }
  }

  /**
   * On destroy
   *
   * This method destroys the banner adview
   */
  @Override
  public void onDestroy() {
    // Only the banner view is released here. Interstitial and rewarded state stay in their fields.
    if (bannerView != null) {
      bannerView.e();
    }
  }

  /**
   * request banner ad
   *
   * This method request a request of type banner
   *
   * @param context               from activity or fragment
   * @param listener              listener banner
   * @param serverParameter       serverParameters
   * @param size                  size
   * @param requestMediationAdRequest   request
   * @param customEventExtras     extra
   */
  @Override
  public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize size, MediationAdRequest requestMediationAdRequest, Bundle customEventExtras) {

    int pid;
    // An empty or non-numeric server parameter fails the request before any view is created.
    if(TextUtils.isEmpty(serverParameter)){
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    try {
      pid = Integer.parseInt(serverParameter);
    }catch (NumberFormatException e){
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    // Load default adView
    bannerView = new CustomAdView(context);
    bannerView.setPid(pid);
    bannerView.setListener(new AdViewListenerAdapter(listener, bannerView));
    // The requested AdSize height, converted to pixels, caps the banner height.
    bannerView.setMaxHeight(size.getHeightInPixels(context));
    bannerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

    // Stays 0 when there are no extras or the key is absent.
    int adContainerId = 0;
    if (customEventExtras != null) {
      adContainerId = customEventExtras.getInt("ad_container_id", 0);
    }

    bannerView.setAdContainerViewId(adContainerId);

    // Set the mediation parameter
    bannerView.n.put("mediation", "admob");

    // Load it
    bannerView.j(buildSettings(customEventExtras));
  }

  /**
   * request interstitial ad
   *
   * This method request a request of type interstitial
   *
   * @param context                     from activity or fragment
   * @param listener                    listener interstitial
   * @param serverParameters            serverParameters
   * @param requestMediationAdRequest   request
   * @param customEventExtras           extra
   */
  @Override
  public void requestInterstitialAd(Context context, final CustomEventInterstitialListener listener, String serverParameters, MediationAdRequest requestMediationAdRequest, Bundle customEventExtras) {

    int pid;
    if(TextUtils.isEmpty(serverParameters)){
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    try {
      pid = Integer.parseInt(serverParameters);
    }catch (NumberFormatException e){
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    // The listener adapter forwards events to the mediation listener without a reference to this
    // adapter, unlike the rewarded path.
    interstitialAd = new InterstitialAd(context, pid);
    interstitialAd.listener = new InterstitialListenerAdapter(listener);
    // Set the mediation parameter
    interstitialAd.parameters.put("mediation", "admob");

    AdSettings settings = buildSettings(customEventExtras);
    MelsadexAd currentAd = interstitialAd.currentAd;
    if (currentAd != null && currentAd.h()) {
      ConsoleLog.d("InterstitialAd", "You are trying to load a new ad but a current one is already ready to be displayed.");
    } else {
      interstitialAd.currentAd = new MelsadexAd(interstitialAd.context, interstitialAd.pid, 2, settings, true);
      interstitialAd.currentAd.f.c = interstitialAd.listener;
      interstitialAd.parameters.put("viewclass", UiUtils.getClassName(InterstitialAdView.class));

      interstitialAd.currentAd.c(interstitialAd.parameters);
    }
  }

  /**
   * Show interstitial ad
   *
   * This method show the interstitial ad
   */
  @Override
  public void showInterstitial() {
    if (interstitialAd == null) {
      return;
    }
    // The ad opens full screen only when currentAd.g is 2 and the screen ratio is valid. The
    // activity finds the ad by its hashCode and receives the current orientation.
    boolean validRatio = UiUtils.isValidRatio(interstitialAd.context);
    MelsadexAd currentAd = interstitialAd.currentAd;
    if (currentAd != null && currentAd.g == 2 && validRatio) {
      int orientation = interstitialAd.context.getResources().getConfiguration().orientation;
      FullScreenActivity.j(interstitialAd.context, currentAd.hashCode(), 1, orientation);
    } else if (currentAd != null && currentAd.g == 2 && interstitialAd.listener != null) {
      // The ad cannot be shown full screen: report it as opened then closed
      interstitialAd.listener.listener.onAdOpened();
      interstitialAd.listener.listener.onAdClosed();
    }
  }

  /**
   * Show video ad
   *
   * This method show the video ad
   */
  @Override
  public void showVideo() {
    if (rewardedVideoAd == null) {
      return;
    }
    // This mirrors showInterstitial, but the rewarded listener callbacks also receive the adapter.
    boolean validRatio = UiUtils.isValidRatio(rewardedVideoAd.context);
    MelsadexAd currentAd = rewardedVideoAd.currentAd;
    if (currentAd != null && currentAd.g == 2 && validRatio) {
      int orientation = rewardedVideoAd.context.getResources().getConfiguration().orientation;
      FullScreenActivity.j(rewardedVideoAd.context, currentAd.hashCode(), 1, orientation);
    } else if (currentAd != null && currentAd.g == 2 && rewardedVideoAd.listener != null) {
      // The ad cannot be shown full screen: report it as opened then closed
      rewardedVideoAd.listener.listener.onAdOpened(rewardedVideoAd.listener.adapter);
      rewardedVideoAd.listener.listener.onAdClosed(rewardedVideoAd.listener.adapter);
    }
  }

  /**
   * On pause
   *
   * Nothing to do
   */
  @Override
  public void onPause() {
  }

  /**
   * On resume
   *
   * Nothing to do
   */
  @Override
  public void onResume() {
  }
}
