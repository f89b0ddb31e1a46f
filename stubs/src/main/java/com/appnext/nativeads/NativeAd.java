// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// A native ad: loadAd answers from the ads file with the first ad or an error; a click on a registered
// view and i() (the impression) reach the listener; destroy drops the listener and the views.
package com.appnext.nativeads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.appnext.core.AdsFile;
import com.appnext.core.AppnextError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    private final String placementId;
    private final NativeAdObject adObject;
    private final List<View> clickableViews = new ArrayList<>();
    private NativeAdListener listener;
    private JSONObject ad = new JSONObject();
    private String language;
    private int privacyPolicyColor;
    private int privacyPolicyPosition;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
        adObject = createAd(context, placementId);
    }

    /** Makes the object behind this ad; a subclass may hand its own. */
    protected NativeAdObject createAd(Context context, String placementId) {
        return new NativeAdObject(context, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPrivacyPolicyColor(int color) {
        privacyPolicyColor = color;
    }

    public void setPrivacyPolicyPosition(int position) {
        privacyPolicyPosition = position;
    }

    /**
     * This stub's body is empty, so the view is ignored; the real SDK binds the ad to it.
     */
    public void setNativeAdView(NativeAdView view) {
    }

    /**
     * This stub answers synchronously from the ads file; the real SDK loads over the network and
     * calls back asynchronously.
     */
    public void loadAd(NativeAdRequest request) {
        Log.i(AdsFile.TAG, "loadAd " + request + " language=" + language + " privacyPolicyColor="
                + privacyPolicyColor + " privacyPolicyPosition=" + privacyPolicyPosition);
        Object answer = AdsFile.load(placementId, adObject.getTID(), "No Ads");
        if (answer instanceof String) {
            if (listener != null) listener.onError(this, new AppnextError((String) answer));
            return;
        }
        ad = ((JSONArray) answer).optJSONObject(0);
        if (listener != null) listener.onAdLoaded(this, AdsFile.creativeType(ad));
    }

    /**
     * In this stub a click only reaches the listener; the real SDK also opens the ad's target.
     */
    public void registerClickableViews(View view) {
        clickableViews.add(view);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(this);
        });
    }

    /** Records the impression. */
    public void i() {
        if (listener != null) listener.adImpression(this);
    }

    public void destroy() {
        listener = null;
        for (View view : clickableViews) {
            view.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    public String getBannerID() {
        return AdsFile.string(ad, "bannerID");
    }

    public String getAdTitle() {
        return AdsFile.string(ad, "adTitle");
    }

    public String getAdDescription() {
        return AdsFile.string(ad, "adDescription");
    }

    public String getStoreRating() {
        return AdsFile.string(ad, "storeRating");
    }

    public String getIconURL() {
        return AdsFile.string(ad, "iconURL");
    }

    public String getWideImageURL() {
        return AdsFile.string(ad, "wideImageURL");
    }

    public String getCTAText() {
        return AdsFile.string(ad, "CTAText");
    }

    public String getPPU() {
        return AdsFile.string(ad, "PPU");
    }

    public boolean isGPRD() {
        return ad.optBoolean("GPRD");
    }
}
