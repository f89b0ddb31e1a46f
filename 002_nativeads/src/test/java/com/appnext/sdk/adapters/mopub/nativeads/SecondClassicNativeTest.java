/*
 * Drives the classic native custom event from the 002 module through a MoPubHost and checks what
 * reaches MoPub. A placement with images is delivered only after both images are fetched from the
 * host's loopback server. The module's bookkeeping call shows up in the SDK's info log, and a load
 * error arrives as a MoPub error code.
 */
package com.appnext.sdk.adapters.mopub.nativeads;

import static com.appnext.sdk.adapters.mopub.nativeads.MoPubHost.extras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mopub.nativeads.NativeErrorCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/** 002's classic custom event, ahead of 003's on the class path, driven as MoPub drives it. */
@RunWith(RobolectricTestRunner.class)
public class SecondClassicNativeTest {
    private final MoPubHost host = new MoPubHost();

    /**
     * Declared to throw because the `host` field initializer can throw IOException, and Java
     * allows that only when every constructor declares it.
     */
    public SecondClassicNativeTest() throws Exception {
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Blocks on the host's main-loop pump until MoPub has heard an ad or an error, and returns
     * whichever came first.
     */
    private Object load(String placement) throws InterruptedException {
        new AppnextMoPubCustomEventNative().loadNativeAd(RuntimeEnvironment.getApplication(), host,
                new HashMap<>(), extras("AppnextPlacementId", placement));
        return host.await();
    }

    @Test
    public void loadDeliversAfterPreCachingWithItsOwnBookkeepingAndMapsErrors() throws Exception {
        assertEquals("Title", ((AppnextMoPubCustomNativeAd) load("images")).getTitle());
        assertEquals(Set.of("/wide.png", "/icon.png"), Set.copyOf(host.served));
        // The 002 module's own bookkeeping line, which the 003 module does not log.
        assertTrue(MoPubHost.logs().contains("API.a.h b1"));
        // A second load on a new event instance, reusing the same host, whose results list the
        // previous `await` emptied.
        assertEquals(NativeErrorCode.CONNECTION_ERROR, load("offline"));
    }
}
