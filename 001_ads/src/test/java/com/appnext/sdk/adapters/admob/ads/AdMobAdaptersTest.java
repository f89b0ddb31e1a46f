/*
 * Runs the AdMob-side adapters the way AdMob calls them and checks, in order, every callback they
 * fire. A JDK proxy stands in for each AdMob listener interface and appends the method name, plus
 * an AdError's code, message and domain, to the shared `calls` list. Each test asserts on that
 * list. `loadShowDestroy` runs the load, show and destroy cycle for the two interstitial-style
 * events. `loadRewarded` feeds the rewarded adapter through `MediationAdLoadCallback`, whose
 * `onSuccess` returns a second recorder so that later ad events land in the same list.
 */
package com.appnext.sdk.adapters.admob.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.appnext.ads.fullscreen.FullscreenConfig;
import com.appnext.core.callbacks.OnAdError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Drives the adapters as AdMob does, against the stand-in SDK answering from src/test/resources/ads.json. */
@RunWith(RobolectricTestRunner.class)
public class AdMobAdaptersTest {
    /**
     * Shared by every recorder made in a test, so the order of entries is the order of callbacks
     * across all listeners; tests clear it before checking a new phase.
     */
    private final List<String> calls = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so each adapter call reads its ads from the resources file named by
     * the `appnext.ads` system property.
     */
    @Before
    public void adsFile() {
        System.setProperty("appnext.ads", "src/test/resources/ads.json");
    }

