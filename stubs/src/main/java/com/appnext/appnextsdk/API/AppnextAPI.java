// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// The classic API: loadAds answers from the ads file with the first count ads or an error message
// ("No ads" where the file has none); adClicked, adImpression and finish are logged.
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.util.Log;

import com.appnext.core.AdsFile;

import org.json.JSONArray;

import java.util.ArrayList;

public class AppnextAPI {
    private final Context context;
    private final String placementId;
    private final Native nativeObject;
    private AppnextAdListener listener;
    private String creativeType;
    private String language;

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);

        void onError(String error);
    }

    public AppnextAPI(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        nativeObject = createNative(context, placementId);
    }

    /** Makes the object behind this API; a subclass may hand its own. */
    protected Native createNative(Context context, String placementId) {
        return new Native(context, placementId);
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * This stub answers synchronously from the ads file before returning, unlike the real SDK,
     * which loads over the network and calls back later.
     */
    public void loadAds(AppnextAdRequest request) {
        Log.i(AdsFile.TAG, "loadAds " + request + " creativeType=" + creativeType + " language=" + language);
        Object answer = AdsFile.load(placementId, nativeObject.getTID(), "No ads");
        if (listener == null) return;
        if (answer instanceof String) {
            listener.onError((String) answer);
            return;
        }
        JSONArray ads = (JSONArray) answer;
        ArrayList<AppnextAd> loaded = new ArrayList<>();
        for (int i = 0; i < ads.length() && i < request.getCount(); i++) {
            loaded.add(new AppnextAd(ads.optJSONObject(i)));
        }
        listener.onAdsLoaded(loaded);
    }

    /**
     * This stub only logs the click; the real SDK also handles it by opening the ad's target.
     */
    public void adClicked(AppnextAd ad) {
        Log.i(AdsFile.TAG, "adClicked " + ad.getBannerID() + " from " + context.getClass().getSimpleName());
    }

    public void adImpression(AppnextAd ad) {
        Log.i(AdsFile.TAG, "adImpression " + ad.getBannerID());
    }

    public void finish() {
        Log.i(AdsFile.TAG, "finish " + placementId);
    }
}
