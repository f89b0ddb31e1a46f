/*
 * Serves Appnext full-screen video ads through AdMob's custom-event interstitial interface.
 * requestInterstitialAd builds the video ad, wraps the AdMob listener in the five base-class
 * callback adapters, attaches them and starts loading. showInterstitial then shows the ad and
 * onDestroy tears it down. The ad and adapters are kept in fields so these later calls can reach
 * them.
 */
package com.appnext.sdk.adapters.admob.ads

import android.content.Context
import android.os.Bundle
import com.appnext.ads.fullscreen.FullscreenConfig
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener

class AppnextAdMobCustomEventFullScreenVideo : AppNextAdMobCustomEvent() {

    /**
     * Null until requestInterstitialAd runs, so showInterstitial or onDestroy called earlier does
     * nothing.
     */
    private var mFullScreenVideo: CustomEventFullScreenVideoAd? = null
    private var onAdLoadedListener: AppNextOnAdLoaded? = null
    private var onAdFailedToLoadListener: AppNextOnAdFailedToLoad? = null
    private var onAdOpenedListener: AppNextOnAdOpened? = null
    private var onAdClickedListener: AppNextOnAdClicked? = null
    private var onAdClosedListener: AppNextOnAdClosed? = null

    override fun requestInterstitialAd(context: Context, listener: CustomEventInterstitialListener, serverParameter: String?, mediationAdRequest: MediationAdRequest, customEventExtras: Bundle?) {

        val config = customEventExtras?.getSerializable(AppNextConfigurationExtraKey)
        // Only a FullscreenConfig is passed on. A null bundle, an absent key or a value of another
        // type all fall back to the constructor without a config.
        mFullScreenVideo = if (config is FullscreenConfig) {
            CustomEventFullScreenVideoAd(context, serverParameter, config)
        } else {
            CustomEventFullScreenVideoAd(context, serverParameter)
        }

        onAdLoadedListener = AppNextOnAdLoaded(listener)
        onAdFailedToLoadListener = AppNextOnAdFailedToLoad(listener)

        onAdOpenedListener = AppNextOnAdOpened(listener)

        onAdClickedListener = AppNextOnAdClicked(listener)

        onAdClosedListener = AppNextOnAdClosed(listener)

        // All callbacks are attached before loadAd starts the load, so its result can reach the
        // AdMob listener.
        mFullScreenVideo?.setOnAdLoadedCallback(onAdLoadedListener)
        mFullScreenVideo?.setOnAdErrorCallback(onAdFailedToLoadListener)
        mFullScreenVideo?.setOnAdOpenedCallback(onAdOpenedListener)
        mFullScreenVideo?.setOnAdClickedCallback(onAdClickedListener)
        mFullScreenVideo?.setOnAdClosedCallback(onAdClosedListener)

        mFullScreenVideo?.loadAd()
    }

    override fun showInterstitial() {
        mFullScreenVideo?.showAd()
    }

    override fun onDestroy() {
        mFullScreenVideo?.destroy()

        // Clearing the adapters drops their references to the AdMob listener and, because they are
        // inner classes, to this event.
        onAdLoadedListener = null
        onAdFailedToLoadListener = null
        onAdOpenedListener = null
        onAdClickedListener = null
        onAdClosedListener = null
    }
}
