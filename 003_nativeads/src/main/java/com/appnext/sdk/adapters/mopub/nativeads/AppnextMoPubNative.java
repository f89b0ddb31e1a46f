/*
 * Subclasses Native with a context and placement id, and reports the fixed TID value "311" from
 * getTID.
 */
package com.appnext.sdk.adapters.mopub.nativeads;

import android.content.Context;

import com.appnext.appnextsdk.API.Native;

class AppnextMoPubNative extends Native {

    private static final String TID = "311";

    AppnextMoPubNative(Context context, String placementId){
        super(context, placementId);
    }

    public String getTID(){
        return TID;
    }
}
