// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
package com.appnext.ads.fullscreen;

import java.io.Serializable;

public class RewardedConfig implements Serializable {
}
