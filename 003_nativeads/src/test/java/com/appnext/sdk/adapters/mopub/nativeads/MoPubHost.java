/*
 * Plays MoPub's side for the native tests. The constructor starts a loopback HTTP server that
 * serves one PNG for every path and answers 404 when the path contains "missing". It then copies
 * ads.json to a temp file, with "HOST" replaced by the server's address, and points `appnext.ads`
 * at that file. As a listener it queues each ad or error code in `results`, and `await` pumps the
 * Robolectric main looper until one arrives. Tests must call `close` to stop the server.
 */
package com.appnext.sdk.adapters.mopub.nativeads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MoPub's side in the native tests: a loopback server for the ads' images (a 404 for "missing"), the
 * stand-in's ads file (src/test/resources/ads.json with its image host), a listener that records what
 * MoPub hears, and the main loop that Volley delivers through.
 */
public class MoPubHost implements CustomEventNative.CustomEventNativeListener, AutoCloseable {
    /**
     * Holds BaseNativeAd instances and NativeErrorCode values in the order MoPub hears them;
     * `await` takes them from the front.
     */
    public final List<Object> results = new ArrayList<>();
    /** The image paths that the server was asked for. */
    public final List<String> served = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final HttpServer server;

    public MoPubHost() throws IOException {
        byte[] image = read("/image.png");
        // Port 0 lets the OS pick a free port, so several hosts in one process do not clash.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            served.add(path);
            boolean missing = path.contains("missing");
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : image.length);
            if (!missing) exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        File ads = File.createTempFile("ads", ".json");
        ads.deleteOnExit();
        // Every ad image URL in the resource points at this server; the system property is
        // overwritten on each construction, so the newest host wins.
        Files.writeString(ads.toPath(), new String(read("/ads.json"), StandardCharsets.UTF_8).replace("HOST", host));
        System.setProperty("appnext.ads", ads.getPath());
    }

    /**
     * A missing resource makes `getResourceAsStream` return null, so this fails with a
     * NullPointerException rather than returning empty bytes.
     */
    private static byte[] read(String resource) throws IOException {
        try (InputStream in = MoPubHost.class.getResourceAsStream(resource)) {
            return in.readAllBytes();
        }
    }

    @Override
    public void onNativeAdLoaded(BaseNativeAd ad) {
        results.add(ad);
    }

    @Override
    public void onNativeAdFailed(NativeErrorCode code) {
        results.add(code);
    }

    /** Runs the main loop until MoPub has heard a result (images are cached through it), and returns it. */
    public Object await() throws InterruptedException {
        // Gives up after 10 seconds of wall time and returns null.
        long deadline = System.currentTimeMillis() + 10_000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            // Advancing the main looper runs callbacks posted to it, such as image-cache
            // deliveries; the short sleep gives the server thread time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // Removes the first result, so a later `await` sees only what arrived after it.
        return results.isEmpty() ? null : results.remove(0);
    }

    /** A shown view in an Activity, for an ad to be prepared on. */
    public static TextView shownView() {
        // `setup()` takes the Activity through to resumed, so the view is attached and visible
        // when an ad is prepared on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
        return view;
    }

    /**
     * Pairs consecutive arguments as key and value; no arguments give an empty map, and an odd
     * count throws on the last key.
     */
    public static Map<String, String> extras(String... keysAndValues) {
        Map<String, String> extras = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return extras;
    }

    /** What the stand-in SDK has logged, less its error log. */
    public static List<String> logs() {
        List<String> logs = new ArrayList<>();
        // Reads every message logged under the "Appnext" tag since Robolectric last reset its log,
        // keeping only INFO items.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appnext")) {
            if (item.type == Log.INFO) logs.add(item.msg);
        }
        return logs;
    }

    @Override
    public void close() {
        // Stops at once without waiting for exchanges in progress.
        server.stop(0);
    }
}
