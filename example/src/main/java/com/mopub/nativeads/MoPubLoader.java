/*
 * Keeps no state: each call to load builds a new AdResponse and a new CustomEventNativeAdapter, so
 * separate loads share nothing, and the outcome goes to the listener passed in.
 */
package com.mopub.nativeads;

import android.content.Context;

import com.mopub.network.AdResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The example's way into MoPub's own, package-private loader: it hands a custom event's class name and
 * server extras to CustomEventNativeAdapter as an AdResponse, as MoPub does when its ad server answers.
 */
public final class MoPubLoader {
    private MoPubLoader() {
    }

    public static void load(Context context, String className, Map<String, String> serverExtras,
                            CustomEventNative.CustomEventNativeListener listener) {
        // Only the class name and server extras are set; every other field of the response keeps
        // the builder's default.
        AdResponse response = new AdResponse.Builder()
                .setBaseAdClassName(className)
                .setServerExtras(serverExtras)
                .build();
        // The adapter gets an empty map of local extras, so the custom event sees only what came
        // in serverExtras.
        new CustomEventNativeAdapter(listener).loadNativeAd(context, new HashMap<String, Object>(), response);
    }
}
