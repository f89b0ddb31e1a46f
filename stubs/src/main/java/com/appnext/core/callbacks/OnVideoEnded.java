// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
package com.appnext.core.callbacks;

public interface OnVideoEnded {
    void videoEnded();
}
