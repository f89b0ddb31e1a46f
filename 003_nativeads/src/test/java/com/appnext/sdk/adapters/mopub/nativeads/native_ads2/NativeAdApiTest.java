/*
 * Drives the NativeAd-API custom event through MoPubHost with an app listener registered before
 * each test and removed after it. The listener records each event as one line: the event name, the
 * ad's banner id or null, the app's local extra and the request's placement. The tests check four
 * things. They check the logged "loadAd" request built from the extras, including parsing each one
 * and skipping those that fail. They check error mapping to both MoPub and the app. They check the
 * ad's fields and the impression and click that a prepared view reports until `destroy`.
 */
package com.appnext.sdk.adapters.mopub.nativeads.native_ads2;

import static com.appnext.sdk.adapters.mopub.nativeads.MoPubHost.extras;
import static com.appnext.sdk.adapters.mopub.nativeads.MoPubHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.sdk.adapters.mopub.nativeads.MoPubHost;
import com.mopub.nativeads.NativeErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The NativeAd-API custom event, its native ad and the app's registered callbacks, driven as MoPub drives them. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdApiTest {
    private final MoPubHost host = new MoPubHost();
    private final List<String> heard = new ArrayList<>();
    /**
     * An immutable local-extras map, passed on every load; the callbacks read back its "app" value
     * to prove they got this request's local extras.
     */
    private final Map<String, Object> localExtras = Map.of("app", "local");

    public NativeAdApiTest() throws Exception {
    }

    @Before
    public void register() {
        // Registered statically before each test, so every load in the class reports to this
        // test's `heard` list.
        AppnextMoPubCustomEventNative.registerNativeAdListener(new AppnextMopubCallbacks() {
            private void hear(String event, NativeAd ad, Map<String, Object> local, Map<String, String> server) {
                // Errors raised before any ad exists pass a null ad, which this records as "null".
                heard.add(event + " " + (ad == null ? null : ad.getBannerID()) + " " + local.get("app") + " "
                        + server.get("AppnextPlacementId"));
            }

            public void onAdLoaded(NativeAd ad, Map<String, Object> local, Map<String, String> server) {
                hear("loaded", ad, local, server);
            }

            public void onError(NativeAd ad, AppnextError error, Map<String, Object> local, Map<String, String> server) {
                hear("error " + error.getErrorMessage(), ad, local, server);
            }

            public void onAdClicked(NativeAd ad, Map<String, Object> local, Map<String, String> server) {
                hear("clicked", ad, local, server);
            }

            public void adImpression(NativeAd ad, Map<String, Object> local, Map<String, String> server) {
                hear("impression", ad, local, server);
            }
        });
    }

    @After
    public void close() {
        AppnextMoPubCustomEventNative.registerNativeAdListener(null);
        host.close();
    }

    /**
     * The arguments are passed to `MoPubHost.extras` as alternating keys and values.
     */
    private Object load(String... extras) throws InterruptedException {
        new AppnextMoPubCustomEventNative().loadNativeAd(RuntimeEnvironment.getApplication(), host, localExtras,
                extras(extras));
        return host.await();
    }

    /** The request line that the stand-in logged for the last load. */
    private static String request() {
        // `reduce((a, b) -> b)` keeps the last matching line, so each call sees the most recent
        // load's request; it returns null if nothing was logged.
        return logs().stream().filter(line -> line.startsWith("loadAd ")).reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void loadBuildsRequestAndDeliversAfterPreCachingToMoPubAndCallbacks() throws Exception {
        Object ad = load("AppnextPlacementId", "images", "AppnextCategories", "Games", "AppnextPostback", "pb",
                "AppnextMinVideoLen", "5", "AppnextMaxVideoLen", "30", "AppnextVideoLen", "1",
                "AppnextVideoQuality", "0", "AppnextCachingPolicy", "2", "AppnextCreativeType", "video",
                "AppnextPrivacyIconColor", "DARK", "AppnextPrivacyIconPosition", "BOTTOM_LEFT", "AppnextLanguage", "fr");
        assertEquals("Title", ((AppnextMoPubCustomNativeAd) ad).getTitle());
        assertEquals(Set.of("/wide.png", "/icon.png"), Set.copyOf(host.served));
        // Expected mapping of the extras: "1" gives videoLength LONG, "0" gives videoQuality LOW,
        // "2" gives cachingPolicy ALL, DARK gives color 1 and BOTTOM_LEFT gives position 2. The
        // creative type "video" is logged as STATIC_ONLY.
        assertEquals(List.of("loadAd categories=Games postback=pb minVideoLength=5 maxVideoLength=30 videoLength=LONG"
                        + " videoQuality=LOW cachingPolicy=ALL creativeType=STATIC_ONLY language=fr privacyPolicyColor=1"
                        + " privacyPolicyPosition=2", "load placement images tid 311", "adswatched.a.j b1 550"), logs());
        assertEquals(List.of("loaded b1 local images"), heard);
    }

    @Test
    public void extrasThatDoNotParseAreSkippedOneByOneAndIconNamesMap() throws Exception {
        // "abc" and "9" do not parse to a video length or quality, so each is logged as null on
        // its own while the categories still apply. The other settings keep their defaults:
        // STATIC_ONLY, color 0 and position 1.
        load("AppnextPlacementId", "plain", "AppnextVideoLen", "abc", "AppnextVideoQuality", "9",
                "AppnextCategories", "Games");
        assertEquals("loadAd categories=Games postback=null minVideoLength=0 maxVideoLength=0 videoLength=null"
                + " videoQuality=null cachingPolicy=null creativeType=STATIC_ONLY language=null privacyPolicyColor=0"
                + " privacyPolicyPosition=1", request());
        // Each row holds a position name, a color name and the expected tail of the request line.
        // An unknown color gives 0, and lower-case names fall back to the defaults, so matching is
        // case-sensitive.
        String[][] cases = {{"TOP_LEFT", "LIGHT", "0 privacyPolicyPosition=0"},
                {"TOP_RIGHT", "red", "0 privacyPolicyPosition=1"}, {"BOTTOM_RIGHT", "DARK", "1 privacyPolicyPosition=3"},
                {"top_left", "dark", "0 privacyPolicyPosition=1"}};
        for (String[] names : cases) {
            load("AppnextPlacementId", "plain", "AppnextPrivacyIconPosition", names[0], "AppnextPrivacyIconColor", names[1]);
            // 19 is the length of "privacyPolicyColor=", so the compared text starts at the color
            // value.
            assertEquals(names[2], request().substring(request().indexOf("privacyPolicyColor=") + 19));
        }
    }

    @Test
    public void loadFailuresMapToMoPubCodesAndReachCallbacks() throws Exception {
        // A configuration error reaches MoPub only; `heard` below has no line for this load.
        assertEquals(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR, load("AppnextPlacementId", ""));
        assertEquals(NativeErrorCode.NETWORK_NO_FILL, load("AppnextPlacementId", "missing"));
        assertEquals(NativeErrorCode.CONNECTION_ERROR, load("AppnextPlacementId", "connection"));
        assertEquals(NativeErrorCode.INVALID_RESPONSE, load("AppnextPlacementId", "nullcontext"));
        assertEquals(NativeErrorCode.UNSPECIFIED, load("AppnextPlacementId", "odd"));
        assertEquals(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE, load("AppnextPlacementId", "brokenimage"));
        // Each failure reaches the app with its SDK message. Only the image failure carries an ad
        // (b3), and its message is "No Ads", while MoPub gets IMAGE_DOWNLOAD_FAILURE.
        assertEquals(List.of("error No Ads null local missing", "error Connection Error null local connection",
                "error Null context null local nullcontext", "error Something else null local odd",
                "error No Ads b3 local brokenimage"), heard);
    }

    @Test
    public void adFieldsAndPreparedViewReachCallbacksUntilDestroyed() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a comma-decimal locale; Robolectric restores the default
        AppnextMoPubCustomNativeAd withImages = (AppnextMoPubCustomNativeAd) load("AppnextPlacementId", "images");
        // Under a comma-decimal locale the rating must still be 4.5, and the privacy click-through
        // URL comes from the ad.
        assertEquals(List.of("Text", 4.5, "Get", "https://privacy.example/p"), List.of(withImages.getText(),
                withImages.getStarRating(), withImages.getCallToAction(),
                withImages.getPrivacyInformationIconClickThroughUrl()));
        assertEquals("https://cdn.appnext.com/tools/sdk/adchoices/adchoices_big.png",
                withImages.getPrivacyInformationIconImageUrl());
        AppnextMoPubCustomNativeAd plain = (AppnextMoPubCustomNativeAd) load("AppnextPlacementId", "plain");
        assertEquals("Install", plain.getCallToAction());
        // The plain ad has no privacy icon image.
        assertNull(plain.getPrivacyInformationIconImageUrl());
        // Cleared so only the view's events remain from the two loads' callbacks.
        heard.clear();
        TextView view = MoPubHost.shownView();
        plain.prepare(view);
        view.performClick();
        plain.destroy();
        view.performClick();
        // Unlike the classic event, the impression is heard without idling the looper. The click
        // after `destroy` is not reported.
        assertEquals(List.of("impression b2 local plain", "clicked b2 local plain"), heard);
    }
}
