/*
 * Adapts Appnext ad callbacks to AdMob's custom-event interstitial listener for the concrete
 * subclasses in this package. Each inner class wraps one CustomEventInterstitialListener and
 * forwards a single Appnext callback to it. The error adapter also turns Appnext's error strings
 * into AdMob AdError objects. Subclasses build these adapters in requestInterstitialAd and attach
 * them to their ad object before loading.
 */
package com.appnext.sdk.adapters.admob.ads

import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.callbacks.OnAdClicked
import com.appnext.core.callbacks.OnAdClosed
import com.appnext.core.callbacks.OnAdError
import com.appnext.core.callbacks.OnAdLoaded
import com.appnext.core.callbacks.OnAdOpened
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener

abstract class AppNextAdMobCustomEvent : CustomEventInterstitial {

    companion object {
        /**
         * Domain string given to every AdError that the error adapter builds.
         */
        const val APP_NEXT_DOMAIN = "com.appnext"
        /**
         * Bundle key under which subclasses look up an optional Serializable ad configuration in
         * the custom-event extras.
         */
        const val AppNextConfigurationExtraKey = "AppnextConfiguration"
    }

    inner class AppNextOnAdFailedToLoad(private val listener: CustomEventInterstitialListener) : OnAdError {

        /**
         * Matching is exact and case-sensitive, and only "No Ads" becomes a no-fill code while
         * every other string becomes an internal error. An unknown string such as "timeout" falls
         * to else and is reported with the message "Internal error", so its original text is lost.
         */
        override fun adError(error: String) {
            when (error) {
                "Internal error" -> listener.onAdFailedToLoad(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Internal error", APP_NEXT_DOMAIN))

                "No Ads" -> listener.onAdFailedToLoad(AdError(AdRequest.ERROR_CODE_MEDIATION_NO_FILL, "No Ads", APP_NEXT_DOMAIN))

                "Connection Error" -> listener.onAdFailedToLoad(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Connection Error", APP_NEXT_DOMAIN))

                "No market installed on the device" -> listener.onAdFailedToLoad(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "No market installed on the device", APP_NEXT_DOMAIN))

                "Timeout" -> listener.onAdFailedToLoad(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Timeout", APP_NEXT_DOMAIN))

                else -> listener.onAdFailedToLoad(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Internal error", APP_NEXT_DOMAIN))
            }
        }
    }

    inner class AppNextOnAdLoaded(private val listener: CustomEventInterstitialListener) : OnAdLoaded {
        override fun adLoaded(bannerId: String?, creativeType: AppnextAdCreativeType?) {
            listener.onAdLoaded()
        }
    }

    inner class AppNextOnAdOpened(private val listener: CustomEventInterstitialListener) : OnAdOpened {
        override fun adOpened() {
            listener.onAdOpened()
        }
    }

    inner class AppNextOnAdClicked(private val listener: CustomEventInterstitialListener) : OnAdClicked {
        override fun adClicked() {
            listener.onAdClicked()
        }
    }

    inner class AppNextOnAdClosed(private val listener: CustomEventInterstitialListener) : OnAdClosed {
        override fun onAdClosed() {
            listener.onAdClosed()
        }
    }

    /**
     * Neither subclass here overrides pause or resume, so both lifecycle calls do nothing.
     */
    override fun onPause() {
    }

    override fun onResume() {
    }
}
