// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// A bookkeeping call: it logs what it gets.
package com.appnext.core.adswatched;

import android.content.Context;
import android.util.Log;

import com.appnext.core.AdsFile;

public class a {
    private static a instance;

    public static synchronized a l(Context context) {
        if (instance == null) instance = new a();
        return instance;
    }

    public void j(String bannerId, String value) {
        Log.i(AdsFile.TAG, "adswatched.a.j " + bannerId + " " + value);
    }
}
