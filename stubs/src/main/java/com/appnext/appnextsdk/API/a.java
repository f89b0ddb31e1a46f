// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// A bookkeeping call: it logs what it gets.
package com.appnext.appnextsdk.API;

import android.util.Log;

import com.appnext.core.AdsFile;

public class a {
    private static final a INSTANCE = new a();

    public static a F() {
        return INSTANCE;
    }

    public static a L() {
        return INSTANCE;
    }

    public void g(String bannerId) {
        Log.i(AdsFile.TAG, "API.a.g " + bannerId);
    }

    public void h(String bannerId) {
        Log.i(AdsFile.TAG, "API.a.h " + bannerId);
    }
}
