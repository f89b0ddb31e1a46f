// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
package com.appnext.ads.interstitial;

import java.io.Serializable;

public class InterstitialConfig implements Serializable {
}
