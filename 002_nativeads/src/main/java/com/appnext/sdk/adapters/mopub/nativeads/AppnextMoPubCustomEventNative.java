/*
 * Loads one native ad from the Appnext API for MoPub native mediation. It checks the placement ID
 * in the server extras, builds an AppnextMoPubAPI and attaches its listener, applies the optional
 * creative type, language and video-length extras, then requests a single ad. When the ad arrives,
 * its wide image and image URLs are pre-cached through MoPub's NativeImageHelper before an
 * AppnextMoPubCustomNativeAd is handed to MoPub. Each failure, whether from the API, the image
 * cache or a thrown exception, is turned into a NativeErrorCode on the same MoPub listener.
 */
package com.appnext.sdk.adapters.mopub.nativeads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.base.a;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.ImpressionTracker;
import com.mopub.nativeads.NativeClickHandler;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppnextMoPubCustomEventNative extends CustomEventNative {
    //region Constants
    private static final String PLACEMENT_ID_KEY = "AppnextPlacementId";
    private static final String CATEGORIES_KEY = "AppnextCategories";
    private static final String POSTBACK_KEY = "AppnextPostback";
    private static final String CREATIVE_TYPE_KEY = "AppnextCreativeType";
    private static final String MIN_VIDEO_LEN_KEY = "AppnextMinVideoLen";
    private static final String MAX_VIDEO_LEN_KEY = "AppnextMaxVideoLen";
    private static final String LANGUAGE_KEY = "AppnextLanguage";
    //endregion


    //region Ad Loading
    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull Map<String, Object> localExtras,
                                @NonNull Map<String, String> serverExtras) {

        try {
            // A missing or empty placement ID fails at once as a configuration error, before any
            // Appnext object is created.
            if (!extrasAreValid(serverExtras)) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            final String placementID = serverExtras.get(PLACEMENT_ID_KEY);

            final AppnextMoPubAPI api = new AppnextMoPubAPI(context, placementID);
            // One click handler and one impression tracker are made per load, and the listener
            // captures them, so the same pair goes into the custom ad on both delivery paths.
            final NativeClickHandler nativeClickHandler = new NativeClickHandler(context);
            final ImpressionTracker impressionTracker = new ImpressionTracker(context);
            api.setAdListener(new AppnextAPI.AppnextAdListener() {
                @Override
                public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
                    // A null or empty result is reported as no fill, and so is a null first entry,
                    // since only index 0 is ever used.
                    if (appnextAds == null || appnextAds.size() == 0) {
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        return;
                    }

                    final AppnextAd appnextAd = appnextAds.get(0);
                    if (appnextAd == null) {
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        return;
                    }

                    // URLs are queued as the wide image first and then the image, skipping nulls,
                    // so an ad with only an image URL pre-caches just that one.
                    List<String> imagesToLoad = new ArrayList<>();
                    final String wideImageUrl = appnextAd.getWideImageURL();
                    if (wideImageUrl != null) {
                        imagesToLoad.add(wideImageUrl);
                    }
                    final String imageUrl = appnextAd.getImageURL();
                    if (imageUrl != null) {
                        imagesToLoad.add(imageUrl);
                    }

                    // With nothing to pre-cache, the ad is delivered at once. The same a.L().h
                    // call on the banner ID comes before the load report on both paths, so keep
                    // the two paths in step.
                    if (imagesToLoad.size() == 0) {
                        com.appnext.appnextsdk.API.a.L().h(appnextAd.getBannerID());
                        customEventNativeListener.onNativeAdLoaded(
                                new AppnextMoPubCustomNativeAd(
                                        impressionTracker,
                                        nativeClickHandler,
                                        appnextAd,
                                        placementID,
                                        true)
                        );
                        return;
                    }

                    // Delivery waits for MoPub's image cache; if caching fails, MoPub's own error
                    // code is passed on and the a.L().h call is not made.
                    NativeImageHelper.preCacheImages(
                            context,
                            imagesToLoad,
                            new NativeImageHelper.ImageListener() {
                                @Override
                                public void onImagesCached() {
                                    com.appnext.appnextsdk.API.a.L().h(appnextAd.getBannerID());
                                    customEventNativeListener.onNativeAdLoaded(
                                            new AppnextMoPubCustomNativeAd(
                                                    impressionTracker,
                                                    nativeClickHandler,
                                                    appnextAd,
                                                    placementID,
                                                    true)
                                    );
                                }

                                @Override
                                public void onImagesFailedToCache(NativeErrorCode nativeErrorCode) {
                                    customEventNativeListener.onNativeAdFailed(nativeErrorCode);
                                }
                            }
                    );
                }

                @Override
                public void onError(String errorMessage) {
                    // Messages are matched exactly, so any other text, including a change of case
                    // such as "no ads", is reported as UNSPECIFIED.
                    switch (errorMessage) {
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
                    }
                }
            });
            // Each optional setting sits in its own try, so a bad value only loses that setting
            // and the request still goes out.
            try {
                api.setCreativeType(serverExtras.get(CREATIVE_TYPE_KEY));
            } catch (Throwable e) {
                a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            }
            try {
                final String language = serverExtras.get(LANGUAGE_KEY);
                if (language != null) api.setLanguage(language);
            } catch (Throwable e) {
                a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            }
            // These zero defaults stay when a length is missing or not numeric:
            // Integer.parseInt(null) or parseInt("ten") throws, the catch passes the error to a.a,
            // and the request carries 0.
            int minVideoLen = 0;
            int maxVideoLen = 0;
            try {
                minVideoLen = Integer.parseInt(serverExtras.get(MIN_VIDEO_LEN_KEY));
            } catch (Throwable e) {
                a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            }
            try {
                maxVideoLen = Integer.parseInt(serverExtras.get(MAX_VIDEO_LEN_KEY));
            } catch (Throwable e) {
                a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            }

            final AppnextAdRequest adRequest = new AppnextAdRequest();
            adRequest
                    .setCategory(serverExtras.get(CATEGORIES_KEY))
                    .setPostback(serverExtras.get(POSTBACK_KEY))
                    .setMinVideoLength(minVideoLen)
                    .setMaxVideoLength(maxVideoLen)
                    .setCount(1);
            api.loadAds(adRequest);
        }
        catch (IllegalArgumentException e) {
            a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
        catch (Throwable e) {
            a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        }
    }

    /**
     * Only the placement ID is required; every other key is optional and has its own fallback in
     * loadNativeAd.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null && placementId.length() > 0);
    }
    //endregion
}
