// Stand-in for the AdMob SDK (Google Mobile Ads): only the members that the adapters and the example call.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_MEDIATION_NO_FILL = 9;
}
