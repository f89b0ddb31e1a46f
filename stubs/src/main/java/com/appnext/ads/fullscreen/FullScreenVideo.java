// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnVideoEnded;

public class FullScreenVideo extends Ad {
    public FullScreenVideo(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * The config is ignored here; the real SDK applies it.
     */
    public FullScreenVideo(Context context, String placementId, FullscreenConfig config) {
        super(context, placementId);
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
        onVideoEnded = callback;
    }
}
