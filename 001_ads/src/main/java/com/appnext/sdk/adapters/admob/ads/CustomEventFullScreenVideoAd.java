/*
 * Wraps the Appnext full-screen video ad so that it reports a fixed TID. All loading and display
 * behaviour is left to the parent class.
 */
package com.appnext.sdk.adapters.admob.ads;

import android.content.Context;

import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.fullscreen.FullscreenConfig;

class CustomEventFullScreenVideoAd extends FullScreenVideo {
    protected static final String TID = "321";

    public CustomEventFullScreenVideoAd(Context context, String placementID) {
        super(context, placementID);
    }

    /**
     * This overload passes a FullscreenConfig through to the parent as given.
     */
    public CustomEventFullScreenVideoAd(Context context, String placementID, FullscreenConfig config) {
        super(context, placementID, config);
    }

    @Override
    public String getTID() {
        return TID;
    }
}
