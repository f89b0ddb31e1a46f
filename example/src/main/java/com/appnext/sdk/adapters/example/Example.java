/*
 * Acts as host for the adapters and prints every callback they produce. `main` starts a loopback
 * server for image resources under /images. When no `appnext.ads` property is set, it writes the
 * bundled ads file with "HOST" pointed at that server. It then runs this class through JUnit so
 * Robolectric provides the Android environment. `run` initializes a rewarded adapter and prints
 * its versions, then registers printing app callbacks. For each placement it runs the AdMob
 * adapters, then each MoPub native custom event through MoPubLoader, showing any ad delivered. The
 * SDK's log is printed and cleared after each step.
 */
package com.appnext.sdk.adapters.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.sdk.adapters.mopub.nativeads.native_ads2.AppnextMopubCallbacks;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.MoPubLoader;
import com.mopub.nativeads.StaticNativeAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Plays the hosts' part for the adapters, under Robolectric: AdMob loads its three adapters by class name
 * and calls them; MoPub hands both native custom events to its own loader, then prepares, clicks and
 * destroys the native ad. Every callback that the hosts (and the app's registered callbacks) get is
 * printed. Arguments: placement ids (the example's own by default). -Dappnext.ads names an ads file (the
 * example's own by default, its images served on loopback at -Dexample.port, 8089 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Package prefix joined with a simple class name, so adapters are created by name as AdMob
     * does.
     */
    private static final String ADMOB_ADAPTERS = "com.appnext.sdk.adapters.admob.ads.";
    private static final String[] ADMOB_EVENTS = {"AppnextAdMobCustomEventInterstitial",
            "AppnextAdMobCustomEventFullScreenVideo"};
    private static final String REWARDED = "AppnextAdMobRewardedVideoAdapter";
    private static final String MOPUB_EVENTS = "com.appnext.sdk.adapters.mopub.nativeads.";
    /**
     * Filled by the MoPub listener printer with every argument it receives; `mopub` waits on it
     * and takes the first entry.
     */
    private final List<Object> mopubResults = new ArrayList<>();
    /**
     * Set at the start of `run`, because the Robolectric application exists only once the test
     * runs.
     */
    private Context context;

    public static void main(String[] args) throws Exception {
        // Passed through a system property because JUnit builds a new instance of this class and
        // cannot take the arguments directly.
        System.setProperty("example.placements", String.join(",",
                args.length > 0 ? Arrays.asList(args) : List.of("featured", "text-only", "offline")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("example.port", 8089)), 0);
        server.createContext("/", exchange -> {
            // A null stream for an unknown path is allowed in try-with-resources, since a null
            // resource is simply not closed; the 404 branch below relies on that.
            try (InputStream image = Example.class.getResourceAsStream("/images" + exchange.getRequestURI().getPath())) {
                byte[] bytes = image == null ? null : image.readAllBytes();
                exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                if (bytes != null) exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        server.start();
        // Only writes the bundled ads file when the caller did not name one; the temp file's
        // "HOST" placeholder gets this server's actual port.
        if (System.getProperty("appnext.ads") == null) {
            File ads = File.createTempFile("ads", ".json");
            ads.deleteOnExit();
            try (InputStream in = Example.class.getResourceAsStream("/ads.json")) {
                Files.writeString(ads.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .replace("HOST", "http://127.0.0.1:" + server.getAddress().getPort()));
            }
            System.setProperty("appnext.ads", ads.getPath());
        }
        // Runs `run` under the Robolectric runner, then prints each failure's trace and exits with
        // 0 only if everything passed.
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop(0);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This instance is used only for initialization and version info; `admob` creates a new
        // rewarded adapter for each placement.
        Adapter rewarded = (Adapter) admobAdapter(REWARDED);
        rewarded.initialize(context, printer(InitializationCompleteCallback.class, "AdMob initialize", null),
                Collections.emptyList());
        VersionInfo version = rewarded.getVersionInfo();
        VersionInfo sdk = rewarded.getSDKVersionInfo();
        System.out.println("AdMob getVersionInfo: " + describe(version) + ", getSDKVersionInfo: " + describe(sdk));
        AppnextMopubCallbacks callbacks = printer(AppnextMopubCallbacks.class, "App callbacks", null);
        // Fully qualified because two classes share the name AppnextMoPubCustomEventNative; the
        // listener is registered on the native_ads2 one.
        com.appnext.sdk.adapters.mopub.nativeads.native_ads2.AppnextMoPubCustomEventNative.registerNativeAdListener(callbacks);
        for (String placement : System.getProperty("example.placements").split(",")) {
            System.out.println("== placement " + placement);
            // Per placement, AdMob runs first, then the SDK log is flushed so that each MoPub step
            // prints only its own SDK lines.
            admob(placement);
            printSdkLog();
            mopub(placement, "", "MoPub nativeads.AppnextMoPubCustomEventNative");
            mopub(placement, "native_ads2.", "MoPub native_ads2.AppnextMoPubCustomEventNative");
        }
    }

    /** Prints what the ad network's stand-in has logged since the last call: loads and bookkeeping calls. */
    private static void printSdkLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appnext")) {
            System.out.println("  (ad network SDK) " + item.msg);
        }
        ShadowLog.clear();
    }

    /** As AdMob does: the adapter's class comes from the mediation settings by name. */
    private static Object admobAdapter(String name) throws ReflectiveOperationException {
        // Requires a public no-argument constructor, as reflective loading by class name does.
        return Class.forName(ADMOB_ADAPTERS + name).getDeclaredConstructor().newInstance();
    }

    private void admob(String placement) throws Exception {
        for (String name : ADMOB_EVENTS) {
            CustomEventInterstitial event = (CustomEventInterstitial) admobAdapter(name);
            // An empty Bundle is passed as extras, so the full-screen event gets no
            // FullscreenConfig.
            event.requestInterstitialAd(context, printer(CustomEventInterstitialListener.class, "AdMob " + name, null),
                    placement, new MediationAdRequest() {
                    }, new Bundle());
            event.showInterstitial();
            event.onDestroy();
        }
        Adapter adapter = (Adapter) admobAdapter(REWARDED);
        Bundle parameters = new Bundle();
        // The rewarded adapter reads its placement from AdMob's custom-event server parameter
        // field.
        parameters.putString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD, placement);
        List<Object> loaded = new ArrayList<>();
        // Keeps each loaded ad and returns a printer as its event callback, so the show's events
        // are printed under the adapter's name.
        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback = new MediationAdLoadCallback<>() {
            @Override
            public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                System.out.println("AdMob AppnextAdMobRewardedVideoAdapter: onSuccess");
                loaded.add(ad);
                return printer(MediationRewardedAdCallback.class, "AdMob AppnextAdMobRewardedVideoAdapter", null);
            }

            @Override
            public void onFailure(AdError error) {
                System.out.println("AdMob AppnextAdMobRewardedVideoAdapter: onFailure(" + describe(error) + ")");
            }
        };
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(context, parameters), callback);
        // Only ads delivered by the time `loadRewardedAd` returns are shown.
        for (Object ad : loaded) {
            ((MediationRewardedAd) ad).showAd(context);
        }
    }

    private void mopub(String placement, String api, String who) throws InterruptedException {
        // Passing `mopubResults` makes the printer store each argument, either the ad or the error
        // code, so the wait loop below can stop.
        CustomEventNative.CustomEventNativeListener listener = printer(CustomEventNative.CustomEventNativeListener.class,
                who, mopubResults);
        MoPubLoader.load(context, MOPUB_EVENTS + api + "AppnextMoPubCustomEventNative",
                Map.of("AppnextPlacementId", placement), listener);
        // Same pumping as MoPubHost.await: up to 10 seconds, idling the main looper so image
        // caching can finish and deliver.
        long deadline = System.currentTimeMillis() + 10_000;
        while (mopubResults.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        Object result = mopubResults.isEmpty() ? null : mopubResults.remove(0);
        // Errors are only printed; only a delivered BaseNativeAd is shown.
        if (result instanceof BaseNativeAd) show((BaseNativeAd) result, who);
        printSdkLog();
    }

    /** On a view in an Activity, as an app shows MoPub's native ad: prepare, impression, click, destroy. */
    private static void show(BaseNativeAd ad, String who) {
        // Prints the impression and click the ad reports to MoPub.
        ad.setNativeEventListener(printer(BaseNativeAd.NativeEventListener.class, who, null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 200));
        ad.prepare(view);
        // Two seconds of main-looper time let the ad record its impression before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        ad.clear(view);
        ad.destroy();
    }

    /** An implementation of a host's callback interface that prints each call with its values. */
    private static <T> T printer(Class<T> type, String who, List<Object> results) {
        // The proxy returns null for every method, and when `results` is given every argument is
        // also added to it.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            List<String> values = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                values.add(describe(arg));
                if (results != null) results.add(arg);
            }
            // Prints the caller's label and method name, followed by the described arguments in
            // parentheses when there are any.
            System.out.println(who + ": " + method.getName() + (values.isEmpty() ? "" : "(" + String.join(", ", values) + ")"));
            return null;
        }));
    }

    /**
     * The checks run in order. AdError, VersionInfo and StaticNativeAd get custom text before the
     * generic Enum, NativeAd and AppnextError cases, and anything else falls back to its string
     * form.
     */
    private static String describe(Object value) {
        if (value instanceof AdError) {
            AdError error = (AdError) value;
            return "code " + error.getCode() + ", " + error.getMessage() + ", " + error.getDomain();
        }
        if (value instanceof VersionInfo) {
            VersionInfo version = (VersionInfo) value;
            return version.getMajorVersion() + "." + version.getMinorVersion() + "." + version.getMicroVersion();
        }
        if (value instanceof StaticNativeAd) {
            StaticNativeAd ad = (StaticNativeAd) value;
            return "title " + ad.getTitle() + ", text " + ad.getText() + ", rating " + ad.getStarRating() + ", icon "
                    + ad.getIconImageUrl() + ", main image " + ad.getMainImageUrl() + ", call to action "
                    + ad.getCallToAction() + ", privacy " + ad.getPrivacyInformationIconClickThroughUrl();
        }
        // Compared by identity, so only the library's DEFAULT_REWARD instance prints as "default
        // reward".
        if (value == RewardItem.DEFAULT_REWARD) return "default reward";
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof NativeAd) return "ad " + ((NativeAd) value).getBannerID();
        if (value instanceof AppnextError) return ((AppnextError) value).getErrorMessage();
        // `Objects.toString` prints "null" for a null value instead of throwing.
        return Objects.toString(value);
    }
}
