/*
 * Serves Appnext interstitial ads through AdMob's custom-event interstitial interface, following
 * the same steps as the full-screen video adapter. A request reads an optional InterstitialConfig
 * from the extras, creates the ad, registers the five base-class callback adapters on it and loads
 * it. showInterstitial and onDestroy then act on that same stored ad.
 */
package com.appnext.sdk.adapters.admob.ads

import android.content.Context
import android.os.Bundle
import com.appnext.ads.interstitial.InterstitialConfig
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener

class AppnextAdMobCustomEventInterstitial : AppNextAdMobCustomEvent() {

    /**
     * Null before the first request, and the ?. calls make show and destroy no-ops until then.
     */
    private var mInterstitial: CustomEventInterstitialAd? = null
    private var onAdLoadedListener: AppNextOnAdLoaded? = null
    private var onAdFailedToLoadListener: AppNextOnAdFailedToLoad? = null
    private var onAdOpenedListener: AppNextOnAdOpened? = null
    private var onAdClickedListener: AppNextOnAdClicked? = null
    private var onAdClosedListener: AppNextOnAdClosed? = null

    override fun requestInterstitialAd(context: Context, listener: CustomEventInterstitialListener, serverParameter: String?, mediationAdRequest: MediationAdRequest, customEventExtras: Bundle?) {

        val config = customEventExtras?.getSerializable(AppNextConfigurationExtraKey)
        // Extras are optional. When the key is missing or holds something other than an
        // InterstitialConfig, the ad is built from the context and server parameter alone.
        mInterstitial = if (config is InterstitialConfig) {
            CustomEventInterstitialAd(context, serverParameter, config)

        } else {
            CustomEventInterstitialAd(context, serverParameter)
        }

        onAdLoadedListener = AppNextOnAdLoaded(listener)
        onAdFailedToLoadListener = AppNextOnAdFailedToLoad(listener)
        onAdOpenedListener = AppNextOnAdOpened(listener)
        onAdClickedListener = AppNextOnAdClicked(listener)
        onAdClosedListener = AppNextOnAdClosed(listener)

        // Registration comes before loadAd, so load outcomes and later ad events pass through the
        // adapters to the AdMob listener.
        mInterstitial?.setOnAdLoadedCallback(onAdLoadedListener)
        mInterstitial?.setOnAdErrorCallback(onAdFailedToLoadListener)
        mInterstitial?.setOnAdOpenedCallback(onAdOpenedListener)
        mInterstitial?.setOnAdClickedCallback(onAdClickedListener)
        mInterstitial?.setOnAdClosedCallback(onAdClosedListener)

        mInterstitial?.loadAd()
    }

    override fun showInterstitial() {
        mInterstitial?.showAd()
    }

    override fun onDestroy() {
        mInterstitial?.destroy()

        // Nulling the adapter fields drops this event's references to them and, through them, to
        // the AdMob listener.
        onAdLoadedListener = null
        onAdFailedToLoadListener = null
        onAdOpenedListener = null
        onAdClickedListener = null
        onAdClosedListener = null
    }
}
