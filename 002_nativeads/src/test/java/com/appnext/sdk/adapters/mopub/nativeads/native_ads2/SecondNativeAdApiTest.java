/*
 * Drives the NativeAd-API custom event from the 002 module through a MoPubHost while an app
 * listener is registered on the event class. The test checks two things: that MoPub gets the ad or
 * error code, and that the app callback hears each load or error with the request's server extras.
 * The listener is registered statically, so `close` clears it after each test to keep it out of
 * other tests in the same process.
 */
package com.appnext.sdk.adapters.mopub.nativeads.native_ads2;

import static com.appnext.sdk.adapters.mopub.nativeads.MoPubHost.extras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.sdk.adapters.mopub.nativeads.MoPubHost;
import com.mopub.nativeads.NativeErrorCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 002's NativeAd-API custom event, ahead of 003's on the class path, with the app's registered callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SecondNativeAdApiTest {
    private final MoPubHost host = new MoPubHost();

    public SecondNativeAdApiTest() throws Exception {
    }

    @After
    public void close() {
        // Unregisters before stopping the server; the registration is static and would otherwise
        // keep this test's `heard` list alive for later tests.
        AppnextMoPubCustomEventNative.registerNativeAdListener(null);
        host.close();
    }

    private Object load(String placement) throws InterruptedException {
        new AppnextMoPubCustomEventNative().loadNativeAd(RuntimeEnvironment.getApplication(), host,
                new HashMap<>(), extras("AppnextPlacementId", placement));
        return host.await();
    }

    @Test
    public void loadDeliversToMoPubAndCallbacksWithItsOwnBookkeepingAndMapsErrors() throws Exception {
        List<String> heard = new ArrayList<>();
        // Only load and error events are recorded here; clicks and impressions are left empty
        // because this test never prepares a view.
        AppnextMoPubCustomEventNative.registerNativeAdListener(new AppnextMopubCallbacks() {
            public void onAdLoaded(NativeAd ad, Map<String, Object> local, Map<String, String> server) {
                // Records the banner id and the placement read back from the server extras, which
                // shows that the callback gets this request's extras.
                heard.add("loaded " + ad.getBannerID() + " " + server.get("AppnextPlacementId"));
            }

            public void onError(NativeAd ad, AppnextError error, Map<String, Object> local, Map<String, String> server) {
                heard.add("error " + error.getErrorMessage());
            }

            public void onAdClicked(NativeAd ad, Map<String, Object> local, Map<String, String> server) {
            }

            public void adImpression(NativeAd ad, Map<String, Object> local, Map<String, String> server) {
            }
        });
        assertEquals("Title", ((AppnextMoPubCustomNativeAd) load("images")).getTitle());
        assertEquals(Set.of("/wide.png", "/icon.png"), Set.copyOf(host.served));
        // The 002 module's bookkeeping line for banner b1 on placement images.
        assertTrue(MoPubHost.logs().contains("core.j.n b1 images"));
        assertEquals(NativeErrorCode.CONNECTION_ERROR, load("connection"));
        // Both loads reach the app listener in order, the failing one with the SDK's error message
        // text.
        assertEquals(List.of("loaded b1 images", "error Connection Error"), heard);
    }
}
