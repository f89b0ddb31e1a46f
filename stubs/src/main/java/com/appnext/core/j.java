// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// A bookkeeping call: it logs what it gets.
package com.appnext.core;

import android.util.Log;

public class j {
    private static final j INSTANCE = new j();

    public static j bj() {
        return INSTANCE;
    }

    public void n(String bannerId, String placementId) {
        Log.i(AdsFile.TAG, "core.j.n " + bannerId + " " + placementId);
    }
}
