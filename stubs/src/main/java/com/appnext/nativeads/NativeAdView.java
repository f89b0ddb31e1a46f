// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// The view that a native ad is shown in.
package com.appnext.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }
}
