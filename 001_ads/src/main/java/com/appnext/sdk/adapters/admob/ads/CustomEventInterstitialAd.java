/*
 * Wraps the Appnext interstitial ad so that every instance reports the same fixed TID as the two
 * video ad classes.
 */
package com.appnext.sdk.adapters.admob.ads;

import android.content.Context;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;

class CustomEventInterstitialAd extends Interstitial {
    protected static final String TID = "321";

    public CustomEventInterstitialAd(Context context, String placementID) {
        super(context, placementID);
    }

    public CustomEventInterstitialAd(Context context, String placementID, InterstitialConfig config) {
        super(context, placementID, config);
    }

    @Override
    public String getTID() {
        // Ignores the placement ID and config, so every instance returns this constant.
        return TID;
    }
}
