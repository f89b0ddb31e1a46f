/*
 * Drives the classic native custom event through MoPubHost and checks three things. It checks the
 * SDK request built from the server extras and the ad delivered once its images are fetched. It
 * checks how load errors map to MoPub's NativeErrorCode values. It checks that a prepared view
 * reports an impression and a click, each followed by the logged bookkeeping. Each test loads
 * through a fresh event instance, and the results are read back through `host.await` and
 * `MoPubHost.logs`.
 */
package com.appnext.sdk.adapters.mopub.nativeads;

import static com.appnext.sdk.adapters.mopub.nativeads.MoPubHost.extras;
import static com.appnext.sdk.adapters.mopub.nativeads.MoPubHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.mopub.nativeads.NativeErrorCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The classic custom event and its native ad, driven as MoPub drives them. */
@RunWith(RobolectricTestRunner.class)
public class ClassicNativeTest {
    /**
     * A new host per test, so each test gets its own loopback server and rewrites the
     * `appnext.ads` property to point at its images.
     */
    private final MoPubHost host = new MoPubHost();

    public ClassicNativeTest() throws Exception {
    }

    @After
    public void close() {
        host.close();
    }

    private Object load(Map<String, String> extras) throws InterruptedException {
        new AppnextMoPubCustomEventNative().loadNativeAd(RuntimeEnvironment.getApplication(), host,
                new HashMap<>(), extras);
        return host.await();
    }

    @Test
    public void loadAppliesExtrasAndDeliversFirstAdAfterPreCaching() throws Exception {
        // Every supported extra is set, so the first logged line must show each one applied, with
        // count=1.
        Object ad = load(extras("AppnextPlacementId", "images", "AppnextCreativeType", "static",
                "AppnextLanguage", "en", "AppnextCategories", "Games", "AppnextPostback", "pb",
                "AppnextMinVideoLen", "5", "AppnextMaxVideoLen", "30"));
        assertEquals("Title", ((AppnextMoPubCustomNativeAd) ad).getTitle());
        assertEquals(Set.of("/wide.png", "/icon.png"), Set.copyOf(host.served));
        // Log order: the request settings, then the load, then one bookkeeping line for banner b1
        // once the ad is delivered.
        assertEquals(List.of("loadAds category=Games postback=pb minVideoLength=5 maxVideoLength=30 count=1"
                        + " creativeType=static language=en", "load placement images tid 311", "API.a.g b1"),
                logs());
    }

    @Test
    public void adWithoutImagesIsDeliveredAtOnceAndBadVideoLengthIsDropped() throws Exception {
        // Not awaited: an ad without images is handed to MoPub before `loadNativeAd` returns, so
        // the result is already in the list.
        new AppnextMoPubCustomEventNative().loadNativeAd(RuntimeEnvironment.getApplication(), host,
                new HashMap<>(), extras("AppnextPlacementId", "plain", "AppnextMinVideoLen", "30s"));
        assertTrue(host.results.get(0) instanceof AppnextMoPubCustomNativeAd);
        // "30s" is not an integer, so the minimum video length stays at its default of 0 and the
        // load still goes ahead.
        assertTrue(logs().contains("loadAds category=null postback=null minVideoLength=0 maxVideoLength=0 count=1"
                + " creativeType=null language=null"));
    }

    @Test
    public void loadFailuresMapToMoPubCodes() throws Exception {
        // No placement key and an empty placement both fail as configuration errors, before any
        // request is logged.
        assertEquals(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR, load(extras()));
        assertEquals(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR, load(extras("AppnextPlacementId", "")));
        assertEquals(NativeErrorCode.NETWORK_NO_FILL, load(extras("AppnextPlacementId", "missing")));
        assertEquals(NativeErrorCode.CONNECTION_ERROR, load(extras("AppnextPlacementId", "offline")));
        assertEquals(NativeErrorCode.INVALID_RESPONSE, load(extras("AppnextPlacementId", "garbled")));
        // An error message the event does not recognise becomes UNSPECIFIED.
        assertEquals(NativeErrorCode.UNSPECIFIED, load(extras("AppnextPlacementId", "odd")));
        // The ad loads, but one of its image URLs contains "missing", so the host answers 404 and
        // MoPub gets IMAGE_DOWNLOAD_FAILURE instead of an ad.
        assertEquals(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE, load(extras("AppnextPlacementId", "brokenimage")));
    }

    @Test
    public void adFieldsFallBackToInstallAndCarryTheZoneId() throws Exception {
        AppnextMoPubCustomNativeAd ad = (AppnextMoPubCustomNativeAd) load(extras("AppnextPlacementId", "plain"));
        // The plain ad is expected to carry a rating of 3.0 and "Install" as its call to action.
        assertEquals(3.0, ad.getStarRating(), 0);
        assertEquals("Install", ad.getCallToAction());
        // The privacy click-through URL ends in a z query parameter containing the zone id.
        assertTrue(ad.getPrivacyInformationIconClickThroughUrl().matches(".*\\?z=\\d42\\d"));
        Locale.setDefault(Locale.GERMANY); // a comma-decimal locale; Robolectric restores the default
        AppnextMoPubCustomNativeAd withImages = (AppnextMoPubCustomNativeAd) load(extras("AppnextPlacementId", "images"));
        // The rating 4.5 must parse the same under a comma-decimal locale.
        assertEquals(List.of("Text", "Get", 4.5),
                List.of(withImages.getText(), withImages.getCallToAction(), withImages.getStarRating()));
        assertTrue(withImages.getMainImageUrl().endsWith("/wide.png"));
        assertTrue(withImages.getIconImageUrl().endsWith("/icon.png"));
    }

    @Test
    public void preparedAdRecordsImpressionAndClickThroughMoPubThenFinishes() throws Exception {
        // Traces the prepared ad's lifecycle. After the 2-second idle, the impression is logged
        // and followed by a finish line. The first click is logged from the Activity and followed
        // by another finish line. The click after `clear` adds nothing, and `destroy` logs nothing
        // more.
        AppnextMoPubCustomNativeAd ad = (AppnextMoPubCustomNativeAd) load(extras("AppnextPlacementId", "plain"));
        TextView view = MoPubHost.shownView();
        ad.prepare(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        ad.clear(view);
        view.performClick();
        ad.destroy();
        List<String> logs = logs();
        // The slice starts after the bookkeeping line for banner b2, so the lines from the load
        // itself are excluded.
        assertEquals(List.of("adImpression b2", "finish plain", "adClicked b2 from Activity", "finish plain"),
                logs.subList(logs.indexOf("API.a.g b2") + 1, logs.size()));
    }
}
