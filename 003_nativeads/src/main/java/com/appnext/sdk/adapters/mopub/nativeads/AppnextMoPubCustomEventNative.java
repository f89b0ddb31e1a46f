/*
 * Turns a MoPub native custom-event load into a request for one Appnext ad. It checks for a
 * placement id, creates the API object, registers a listener, applies optional creative, language
 * and video-length settings, then sends the request. The listener takes the first returned ad and
 * pre-caches its wide image and icon. It then hands MoPub an AppnextMoPubCustomNativeAd built with
 * impression tracking on, which shares the click handler and impression tracker created here.
 * Appnext error strings and setup exceptions are translated into MoPub NativeErrorCode values.
 */
package com.appnext.sdk.adapters.mopub.nativeads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.appnextsdk.API.a;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.ImpressionTracker;
import com.mopub.nativeads.NativeClickHandler;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppnextMoPubCustomEventNative extends CustomEventNative {
    /**
     * Keys read from the server extras map. Only the placement id is required; the rest are
     * optional and may be absent.
     */
    private static final String PLACEMENT_ID_KEY = "AppnextPlacementId";
    private static final String CATEGORIES_KEY = "AppnextCategories";
    private static final String POSTBACK_KEY = "AppnextPostback";
    private static final String CREATIVE_TYPE_KEY = "AppnextCreativeType";
    private static final String MIN_VIDEO_LEN_KEY = "AppnextMinVideoLen";
    private static final String MAX_VIDEO_LEN_KEY = "AppnextMaxVideoLen";
    private static final String LANGUAGE_KEY = "AppnextLanguage";

    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNative.CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras,
                                @NonNull final Map<String, String> extras) {
        try {
            // A missing or empty placement id is reported as a configuration error before any API
            // object, handler or tracker is created.
            if (!extrasAreValid(extras)) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            final String placementID = extras.get(PLACEMENT_ID_KEY);

            AppnextMoPubAPI api = new AppnextMoPubAPI(context, placementID);
            // The click handler and impression tracker are created once per load and passed into
            // the native ad, which uses them in prepare and clear.
            final NativeClickHandler nativeClickHandler = new NativeClickHandler(context);
            final ImpressionTracker impressionTracker = new ImpressionTracker(context);

            // The listener is registered before loadAds is called because results and errors come
            // back only through it.
            api.setAdListener(new AppnextAPI.AppnextAdListener() {
                @Override
                public void onAdsLoaded(ArrayList<AppnextAd> apiAds) {
                    // A null or empty result list counts as no fill rather than as an error.
                    if (apiAds == null || apiAds.size() == 0) {
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        return;
                    }

                    // The request sets a count of 1, so only the first ad is used. A null entry
                    // there is also treated as no fill.
                    final AppnextAd appnextAd = apiAds.get(0);
                    if (appnextAd == null) {
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        return;
                    }

                    // URLs are collected wide image first, then icon, skipping nulls. For example,
                    // an ad with only an icon gives a one-element list.
                    List<String> imageUrls = new ArrayList<>();
                    final String wideImage = appnextAd.getWideImageURL();
                    if (wideImage != null) {
                        imageUrls.add(wideImage);
                    }
                    final String icon = appnextAd.getImageURL();
                    if (icon != null) {
                        imageUrls.add(icon);
                    }
                    // With no image URLs there is nothing to pre-cache, so the ad is reported
                    // loaded immediately, the same way as the cached path below.
                    if (imageUrls.size() == 0) {
                        a.F().g(appnextAd.getBannerID());
                        customEventNativeListener.onNativeAdLoaded(
                                new AppnextMoPubCustomNativeAd(impressionTracker, nativeClickHandler,
                                        appnextAd, placementID, true));
                        return;
                    }

                    // The load succeeds only after every listed image is cached. A caching failure
                    // passes MoPub's own error code through unchanged.
                    NativeImageHelper.preCacheImages(context, imageUrls,
                            new NativeImageHelper.ImageListener() {
                                @Override
                                public void onImagesCached() {
                                    a.F().g(appnextAd.getBannerID());
                                    customEventNativeListener.onNativeAdLoaded(
                                            new AppnextMoPubCustomNativeAd(impressionTracker, nativeClickHandler,
                                                    appnextAd, placementID, true));
                                }

                                @Override
                                public void onImagesFailedToCache(NativeErrorCode nativeErrorCode) {
                                    customEventNativeListener.onNativeAdFailed(nativeErrorCode);
                                }
                            });
                }

                @Override
                public void onError(String error) {
                    // Strings are matched exactly. Any other text, including a different case or
                    // wording, maps to UNSPECIFIED.
                    switch (error) {
                        case "No ads":
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                            break;
                        case "No internet connection":
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                            break;
                        case "Failed parsing response":
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.INVALID_RESPONSE);
                            break;
                        default:
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                            break;
                    }
                }
            });

            // Each optional setting has its own try block, so a bad or missing value is logged and
            // skipped without aborting the load.
            try {
                api.setCreativeType(extras.get(CREATIVE_TYPE_KEY));
            } catch (Throwable t) {
                com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", t);
            }

            try {
                String language = extras.get(LANGUAGE_KEY);
                // Language is applied only when the key is present.
                if (language != null) {
                    api.setLanguage(language);
                }
            } catch (Throwable t) {
                com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", t);
            }

            // The default of 0 is kept when the key is missing or not an integer. Integer.parseInt
            // throws NumberFormatException on null, so "abc" and an absent key both leave 0.
            int minVideoLength = 0;
            try {
                minVideoLength = Integer.parseInt(extras.get(MIN_VIDEO_LEN_KEY));
            } catch (Throwable t) {
                com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", t);
            }

            int maxVideoLength = 0;
            try {
                maxVideoLength = Integer.parseInt(extras.get(MAX_VIDEO_LEN_KEY));
            } catch (Throwable t) {
                com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", t);
            }

            // Categories and postback are passed as they are, possibly null. The request asks for
            // exactly one ad.
            AppnextAdRequest request = new AppnextAdRequest();
            request.setCategory(extras.get(CATEGORIES_KEY))
                    .setPostback(extras.get(POSTBACK_KEY))
                    .setMinVideoLength(minVideoLength)
                    .setMaxVideoLength(maxVideoLength)
                    .setCount(1);
            api.loadAds(request);
        } catch (IllegalArgumentException e) {
            com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        } catch (Throwable t) {
            com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", t);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        }
    }

    /**
     * Extras are valid only when the placement id is non-null and non-empty.
     */
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        if (placementId != null && placementId.length() > 0) {
            return true;
        }
        return false;
    }
}
