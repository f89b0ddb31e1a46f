// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// The object behind a NativeAd; its TID goes with each load.
package com.appnext.nativeads;

import android.content.Context;

public class NativeAdObject {
    public NativeAdObject(Context context, String placementId) {
    }

    public String getTID() {
        return "302";
    }
}
