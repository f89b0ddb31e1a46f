// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;

public class Interstitial extends Ad {
    public Interstitial(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * The config is ignored here, unlike the real SDK.
     */
    public Interstitial(Context context, String placementId, InterstitialConfig config) {
        super(context, placementId);
    }
}
