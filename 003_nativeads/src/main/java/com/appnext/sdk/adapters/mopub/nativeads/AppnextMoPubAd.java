/*
 * Wraps an AppnextAd by passing it to the superclass constructor and overrides `getZoneID` to
 * return the superclass value unchanged.
 */
package com.appnext.sdk.adapters.mopub.nativeads;

import com.appnext.appnextsdk.API.AppnextAd;

/**
 * A view of an AppnextAd that gives this adapter its zone id.
 */
class AppnextMoPubAd extends AppnextAd {

    AppnextMoPubAd(AppnextAd ad) {
        super(ad);
    }

    @Override
    public String getZoneID() {
        return super.getZoneID();
    }
}
