// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
package com.appnext.ads.fullscreen;

import android.content.Context;

public class RewardedVideo extends FullScreenVideo {
    public RewardedVideo(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * The config is ignored here, unlike the real SDK.
     */
    public RewardedVideo(Context context, String placementId, RewardedConfig config) {
        super(context, placementId);
    }
}
