/*
 * Subclasses AppnextAPI only to replace the Native object it builds with an AppnextMoPubNative
 * made from the same context and placement id.
 */
package com.appnext.sdk.adapters.mopub.nativeads;

import android.content.Context;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.Native;

/**
 * AppnextAPI whose requests go through AppnextMoPubNative, so they carry this adapter's TID.
 */
class AppnextMoPubAPI extends AppnextAPI {

    AppnextMoPubAPI(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Called with the constructor's context and placement id, so every request this API sends goes
     * through the subclass.
     */
    @Override
    protected Native createNative(Context context, String placementId) {
        return new AppnextMoPubNative(context, placementId);
    }
}
