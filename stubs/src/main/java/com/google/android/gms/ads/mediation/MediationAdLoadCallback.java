// Stand-in for the AdMob SDK (Google Mobile Ads): only the members that the adapters and the example call.
package com.google.android.gms.ads.mediation;

public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);
}
