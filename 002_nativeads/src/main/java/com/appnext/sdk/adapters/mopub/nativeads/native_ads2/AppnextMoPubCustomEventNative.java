/*
 * Loads one native ad through Appnext's NativeAd class for MoPub native mediation, and mirrors
 * each outcome to an optional static AppnextMopubCallbacks listener along with the extras of that
 * load. loadNativeAd checks the placement ID, creates an AppnextMopubNativeAd with a
 * NativeAdListener, builds mRequest from the server extras in setConfigFromExtras, sets the
 * language and the privacy icon color and position, fixes the creative type, and calls loadAd. A
 * loaded ad has its wide image and icon pre-cached before it is wrapped in
 * AppnextMoPubCustomNativeAd for MoPub. Errors are mapped to NativeErrorCode values, and clicks
 * and impressions are forwarded after the base listener handles them. setConfigFromExtras has to
 * run before mRequest is used, since it is the only place the request is created.
 */
package com.appnext.sdk.adapters.mopub.nativeads.native_ads2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appnext.base.a;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appnext.core.j;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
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
    private static final String VIDEO_LEN_KEY = "AppnextVideoLen";
    private static final String VIDEO_QUALITY_KEY = "AppnextVideoQuality";
    private static final String CACHING_POLICY_KEY = "AppnextCachingPolicy";
    private static final String PRIVACY_ICON_POSITION_KEY = "AppnextPrivacyIconPosition";
    private static final String PRIVACY_ICON_COLOR_KEY = "AppnextPrivacyIconColor";
    private static final String LANGUAGE_KEY = "AppnextLanguage";

    /**
     * Rebuilt from scratch by setConfigFromExtras on each load and null until then, so nothing
     * from an earlier load's request carries over.
     */
    NativeAdRequest mRequest;

    /**
     * Holds one listener shared by every instance, and a later call replaces the earlier one; null
     * turns forwarding off. Each callback reads the field when it fires, so a listener registered
     * after a load starts still gets that load's later events.
     */
    public static void registerNativeAdListener(AppnextMopubCallbacks listener) {
        nativeAdListener = listener;
    }

    private static AppnextMopubCallbacks nativeAdListener;
    /**
     * Hold the extras of the latest load on this instance; the listener callbacks use the
     * parameters captured from their own call, so the values match the load that produced the
     * event.
     */
    Map<String, Object> localExtras = null;
    Map<String, String> serverExtras = null;

    //endregion


    //region Ad Loading
    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull Map<String, Object> localExtras,
                                @NonNull Map<String, String> serverExtras) {


        try {
            this.localExtras = localExtras;
            this.serverExtras = serverExtras;
            // Validation runs after the extras are stored, so even a configuration failure leaves
            // the fields set for this load.
            if (!extrasAreValid(serverExtras)) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            final String placementID = serverExtras.get(PLACEMENT_ID_KEY);

            // As in the first adapter, one click handler and one impression tracker are made per
            // load.
            final NativeAd ad = new AppnextMopubNativeAd(context, placementID);
            final NativeClickHandler nativeClickHandler = new NativeClickHandler(context);
            final ImpressionTracker impressionTracker = new ImpressionTracker(context);
            ad.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(final NativeAd nativeAd, AppnextAdCreativeType appnextAdCreativeType) {
                    try {
                        // A null ad is reported to MoPub as no fill, and the registered callback
                        // gets that null ad with a "No Ads" error.
                        if (nativeAd == null) {
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                            if (nativeAdListener != null) {
                                nativeAdListener.onError(nativeAd, new AppnextError("No Ads"), localExtras, serverExtras);
                            }
                            return;
                        }
                        // The wide image is queued before the icon, with nulls skipped; when both
                        // are null the ad is delivered at once without caching.
                        List<String> imagesToLoad = new ArrayList<>();
                        final String wideImageUrl = nativeAd.getWideImageURL();
                        if (wideImageUrl != null) {
                            imagesToLoad.add(wideImageUrl);
                        }
                        final String imageUrl = nativeAd.getIconURL();
                        if (imageUrl != null) {
                            imagesToLoad.add(imageUrl);
                        }
                        if (imagesToLoad.size() == 0) {
                            // The j.bj().n call with the banner and placement IDs comes before the
                            // MoPub load report on both delivery paths, and the registered
                            // callback is told only after MoPub.
                            j.bj().n(nativeAd.getBannerID(), placementID);
                            customEventNativeListener.onNativeAdLoaded(
                                    new AppnextMoPubCustomNativeAd(nativeAd, placementID)
                            );
                            if (nativeAdListener != null) {
                                nativeAdListener.onAdLoaded(nativeAd, localExtras, serverExtras);
                            }
                            return;
                        }
                        NativeImageHelper.preCacheImages(
                                context,
                                imagesToLoad,
                                new NativeImageHelper.ImageListener() {
                                    @Override
                                    public void onImagesCached() {
                                        j.bj().n(nativeAd.getBannerID(), placementID);
                                        customEventNativeListener.onNativeAdLoaded(
                                                new AppnextMoPubCustomNativeAd(nativeAd, placementID)
                                        );
                                        if (nativeAdListener != null) {
                                            nativeAdListener.onAdLoaded(nativeAd, localExtras, serverExtras);
                                        }
                                    }

                                    @Override
                                    public void onImagesFailedToCache(NativeErrorCode nativeErrorCode) {
                                        // On a cache failure MoPub gets its own error code, while
                                        // the registered callback gets a generic "No Ads" error.
                                        customEventNativeListener.onNativeAdFailed(nativeErrorCode);
                                        if (nativeAdListener != null) {
                                            nativeAdListener.onError(nativeAd, new AppnextError("No Ads"), localExtras, serverExtras);
                                        }
                                    }
                                }
                        );
                    } catch (Throwable t) {
                        a.a("AppnextMoPubCustomEventNative$loadNativeAd", t);
                    }
                }

                @Override
                public void onError(NativeAd nativeAd, AppnextError error) {
                    try {
                        // Exact, case-sensitive matches: "No Ads" becomes NETWORK_NO_FILL,
                        // "Connection Error" becomes CONNECTION_ERROR, "Null context" becomes
                        // INVALID_RESPONSE, and any other message becomes UNSPECIFIED.
                        switch (error.getErrorMessage()) {
                            case "No Ads":
                                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                break;
                            case "Connection Error":
                                customEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                                break;
                            case "Null context":
                                customEventNativeListener.onNativeAdFailed(NativeErrorCode.INVALID_RESPONSE);
                                break;
                            default:
                                customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                        }
                    } catch (Throwable t) {
                        a.a("AppnextMoPubCustomEventNative$loadNativeAd", t);
                    }
                    // This sits outside the try, so the registered callback gets the original
                    // error even if the mapping above threw.
                    if (nativeAdListener != null) {
                        nativeAdListener.onError(nativeAd, error, localExtras, serverExtras);
                    }
                }

                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    // The base listener handles the click first; forwarding then runs in its own
                    // try so a callback failure does not affect that handling.
                    super.onAdClicked(nativeAd);
                    try {
                        if (nativeAdListener != null) {
                            nativeAdListener.onAdClicked(nativeAd, localExtras, serverExtras);
                        }
                    } catch (Throwable t) {
                        a.a("AppnextMoPubCustomEventNative$loadNativeAd", t);
                    }
                }

                @Override
                public void adImpression(NativeAd nativeAd) {
                    super.adImpression(nativeAd);
                    try {
                        if (nativeAdListener != null) {
                            nativeAdListener.adImpression(nativeAd, localExtras, serverExtras);
                        }
                    } catch (Throwable t) {
                        a.a("AppnextMoPubCustomEventNative$loadNativeAd", t);
                    }
                }
            });
            try {
                // This must come before any use of mRequest, because setConfigFromExtras is what
                // creates it.
                setConfigFromExtras(serverExtras);
                try {
                    // A failure while setting the language is dropped silently, and loading goes
                    // on with the remaining settings.
                    final String language = serverExtras.get(LANGUAGE_KEY);
                    if (language != null) ad.setLanguage(language);
                } catch (Throwable e) {
                }
                ad.setPrivacyPolicyColor(getIconColor(serverExtras));
                ad.setPrivacyPolicyPosition(getIconPosition(serverExtras));
                // The creative type is forced to STATIC_ONLY after all extras are applied, so no
                // server extra can change it.
                mRequest.setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY);
                ad.loadAd(mRequest);
            } catch (Throwable t) {
                a.a("AppnextMoPubCustomEventNative$loadNativeAd", t);
            }
        } catch (IllegalArgumentException e) {
            a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            if (nativeAdListener != null) {
                nativeAdListener.onError(null, new AppnextError("No Ads"), localExtras, serverExtras);
            }
        } catch (Throwable e) {
            a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            if (nativeAdListener != null) {
                nativeAdListener.onError(null, new AppnextError("No Ads"), localExtras, serverExtras);
            }
        }
    }

    private void setConfigFromExtras(Map<String, String> serverExtras) {
        try {
            mRequest = new NativeAdRequest();

            // Each key is applied only when present, each in its own try: an "AppnextVideoLen"
            // value of "abc" makes parseInt throw, that setting is skipped, and the request keeps
            // its default.
            if (serverExtras.containsKey(CATEGORIES_KEY)) {
                try {
                    mRequest.setCategories(serverExtras.get(CATEGORIES_KEY));
                } catch (Throwable t) {
                }
            }

            if (serverExtras.containsKey(POSTBACK_KEY)) {
                try {
                    mRequest.setPostback(serverExtras.get(POSTBACK_KEY));
                } catch (Throwable t) {
                }
            }

            if (serverExtras.containsKey(MIN_VIDEO_LEN_KEY)) {
                try {
                    mRequest.setMinVideoLength(Integer.parseInt(serverExtras.get(MIN_VIDEO_LEN_KEY)));
                } catch (Throwable t) {
                }
            }

            if (serverExtras.containsKey(MAX_VIDEO_LEN_KEY)) {
                try {
                    mRequest.setMaxVideoLength(Integer.parseInt(serverExtras.get(MAX_VIDEO_LEN_KEY)));
                } catch (Throwable t) {
                }
            }

            if (serverExtras.containsKey(VIDEO_LEN_KEY)) {
                try {
                    // Numeric extras for video length, video quality and caching policy are turned
                    // into NativeAdRequest enums through fromInt.
                    mRequest.setVideoLength(NativeAdRequest.VideoLength.fromInt(Integer.parseInt(serverExtras.get(VIDEO_LEN_KEY))));
                } catch (Throwable t) {
                }
            }

            if (serverExtras.containsKey(VIDEO_QUALITY_KEY)) {
                try {
                    mRequest.setVideoQuality(NativeAdRequest.VideoQuality.fromInt(Integer.parseInt(serverExtras.get(VIDEO_QUALITY_KEY))));
                } catch (Throwable t) {
                }
            }

            if (serverExtras.containsKey(CACHING_POLICY_KEY)) {
                try {
                    mRequest.setCachingPolicy(NativeAdRequest.CachingPolicy.fromInt(Integer.parseInt(serverExtras.get(CACHING_POLICY_KEY))));
                } catch (Throwable t) {
                }
            }
        } catch (Throwable t) {
            a.a("AppnextMoPubCustomEventNative$setConfigFromExtras", t);
        }
    }

    /**
     * Any throwable counts as invalid and returns false, so loadNativeAd then reports a
     * configuration error.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        try {
            final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            return (placementId != null && placementId.length() > 0);
        } catch (Throwable t) {
            a.a("AppnextMoPubCustomEventNative$extrasAreValid", t);
        }
        return false;
    }
    //endregion

    //region Custom Privacy icon
    // Positions: 0 top left, 1 top right (default), 2 bottom left, 3 bottom right
    private int getIconPosition(Map<String, String> serverExtras) {
        try {
            if (serverExtras != null && serverExtras.containsKey(PRIVACY_ICON_POSITION_KEY)) {
                String iconPositionStr = serverExtras.get(PRIVACY_ICON_POSITION_KEY);
                if (iconPositionStr.equals("TOP_LEFT")) {
                    return 0;
                }
                if (iconPositionStr.equals("TOP_RIGHT")) {
                    return 1;
                }
                if (iconPositionStr.equals("BOTTOM_LEFT")) {
                    return 2;
                }
                if (iconPositionStr.equals("BOTTOM_RIGHT")) {
                    return 3;
                }
                return 1;
            }
            return 1;
        } catch (Throwable t) {
            a.a("AppnextMoPubCustomEventNative$getIconPosition", t);
        }
        return 1;
    }
    // Colors: 0 light (default), 1 dark
    private int getIconColor(Map<String, String> serverExtras) {
        try {
            if (serverExtras != null && serverExtras.containsKey(PRIVACY_ICON_COLOR_KEY)) {
                String iconColorStr = serverExtras.get(PRIVACY_ICON_COLOR_KEY);
                if (iconColorStr.equals("DARK")) {
                    return 1;
                }
                if (iconColorStr.equals("LIGHT")) {
                    return 0;
                }
                a.a("AppnextMoPubCustomEventNative$getIconColor", new Throwable("Wrong color"));
                return 0;
            }
            return 0;
        } catch (Throwable t) {
            a.a("AppnextMoPubCustomEventNative$getIconColor", t);
        }
        return 0;
    }
    //endregion
}
