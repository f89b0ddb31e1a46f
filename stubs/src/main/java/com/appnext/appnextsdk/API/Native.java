// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// The object behind a classic AppnextAPI; its TID goes with each load.
package com.appnext.appnextsdk.API;

import android.content.Context;

public class Native {
    public Native(Context context, String placementId) {
    }

    public String getTID() {
        return "301";
    }
}
