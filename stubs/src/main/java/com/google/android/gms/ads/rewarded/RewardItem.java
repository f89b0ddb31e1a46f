// Stand-in for the AdMob SDK (Google Mobile Ads): only the members that the adapters and the example call.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    /** The default reward, for a network that names none of its own. */
    RewardItem DEFAULT_REWARD = new RewardItem() {
    };
}
