/*
 * Appnext native ad object whose getTID returns a fixed TID for this adapter;
 * AppnextMopubNativeAd.createAd creates it.
 */
package com.appnext.sdk.adapters.mopub.nativeads.native_ads2;

import android.content.Context;

import com.appnext.nativeads.NativeAdObject;

public class AppnextMoPubNative extends NativeAdObject {


    private static final String TID = "311";

    AppnextMoPubNative(Context context, String placementId) {
        super(context, placementId);
    }

    public String getTID() {
        return TID;
    }

}