    /** A listener of the given type that records each call, with an AdError's code, message and domain. */
    private <T> T recorder(Class<T> type, Object returned) {
        // Every method of the proxied interface, including ones whose events the tests never
        // expect, ends up as one entry; only the first argument is inspected, and only when it is
        // an AdError.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String call = method.getName();
            // `args` is null for methods with no parameters, so this check keeps calls like
            // onAdLoaded from failing.
            if (args != null && args[0] instanceof AdError) {
                AdError error = (AdError) args[0];
                call += " " + error.getCode() + " " + error.getMessage() + " " + error.getDomain();
            }
            calls.add(call);
            // The same object is returned for every method. For `MediationAdLoadCallback` that
            // value becomes what `onSuccess` returns, which is how rewarded ad events reach
            // `calls`.
            return returned;
        }));
    }

    /**
     * The listener is a fresh recorder on each request, but it writes to the same `calls` list;
     * the empty anonymous MediationAdRequest carries no targeting.
     */
    private void request(CustomEventInterstitial event, String placement, Bundle extras) {
        event.requestInterstitialAd(context, recorder(CustomEventInterstitialListener.class, null), placement,
                new MediationAdRequest() {
                }, extras);
    }

    /**
     * Expects exactly one opened and one closed event. The second `showInterstitial` after
     * `onDestroy` must add nothing. A later request on the same event object with an unknown
     * placement must then fail with code 9 and message "No Ads".
     */
    private void loadShowDestroy(CustomEventInterstitial event, String placement, Bundle extras) {
        request(event, placement, extras);
        event.showInterstitial();
        event.onDestroy();
        event.showInterstitial();
        assertEquals(List.of("onAdLoaded", "onAdOpened", "onAdClosed"), calls);
        // Cleared so the no-fill assertion sees only the second request's callback.
        calls.clear();
        request(event, "missing", extras);
        assertEquals(List.of("onAdFailedToLoad 9 No Ads com.appnext"), calls);
    }

    @Test
    public void interstitialLoadsShowsAndFailsWithNoFill() {
        loadShowDestroy(new AppnextAdMobCustomEventInterstitial(), "interstitial", null);
    }

    @Test
    public void fullScreenVideoLoadsShowsWithConfigAndFailsWithNoFill() {
        Bundle extras = new Bundle();
        // Passes a default FullscreenConfig under the adapter's own extras key, which exercises
        // the config branch of the full-screen video event.
        extras.putSerializable(AppNextAdMobCustomEvent.AppNextConfigurationExtraKey, new FullscreenConfig());
        loadShowDestroy(new AppnextAdMobCustomEventFullScreenVideo(), "video", extras);
    }

    /**
     * The raw cast on the load call is needed because the recorder is created from the raw
     * `MediationAdLoadCallback` class and cannot carry its type parameters.
     */
    @SuppressWarnings("unchecked")
    private AppnextAdMobRewardedVideoAdapter loadRewarded(String placement) {
        AppnextAdMobRewardedVideoAdapter adapter = new AppnextAdMobRewardedVideoAdapter();
        Bundle parameters = new Bundle();
        // The placement id travels in the server parameters under the key "parameter".
        parameters.putString("parameter", placement);
        MediationAdLoadCallback<?, ?> callback = recorder(MediationAdLoadCallback.class,
                recorder(MediationRewardedAdCallback.class, null));
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(context, parameters),
                (MediationAdLoadCallback) callback);
        return adapter;
    }

    @Test
    public void rewardedVideoInitializesLoadsOnceAndShows() {
        // Expected order: onSuccess from this load, onInitializationSucceeded from initialize,
        // then the ad's events from `showAd`. The second `loadRewardedAd`, with no placement and a
        // recorder that returns null, must add nothing, so only the first load counts.
        AppnextAdMobRewardedVideoAdapter adapter = loadRewarded("video");
        adapter.initialize(context, recorder(InitializationCompleteCallback.class, null), Collections.emptyList());
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(context, new Bundle()),
                recorder(MediationAdLoadCallback.class, null));
        adapter.showAd(context);
        assertEquals(List.of("onSuccess", "onInitializationSucceeded", "onAdOpened", "onVideoStart",
                "reportAdImpression", "onVideoComplete", "onUserEarnedReward", "onAdClosed"), calls);
    }

    @Test
    public void rewardedVideoLoadErrorFailsTheLoad() {
        loadRewarded("broken");
        // A load error with message "Connection Error" surfaces as `onFailure` with code 0, and no
        // onSuccess is recorded.
        assertEquals(List.of("onFailure 0 Connection Error com.appnext"), calls);
    }

    @Test
    public void versionsComeFromTheManifestVersionNameWithMissingPartsAsZero() {
        AppnextAdMobRewardedVideoAdapter adapter = new AppnextAdMobRewardedVideoAdapter();
        // The first pass checks the manifest's version name: 2.6.503 for the adapter and 2.6.5 for
        // the SDK. The pass then sets the name to "3", so the second pass expects 3.0.0 for both.
        // This shows that absent parts become 0 and that both values are read again on every call.
        for (List<Integer> expected : List.of(List.of(2, 6, 503, 2, 6, 5), List.of(3, 0, 0, 3, 0, 0))) {
            VersionInfo version = adapter.getVersionInfo();
            VersionInfo sdk = adapter.getSDKVersionInfo();
            assertEquals(expected, List.of(version.getMajorVersion(), version.getMinorVersion(),
                    version.getMicroVersion(), sdk.getMajorVersion(), sdk.getMinorVersion(), sdk.getMicroVersion()));
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "3";
        }
    }

    @Test
    public void errorStringsMapToAdMobErrorsInBothAdapters() {
        AppnextAdMobCustomEventInterstitial interstitial = new AppnextAdMobCustomEventInterstitial();
        AppnextAdMobRewardedVideoAdapter rewarded = loadRewarded("video");
        // One mapper is the interstitial's inner class bound to a recorder listener; the other is
        // the rewarded adapter's, which reports through the callback from `loadRewarded`.
        OnAdError[] mappers = {
                interstitial.new AppNextOnAdFailedToLoad(recorder(CustomEventInterstitialListener.class, null)),
                rewarded.new AppNextOnAdFailedToLoad()};
        for (OnAdError mapper : mappers) {
            calls.clear();
            // The last entry, "no ads", differs only in case from "No Ads" and is expected to fall
            // through to code 0 with message "Internal error", so matching is exact. Unknown
            // strings keep their own message with code 0.
            for (String error : List.of("Internal error", "No Ads", "Connection Error",
                    "No market installed on the device", "Timeout", "no ads")) {
                mapper.adError(error);
            }
            List<String> codes = new ArrayList<>();
            for (String call : calls) {
                // Strips the leading method name, because the two mappers report through different
                // listener methods but must agree on code, message and domain.
                codes.add(call.substring(call.indexOf(' ') + 1));
            }
            assertEquals(List.of("0 Internal error com.appnext", "9 No Ads com.appnext",
                    "0 Connection Error com.appnext", "0 No market installed on the device com.appnext",
                    "0 Timeout com.appnext", "0 Internal error com.appnext"), codes);
        }
    }
}
