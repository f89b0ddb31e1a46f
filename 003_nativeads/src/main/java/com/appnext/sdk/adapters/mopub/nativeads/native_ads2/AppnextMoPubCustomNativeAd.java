/*
 * Turns a loaded Appnext NativeAd into MoPub's static native ad. The constructor copies the title,
 * text, rating, image URLs, privacy icon and call to action into the MoPub fields once. prepare
 * later attaches an Appnext view and registers the view MoPub rendered for clicks. destroy
 * releases the Appnext ad and drops the reference, after which prepare only logs the exception it
 * hits.
 */
package com.appnext.sdk.adapters.mopub.nativeads.native_ads2;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import com.appnext.base.a;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdView;
import com.mopub.nativeads.StaticNativeAd;

import java.text.NumberFormat;
import java.util.Locale;

class AppnextMoPubCustomNativeAd extends StaticNativeAd {
    private NativeAd ad;
    private String placementID;

    @SuppressLint("LongLogTag")
    AppnextMoPubCustomNativeAd(NativeAd ad, String placementID) {
        // Fields are set in order under one try, so an exception stops the remaining fields but
        // the object is still built.
        try {
            this.ad = ad;
            this.placementID = placementID;
            setTitle(ad.getAdTitle());
            setText(ad.getAdDescription());
            try {
                // The rating is a dot-decimal string, parsed the same in every device locale. A
                // parse failure leaves the rating unset while the other fields are still filled.
                setStarRating(NumberFormat.getInstance(Locale.US).parse(ad.getStoreRating()).doubleValue());
            } catch (Throwable e) {
                a.a("AppnextMoPubCustomNativeAd$AppnextMoPubCustomNativeAd", e);
            }
            setIconImageUrl(ad.getIconURL());

            setMainImageUrl(ad.getWideImageURL());
            // The privacy icon image is set only when isGPRD() is true, while the click-through
            // URL is set either way.
            if (ad.isGPRD()) {
                setPrivacyInformationIconImageUrl("https://cdn.appnext.com/tools/sdk/adchoices/adchoices_big.png");
            }
            setPrivacyInformationIconClickThroughUrl(ad.getPPU());
            // Falls back to "Install" when the ad gives null or empty CTA text.
            String callToAction = "Install";
            if (ad.getCTAText() != null && ad.getCTAText().length() > 0) {
                callToAction = ad.getCTAText();
            }
            setCallToAction(callToAction);
        } catch (Throwable e) {
            a.a("AppnextMoPubCustomNativeAd$AppnextMoPubCustomNativeAd", e);
        }

    }

    @Override
    public void prepare(@NonNull View view) {
        try {
            // Each prepare attaches a new NativeAdView, before ad.i() and before the MoPub view is
            // registered for clicks.
            NativeAdView nativeAdView = new NativeAdView(view.getContext());
            ad.setNativeAdView(nativeAdView);
            ad.i();
            ad.registerClickableViews(view);
        } catch (Throwable e) {
            a.a("AppnextMoPubCustomNativeAd$prepare", e);
        }
    }

    @Override
    public void clear(@NonNull View view) {

    }

    @Override
    public void destroy() {
        try {
            // The null check and reset make a second destroy call do nothing.
            if (ad != null) {
                ad.destroy();
                ad = null;
            }
        } catch (Throwable ignored) {
        }
    }
}
