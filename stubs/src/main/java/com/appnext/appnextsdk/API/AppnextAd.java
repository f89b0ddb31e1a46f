// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// One ad of a classic load, read from its object in the ads file.
package com.appnext.appnextsdk.API;

import com.appnext.core.AdsFile;

import org.json.JSONObject;

public class AppnextAd {
    private final JSONObject ad;

    AppnextAd(JSONObject ad) {
        this.ad = ad;
    }

    protected AppnextAd(AppnextAd other) {
        this(other.ad);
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

    public String getImageURL() {
        return AdsFile.string(ad, "imageURL");
    }

    public String getWideImageURL() {
        return AdsFile.string(ad, "wideImageURL");
    }

    public String getButtonText() {
        return AdsFile.string(ad, "buttonText");
    }

    protected String getZoneID() {
        return AdsFile.string(ad, "zoneID");
    }
}
