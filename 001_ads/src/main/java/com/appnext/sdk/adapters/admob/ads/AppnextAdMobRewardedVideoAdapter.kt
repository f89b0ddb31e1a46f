/*
 * Connects an Appnext rewarded video ad to AdMob mediation. AdMob calls loadRewardedAd, which
 * builds one AppnextRewardedVideoAd from the server parameters, registers inner-class listeners on
 * it and starts loading. When Appnext reports a load, the adapter passes itself to the load
 * callback's onSuccess and keeps the rewarded-ad callback that comes back. Later open, click,
 * close, video-end and error events are forwarded to that kept callback. The two shared callback
 * fields decide where errors go, so loading must happen before showing. Both version methods parse
 * the versionName of the package named through a.
 */
package com.appnext.sdk.adapters.admob.ads

import android.content.Context

import com.appnext.ads.fullscreen.RewardedConfig
import com.appnext.base.b.a
import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.callbacks.OnAdClicked
import com.appnext.core.callbacks.OnAdClosed
import com.appnext.core.callbacks.OnAdError
import com.appnext.core.callbacks.OnAdLoaded
import com.appnext.core.callbacks.OnAdOpened
import com.appnext.core.callbacks.OnVideoEnded
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.rewarded.RewardItem
import java.io.Serializable

/**
 * One instance is both the mediation adapter and the rewarded ad handed to AdMob, so it holds at
 * most one Appnext ad.
 */
class AppnextAdMobRewardedVideoAdapter : Adapter(), MediationRewardedAd {
    /**
     * Set on each first load; it receives either onSuccess or onFailure.
     */
    private var mAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>? = null
    /**
     * Stays null until onSuccess returns. A non-null value switches error reporting from load
     * failure to show failure.
     */
    private var mRewardedAdCallback: MediationRewardedAdCallback? = null
    /**
     * Created only by the first loadRewardedAd call. Later calls find it non-null and do nothing
     * with their callback.
     */
    private var mRewarded: AppnextRewardedVideoAd? = null
    /**
     * Each listener is an inner class that reads the adapter's callback fields when its event
     * fires, not when it is created.
     */
    private var onAdLoadedListener: OnAdLoaded? = null
    private var onAdFailedToLoadListener: OnAdError? = null
    private var onAdOpenedListener: OnAdOpened? = null
    private var onAdClickedListener: OnAdClicked? = null
    private var onAdClosedListener: OnAdClosed? = null
    private var onAdEndListener: OnVideoEnded? = null

