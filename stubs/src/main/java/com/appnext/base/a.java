// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// The SDK's error log.
package com.appnext.base;

import android.util.Log;

import com.appnext.core.AdsFile;

public class a {
    public static void a(String where, Throwable t) {
        Log.w(AdsFile.TAG, where + ": " + t);
    }
}
