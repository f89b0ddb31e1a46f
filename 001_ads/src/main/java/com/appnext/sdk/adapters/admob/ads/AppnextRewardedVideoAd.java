/*
 * Wraps the Appnext rewarded video ad so that it reports a fixed TID. Both constructors pass their
 * arguments straight to the parent, with or without a RewardedConfig.
 */
package com.appnext.sdk.adapters.admob.ads;

import android.content.Context;

import com.appnext.ads.fullscreen.RewardedConfig;
import com.appnext.ads.fullscreen.RewardedVideo;

class AppnextRewardedVideoAd extends RewardedVideo {
    protected static final String TID = "321";

    public AppnextRewardedVideoAd(Context context, String placementID) {
        super(context, placementID);
    }

    public AppnextRewardedVideoAd(Context context, String placementID, RewardedConfig config) {
        super(context, placementID, config);
    }

    @Override
    public String getTID() {
        // Returns the same constant as the other two ad classes here, whatever placement ID was
        // given.
        return TID;
    }
}
