// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// The full-screen ads' shared part: loadAd answers from AdsFile; showAd on a loaded ad opens it, ends
// its video (where a video callback is set) and closes it; destroy drops the callbacks.
package com.appnext.core;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Ad {
    private final String placementId;
    protected OnVideoEnded onVideoEnded;
    private OnAdLoaded onAdLoaded;
    private OnAdError onAdError;
    private OnAdOpened onAdOpened;
    private OnAdClicked onAdClicked;
    private OnAdClosed onAdClosed;
    private boolean loaded;

    protected Ad(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getTID() {
        return "300";
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onAdOpened = callback;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
        onAdClicked = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    /**
     * This stub answers synchronously from the ads file, unlike the real SDK, which loads over the
     * network and calls back later.
     */
    public void loadAd() {
        Object answer = AdsFile.load(placementId, getTID(), "No Ads");
        loaded = answer instanceof JSONArray;
        if (!loaded) {
            if (onAdError != null) onAdError.adError((String) answer);
            return;
        }
        JSONObject ad = ((JSONArray) answer).optJSONObject(0);
        if (onAdLoaded != null) onAdLoaded.adLoaded(AdsFile.string(ad, "bannerID"), AdsFile.creativeType(ad));
    }

    /**
     * Nothing is shown, and the click callback never fires in this stub; the real SDK shows a
     * full-screen ad and reports clicks.
     */
    public void showAd() {
        if (!loaded) return;
        if (onAdOpened != null) onAdOpened.adOpened();
        if (onVideoEnded != null) onVideoEnded.videoEnded();
        if (onAdClosed != null) onAdClosed.onAdClosed();
    }

    public void destroy() {
        onAdLoaded = null;
        onAdError = null;
        onAdOpened = null;
        onAdClicked = null;
        onAdClosed = null;
        onVideoEnded = null;
    }
}
