/*
 * Connects MoPub's native ad mediation to the Appnext native SDK. loadNativeAd checks the server
 * extras, builds an Appnext ad and a NativeAdRequest from them, and starts the load. Results come
 * back through an anonymous NativeAdListener. On success it precaches the wide and icon images,
 * then hands MoPub an AppnextMoPubCustomNativeAd; on error it maps the Appnext message to a MoPub
 * error code. Each result is also passed, with the last local and server extras, to a listener in
 * a static field, so one registration covers every instance. setConfigFromExtras has to run before
 * loadAd because it creates the request that loadAd receives.
 */
package com.appnext.sdk.adapters.mopub.nativeads.native_ads2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appnext.core.adswatched.a;
import com.appnext.core.n;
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

public class AppnextMoPubCustomEventNative
        extends CustomEventNative {

    /**
     * Keys looked up in the server extras map; extrasAreValid requires only the placement id, and
     * the other keys are applied only when present.
     */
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
     * Static, so a listener registered once gets callbacks from every instance; each use checks it
     * for null, so leaving it unregistered is allowed.
     */
    private static AppnextMopubCallbacks nativeAdListener;
    /**
     * Replaced with a new request by setConfigFromExtras on each load, and null until the first
     * one.
     */
    NativeAdRequest mRequest;
    /**
     * Kept from the latest loadNativeAd call and passed on to the registered listener's callbacks.
     */
    Map<String, String> serverExtras;
    Map<String, Object> localExtras;

    /**
     * Replaces any earlier listener; null turns forwarding off, because every callback checks for
     * null first.
     */
    public static void registerNativeAdListener(AppnextMopubCallbacks nativeAdListener) {
        AppnextMoPubCustomEventNative.nativeAdListener = nativeAdListener;
    }

    /**
     * Returns right after starting the load, and the result reaches MoPub later through the
     * Appnext listener. A missing or empty placement id fails at once with a configuration error
     * and never creates an Appnext ad.
     */
    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull Map<String, Object> localExtras,
                                @NonNull Map<String, String> serverExtras) {
        try {
            // Stored before validation so the outer catch blocks can still hand them to the
            // registered listener.
            this.localExtras = localExtras;
            this.serverExtras = serverExtras;
            if (!extrasAreValid(serverExtras)) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            final String placementID = serverExtras.get(PLACEMENT_ID_KEY);
            // The subclass makes the ad create an AppnextMoPubNative, so the ad carries this
            // adapter's TID.
            final NativeAd ad = new AppnextMopubNativeAd(context, placementID);
            final NativeClickHandler nativeClickHandler = new NativeClickHandler(context);
            final ImpressionTracker impressionTracker = new ImpressionTracker(context);

            ad.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(final NativeAd ad, AppnextAdCreativeType creativeType) {
                    try {
                        // A null ad is reported to MoPub as no fill and to the registered listener
                        // as a "No Ads" error.
                        if (ad == null) {
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                            if (nativeAdListener != null) {
                                nativeAdListener.onError(ad, new AppnextError("No Ads"), localExtras, serverExtras);
                            }
                        } else {
                            // Only non-null URLs are collected; for example, an ad with an icon
                            // but no wide image precaches just the icon.
                            final List<String> imageUrls = new ArrayList<>();

                            String mainImageUrl = ad.getWideImageURL();
                            if (mainImageUrl != null) {
                                imageUrls.add(mainImageUrl);
                            }
                            String iconImageUrl = ad.getIconURL();
                            if (iconImageUrl != null) {
                                imageUrls.add(iconImageUrl);
                            }

                            // With nothing to precache, success is reported at once using the same
                            // steps as onImagesCached, including recording the banner id first.
                            if (imageUrls.size() == 0) {
                                n.aa().a(new Runnable() {
                                    @Override
                                    public void run() {
                                        a.l(context).j(ad.getBannerID(), "550");
                                    }
                                });
                                customEventNativeListener.onNativeAdLoaded(new AppnextMoPubCustomNativeAd(ad, placementID));
                                if (nativeAdListener != null) {
                                    nativeAdListener.onAdLoaded(ad, localExtras, serverExtras);
                                }
                                // Skips the precache step below, which would otherwise report the
                                // load a second time.
                                return;
                            }

                            // MoPub downloads the URLs first, and the ad is handed to MoPub only
                            // after they are cached.
                            NativeImageHelper.preCacheImages(context, imageUrls, new NativeImageHelper.ImageListener() {
                                @Override
                                public void onImagesCached() {
                                    n.aa().a(new Runnable() {
                                        @Override
                                        public void run() {
                                            a.l(context).j(ad.getBannerID(), "550");
                                        }
                                    });
                                    customEventNativeListener.onNativeAdLoaded(new AppnextMoPubCustomNativeAd(ad, placementID));

                                    if (nativeAdListener != null) {
                                        nativeAdListener.onAdLoaded(ad, localExtras, serverExtras);
                                    }

                                }

                                @Override
                                public void onImagesFailedToCache(NativeErrorCode errorCode) {
                                    // A cache failure passes MoPub's own error code to MoPub,
                                    // while the registered listener gets a generic "No Ads" error.
                                    customEventNativeListener.onNativeAdFailed(errorCode);
                                    if (nativeAdListener != null) {
                                        nativeAdListener.onError(ad, new AppnextError("No Ads"), localExtras, serverExtras);
                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
                    }
                }

                @Override
                public void onError(NativeAd ad, AppnextError error) {
                    try {
                        // Maps Appnext's error text to a MoPub code; for example, "Connection
                        // Error" becomes CONNECTION_ERROR, and any other text becomes UNSPECIFIED.
                        // A switch on a null String throws, and the catch below logs it.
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
                                break;
                        }
                    } catch (Throwable e) {
                        com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
                    }

                    // Outside the try, so the registered listener still gets the original Appnext
                    // error even when the mapping above threw.
                    if (nativeAdListener != null) {
                        nativeAdListener.onError(ad, error, localExtras, serverExtras);
                    }
                }

                @Override
                public void onAdClicked(NativeAd ad) {
                    // The base NativeAdListener behaviour runs before the click is forwarded with
                    // the stored extras.
                    super.onAdClicked(ad);
                    try {
                        if (nativeAdListener != null) {
                            nativeAdListener.onAdClicked(ad, localExtras, serverExtras);
                        }
                    } catch (Throwable e) {
                        com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
                    }
                }

                @Override
                public void adImpression(NativeAd ad) {
                    // As with clicks, the base behaviour runs first and then the impression is
                    // forwarded with the stored extras.
                    super.adImpression(ad);
                    try {
                        if (nativeAdListener != null) {
                            nativeAdListener.adImpression(ad, localExtras, serverExtras);
                        }
                    } catch (Throwable e) {
                        com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
                    }
                }
            });


            try {
                // Must come before loadAd because it creates mRequest, which the lines below
                // configure and pass in.
                setConfigFromExtras(serverExtras);
                // A failure while reading or setting the language is ignored, and the load still
                // goes ahead.
                try {
                    final String lang = serverExtras.get(LANGUAGE_KEY);
                    if (lang != null) {
                        ad.setLanguage(lang);
                    }
                } catch (Throwable ignored) {
                }

                // Both values come from the helpers below, which fall back to light colour and
                // top-right position.
                ad.setPrivacyPolicyColor(getIconColor(serverExtras));
                ad.setPrivacyPolicyPosition(getIconPosition(serverExtras));

                // Set to static creatives whatever video settings were read from the extras.
                mRequest.setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY);

                ad.loadAd(mRequest);
            } catch (Throwable e) {
                // Errors from configuring or starting the load are logged here and do not reach
                // the outer handlers below.
                com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            }

        } catch (IllegalArgumentException e) {
            // Reached for an IllegalArgumentException thrown outside the inner try blocks, for
            // example while building the ad or setting its listener. It is reported as a
            // configuration error, with a null ad sent to the registered listener.
            com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            if (nativeAdListener != null) {
                nativeAdListener.onError(null, new AppnextError("No Ads"), localExtras, serverExtras);
            }
        } catch (Throwable e) {
            // Any other throwable from that same part is reported to MoPub as UNSPECIFIED.
            com.appnext.base.a.a("AppnextMoPubCustomEventNative$loadNativeAd", e);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            if (nativeAdListener != null) {
                nativeAdListener.onError(null, new AppnextError("No Ads"), localExtras, serverExtras);
            }
        }
    }

    /**
     * Each optional key is applied in its own try, so one bad value only skips that setting. For
     * example, "abc" for the minimum video length fails Integer.parseInt, and the remaining keys
     * are still applied.
     */
    private void setConfigFromExtras(Map<String, String> serverExtras) {
        try {
            // A new request on each call, so settings from an earlier load do not carry over.
            mRequest = new NativeAdRequest();

            if (serverExtras.containsKey(CATEGORIES_KEY)) {
                try {
                    mRequest.setCategories(serverExtras.get(CATEGORIES_KEY));
                } catch (Throwable e) {
                }
            }
            if (serverExtras.containsKey(POSTBACK_KEY)) {
                try {
                    mRequest.setPostback(serverExtras.get(POSTBACK_KEY));
                } catch (Throwable e) {
                }
            }

            if (serverExtras.containsKey(MIN_VIDEO_LEN_KEY)) {
                try {
                    mRequest.setMinVideoLength(Integer.parseInt(serverExtras.get(MIN_VIDEO_LEN_KEY)));
                } catch (Throwable e) {
                }
            }
            if (serverExtras.containsKey(MAX_VIDEO_LEN_KEY)) {
                try {
                    mRequest.setMaxVideoLength(Integer.parseInt(serverExtras.get(MAX_VIDEO_LEN_KEY)));
                } catch (Throwable e) {
                }
            }
            if (serverExtras.containsKey(VIDEO_LEN_KEY)) {
                try {
                    // VideoLength, VideoQuality and CachingPolicy take the parsed integer through
                    // fromInt; a value that throws there is skipped the same way as a parse error.
                    mRequest.setVideoLength(NativeAdRequest.VideoLength.fromInt(Integer.parseInt(serverExtras.get(VIDEO_LEN_KEY))));
                } catch (Throwable e) {
                }
            }
            if (serverExtras.containsKey(VIDEO_QUALITY_KEY)) {
                try {
                    mRequest.setVideoQuality(NativeAdRequest.VideoQuality.fromInt(Integer.parseInt(serverExtras.get(VIDEO_QUALITY_KEY))));
                } catch (Throwable e) {
                }
            }
            if (serverExtras.containsKey(CACHING_POLICY_KEY)) {
                try {
                    mRequest.setCachingPolicy(NativeAdRequest.CachingPolicy.fromInt(Integer.parseInt(serverExtras.get(CACHING_POLICY_KEY))));
                } catch (Throwable e) {
                }
            }

        } catch (Throwable e) {
            com.appnext.base.a.a("AppnextMoPubCustomEventNative$setConfigFromExtras", e);
        }

    }

    /**
     * True only for a present placement id of length above 0; a lookup that throws is logged and
     * counts as invalid.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        try {
            String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            return (placementId != null && placementId.length() > 0);
        } catch (Throwable e) {
            com.appnext.base.a.a("AppnextMoPubCustomEventNative$extrasAreValid", e);
            return false;
        }
    }

    // 0 = top left, 1 = top right (default), 2 = bottom left, 3 = bottom right
    private int getIconPosition(Map<String, String> serverExtras) {
        // Matching is exact and case-sensitive, so "top_left", an unknown value, a missing key or
        // a null map all fall through to 1. A key present with a null value throws on equals; that
        // is logged and also gives 1.
        try {
            if (serverExtras != null && serverExtras.containsKey(PRIVACY_ICON_POSITION_KEY)) {
                // Extract extras
                final String position = serverExtras.get(PRIVACY_ICON_POSITION_KEY);

                if (position.equals("TOP_LEFT")) {
                    return 0;
                } else if (position.equals("TOP_RIGHT")) {
                    return 1;
                } else if (position.equals("BOTTOM_LEFT")) {
                    return 2;
                } else if (position.equals("BOTTOM_RIGHT")) {
                    return 3;
                }
            }
        } catch (Throwable e) {
            com.appnext.base.a.a("AppnextMoPubCustomEventNative$getIconPosition", e);
        }
        return 1;
    }

    // 1 = dark, 0 = light (default)
    private int getIconColor(Map<String, String> serverExtras) {
        // Uses the same exact matching as getIconPosition, but an unrecognised value is logged as
        // "Wrong color" before the default 0 is returned.
        try {
            if (serverExtras != null && serverExtras.containsKey(PRIVACY_ICON_COLOR_KEY)) {
                // Extract extras
                final String color = serverExtras.get(PRIVACY_ICON_COLOR_KEY);

                if (color.equals("DARK")) {
                    return 1;
                } else if (color.equals("LIGHT")) {
                    return 0;
                } else {
                    com.appnext.base.a.a("AppnextMoPubCustomEventNative$getIconColor", new Throwable("Wrong color"));
                }
            }
        } catch (Throwable e) {
            com.appnext.base.a.a("AppnextMoPubCustomEventNative$getIconColor", e);
        }
        return 0;
    }

}
