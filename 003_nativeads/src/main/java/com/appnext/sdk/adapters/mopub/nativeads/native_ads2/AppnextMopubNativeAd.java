/*
 * NativeAd subclass whose only change is the createAd factory, which returns an AppnextMoPubNative
 * so ads loaded through this adapter carry its TID.
 */
package com.appnext.sdk.adapters.mopub.nativeads.native_ads2;

import android.content.Context;

import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdObject;

public class AppnextMopubNativeAd extends NativeAd {

    public AppnextMopubNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    protected NativeAdObject createAd(Context context, String placementId) {
        return new AppnextMoPubNative(context, placementId);
    }
}
