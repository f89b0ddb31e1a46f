// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
package com.appnext.base.b;

import android.app.ActivityThread;
import android.content.Context;

public class a {
    /** The application context; AdMob asks for versions before any ad exists, so it does not come from an ad. */
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }
}
