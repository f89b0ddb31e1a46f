// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// A bookkeeping call: it logs what it gets.
package com.appnext.appnextsdk.API;

import android.util.Log;

import com.appnext.core.AdsFile;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 L() {
        return INSTANCE;
    }

    public void h(String bannerId) {
        Log.i(AdsFile.TAG, "API.a_2.h " + bannerId);
    }
}
