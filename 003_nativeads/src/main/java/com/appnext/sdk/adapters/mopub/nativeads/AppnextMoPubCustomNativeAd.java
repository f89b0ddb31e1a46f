/*
 * Wraps one Appnext ad as a MoPub static native ad. The constructor copies the title, description,
 * rating, images, privacy link and call to action into the ad. prepare and clear attach and detach
 * a view for impression and click handling. handleClick and recordImpression each finish any
 * earlier API object and create a fresh one for their report, and destroy finishes it. The api
 * field is shared by these methods and holds at most one object at a time.
 */
package com.appnext.sdk.adapters.mopub.nativeads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.annotation.NonNull;

import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.base.a;
import com.mopub.nativeads.ImpressionTracker;
import com.mopub.nativeads.NativeClickHandler;
import com.mopub.nativeads.StaticNativeAd;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

class AppnextMoPubCustomNativeAd extends StaticNativeAd {
    private final NativeClickHandler mNativeClickHandler;
    private final ImpressionTracker mImpressionTracker;
    private AppnextMoPubAPI api;
    private final String placementID;
    private final AppnextAd ad;
    /**
     * When true, MoPub's ImpressionTracker decides when recordImpression runs. When false, an
     * impression is recorded as soon as a view is prepared.
     */
    private final boolean trackImpression;

    @SuppressLint("LongLogTag")
    AppnextMoPubCustomNativeAd(@NonNull final ImpressionTracker impressionTracker,
                               @NonNull final NativeClickHandler nativeClickHandler,
                               @NonNull final AppnextAd ad, @NonNull final String placementID, final boolean tracking) {
        mImpressionTracker = impressionTracker;
        mNativeClickHandler = nativeClickHandler;
        this.ad = ad;
        this.placementID = placementID;
        trackImpression = tracking;

        setTitle(ad.getAdTitle());
        setText(ad.getAdDescription());

        // The rating is a dot-decimal string, parsed the same in every device locale. A null or
        // unparsable rating leaves the star rating unset instead of failing construction.
        try {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            double storeRating = numberFormat.parse(ad.getStoreRating()).doubleValue();
            setStarRating(storeRating);
        } catch (Throwable t) {
            a.a("AppnextMoPubCustomNativeAd$AppnextMoPubCustomNativeAd", t);
        }

        setIconImageUrl(ad.getImageURL());
        setMainImageUrl(ad.getWideImageURL());

        AppnextMoPubAd mpad = new AppnextMoPubAd(ad);
        // The query value is the wrapper's zone id with one random digit from 0 to 9 on each side.
        // For example, draws 3 and 7 around zone id Z give z=3Z7.
        setPrivacyInformationIconClickThroughUrl(
                new StringBuilder().append("https://www.adprovider.example/privacy_policy/index.html?z=").
                        append(new Random().nextInt(10))
                        .append(mpad.getZoneID())
                        .append(new Random().nextInt(10)).toString());

        // "Install" is used when the button text is null or empty.
        String callToAction = "Install";

        if (ad.getButtonText() != null && ad.getButtonText().length() > 0) {
            callToAction = ad.getButtonText();
        }
        setCallToAction(callToAction);
    }

    @Override
    public void prepare(@NonNull final View view) {
        if (trackImpression) {
            mImpressionTracker.addView(view, this);
        } else {
            // The isImpressionRecorded check stops repeated prepare calls on the same ad from
            // notifying more than once.
            if (!isImpressionRecorded()) {
                setImpressionRecorded();
                notifyAdImpressed();
            }
        }
        // The click listener is attached in both impression modes.
        mNativeClickHandler.setOnClickListener(view, this);
    }

    @Override
    public void clear(@NonNull final View view) {
        // The view is removed from the tracker only in tracked mode, matching where prepare added
        // it.
        if (trackImpression) {
            mImpressionTracker.removeView(view);
        }
        mNativeClickHandler.clearOnClickListener(view);
    }

    @Override
    public void destroy() {
        // Dropping the reference after finish makes a second destroy call do nothing.
        if (api != null) {
            api.finish();
            api = null;
        }
    }


    @Override
    public void handleClick(@NonNull final View view) {
        // The previous API object is finished before it is replaced, so at most one is held.
        if (api != null) {
            api.finish();
            api = null;
        }

        // MoPub is notified of the click before the click is reported to Appnext.
        notifyAdClicked();

        // The Activity behind the view is preferred. If none is found, the view's own context is
        // used.
        Activity activity = getActivity(view);
        Context context;
        if (activity == null) {
            context = view.getContext();
        } else {
            context = activity;
        }

        api = new AppnextMoPubAPI(context, placementID);
        api.adClicked(ad);
    }

    @Override
    public void recordImpression(@NonNull final View view) {
        try {
            // This runs only in tracked mode; in untracked mode prepare has already notified. Any
            // failure here is dropped without logging.
            if (trackImpression) {
                if (api != null) {
                    api.finish();
                    api = null;
                }

                api = new AppnextMoPubAPI(view.getContext(), placementID);
                api.adImpression(ad);
                setImpressionRecorded();
                notifyAdImpressed();
            }
        } catch (Throwable t) {
        }
    }

    private Activity getActivity(@NonNull final View view) {
        try {
            Context context = view.getContext();
            // Unwraps ContextWrapper layers until it reaches an Activity. If the chain ends at a
            // non-wrapper, for example below an application context, it returns null.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        } catch (Throwable t) {
            a.a("AppnextMoPubCustomNativeAd$getActivity", t);
            return null;
        }
    }
}