    override fun initialize(
        context: Context, initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: MutableList<MediationConfiguration>
    ) {
        // Reports success at once and does not read the mediation configurations.
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun getVersionInfo(): VersionInfo {
        // toInt throws NumberFormatException when a dot-separated part is not numeric, such as
        // "1-beta".
        val packageInfo = a.getContext().packageManager.getPackageInfo(a.getPackageName(), 0)
        val appVersionArray = packageInfo.versionName.split(".")
        val majorVersion = appVersionArray[0].toInt()
        val minorVersion = appVersionArray.getOrElse(1) { "0" }.toInt()
        // The third and fourth version parts are folded into the micro version; missing parts count as 0
        val microVersion = ((appVersionArray.getOrElse(2) { "0" }.toInt()) * 100) + (appVersionArray.getOrElse(3) { "0" }.toInt())

        return VersionInfo(majorVersion, minorVersion, microVersion)
    }

    override fun getSDKVersionInfo(): VersionInfo {
        val packageInfo = a.getContext().packageManager.getPackageInfo(a.getPackageName(), 0)
        val appVersionArray = packageInfo.versionName.split(".")
        val majorVersion = appVersionArray[0].toInt()
        val minorVersion = appVersionArray.getOrElse(1) { "0" }.toInt()
        val microVersion = appVersionArray.getOrElse(2) { "0" }.toInt()

        return VersionInfo(majorVersion, minorVersion, microVersion)
    }

    override fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        if (mRewarded == null) {
            // The placement id comes from the standard custom event parameter field and may be
            // null.
            val placementId: String? = adConfiguration.serverParameters.getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD)
            val serializable: Serializable? = adConfiguration.serverParameters.getSerializable("AppnextConfiguration")
            // A RewardedConfig under the key "AppnextConfiguration" is passed to the ad. Any other
            // value, or none, uses the two-argument constructor.
            mRewarded = if (serializable is RewardedConfig) {
                AppnextRewardedVideoAd(adConfiguration.context, placementId, serializable)
            } else {
                AppnextRewardedVideoAd(adConfiguration.context, placementId)
            }

            // Success is reported when the ad has loaded, and a load error as a load failure.
            mAdLoadCallback = callback
            onAdLoadedListener = AppNextOnAdLoaded()
            onAdFailedToLoadListener = AppNextOnAdFailedToLoad()
            onAdOpenedListener = AppNextOnAdOpened()
            onAdClickedListener = AppNextOnAdClicked()
            onAdClosedListener = AppNextOnAdClosed()
            onAdEndListener = AppNextOnAdEnded()
            // The listeners are registered before loadAd, so events raised during the load reach
            // them.
            mRewarded?.setOnAdLoadedCallback(onAdLoadedListener)
            mRewarded?.setOnAdClosedCallback(onAdClosedListener)
            mRewarded?.setOnAdClickedCallback(onAdClickedListener)
            mRewarded?.setOnAdOpenedCallback(onAdOpenedListener)
            mRewarded?.setOnVideoEndedCallback(onAdEndListener)
            // One error listener serves both load and show errors; report picks the target from
            // mRewardedAdCallback.
            mRewarded?.setOnAdErrorCallback(onAdFailedToLoadListener)
            mRewarded?.loadAd()
        }
    }

    override fun showAd(context: Context) {
        // Open, impression, reward and close events reach AdMob through the listeners registered
        // in loadRewardedAd, when Appnext raises them.
        if (mRewarded != null) {
            mRewarded?.showAd()
            AppNextOnAdOpened()
        } else {
            AppNextOnAdFailedToLoad()
        }
    }

    /**
     * The inner listeners use the ad callback that AdMob returns once the ad has loaded, and drop
     * events while it is null.
     */
    inner class AppNextOnAdLoaded :
        OnAdLoaded {
        override fun adLoaded(bannerId: String?, creativeType: AppnextAdCreativeType?) {
            // onSuccess returns the callback used by every later event. Storing it also makes
            // report treat further errors as show failures.
            mRewardedAdCallback = mAdLoadCallback?.onSuccess(this@AppnextAdMobRewardedVideoAdapter)
        }
    }

    inner class AppNextOnAdFailedToLoad :
        OnAdError {
        // Before the ad has loaded an error fails the load; after, it fails the show.
        private fun report(error: AdError) {
            if (mRewardedAdCallback == null) mAdLoadCallback?.onFailure(error) else mRewardedAdCallback?.onAdFailedToShow(error)
        }

        override fun adError(error: String) {
            // Appnext errors arrive as message strings. "No Ads" maps to no-fill, and the other
            // four listed messages map to internal error with the message kept. Any unlisted
            // message becomes an internal error with the text "Internal error". All of them use
            // the domain "com.appnext".
            when (error) {
                "Connection Error" -> {
                    report(
                        AdError(
                            AdRequest.ERROR_CODE_INTERNAL_ERROR,
                            error,
                            "com.appnext"
                        )
                    )
                }
                "Timeout" -> {
                    report(
                        AdError(
                            AdRequest.ERROR_CODE_INTERNAL_ERROR,
                            error,
                            "com.appnext"
                        )
                    )
                }
                "Internal error" -> {
                    report(
                        AdError(
                            AdRequest.ERROR_CODE_INTERNAL_ERROR,
                            error,
                            "com.appnext"
                        )
                    )
                }
                "No market installed on the device" -> {
                    report(
                        AdError(
                            AdRequest.ERROR_CODE_INTERNAL_ERROR,
                            error,
                            "com.appnext"
                        )
                    )
                }
                "No Ads" -> {
                    report(
                        AdError(
                            AdRequest.ERROR_CODE_MEDIATION_NO_FILL,
                            error,
                            "com.appnext"
                        )
                    )
                }
                else -> {
                    report(
                        AdError(
                            AdRequest.ERROR_CODE_INTERNAL_ERROR,
                            "Internal error",
                            "com.appnext"
                        )
                    )
                }
            }
        }
    }

    inner class AppNextOnAdOpened :
        OnAdOpened {
        override fun adOpened() {
            // Opening the ad is also reported as the video start and as the impression, in that
            // order.
            mRewardedAdCallback?.onAdOpened()
            mRewardedAdCallback?.onVideoStart()
            mRewardedAdCallback?.reportAdImpression()
        }
    }

    inner class AppNextOnAdClicked :
        OnAdClicked {
        override fun adClicked() {
            // Clicks are only reported; no other state changes.
            mRewardedAdCallback?.reportAdClicked()
        }
    }

    inner class AppNextOnAdClosed :
        OnAdClosed {
        override fun onAdClosed() {
            // Closing leaves both callback fields set, so an error after close still goes to
            // onAdFailedToShow.
            mRewardedAdCallback?.onAdClosed()
        }
    }

    inner class AppNextOnAdEnded :
        OnVideoEnded {
        /**
         * The end of the video is forwarded as completion, and the user earns the reward.
         */
        override fun videoEnded() {
            mRewardedAdCallback?.onVideoComplete()
            // The reward is the fixed RewardItem.DEFAULT_REWARD, so every ended video earns the
            // same reward.
            mRewardedAdCallback?.onUserEarnedReward(RewardItem.DEFAULT_REWARD)
        }
    }
}
