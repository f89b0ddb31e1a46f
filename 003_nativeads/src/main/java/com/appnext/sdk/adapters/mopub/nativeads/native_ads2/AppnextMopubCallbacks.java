/*
 * Defines the interface an app implements to hear the NativeAd-API custom event's load, error,
 * click and impression events. Each method also gets the local and server extras of the MoPub
 * request the event belongs to. The ad argument can be null on errors raised before any ad exists,
 * as the tests show for no-fill and connection failures.
 */
package com.appnext.sdk.adapters.mopub.nativeads.native_ads2;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;

import java.util.Map;

/**
 * Callbacks that an app registers with AppnextMoPubCustomEventNative.registerNativeAdListener; each
 * carries the extras of the request that the event belongs to.
 */
public interface AppnextMopubCallbacks {
    void onAdLoaded(NativeAd ad, Map<String, Object> localExtras, Map<String, String> serverExtras);

    /**
     * `error` holds the SDK's message; on an image download failure the ad is present while MoPub
     * gets a different code.
     */
    void onError(NativeAd ad, AppnextError error, Map<String, Object> localExtras, Map<String, String> serverExtras);

    void onAdClicked(NativeAd ad, Map<String, Object> localExtras, Map<String, String> serverExtras);

    void adImpression(NativeAd ad, Map<String, Object> localExtras, Map<String, String> serverExtras);
}
