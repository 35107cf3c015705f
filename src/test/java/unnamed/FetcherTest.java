/*
 * Checks ProxyConfigFetcher parsing and HtmlFetcher reporting. parseConfig gets three inputs in
 * order: JSON keyed by this app's package, JSON for another package, and text that is not JSON.
 * The listener's results are collected in order and checked after the main looper is idled. The
 * HtmlFetcher test only waits for one callback of either kind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FetcherTest {
    static final String KEY = StringDecoder.decode("", "");

    @Test
    public void theConfigIsReadForThisPackageAndOtherwiseAnErrorIsPosted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VpnPrefs.instance = null;
        ProxyConfigFetcher fetcher = new ProxyConfigFetcher(app, "", false, VpnPrefs.getInstance(app));
        List<String> results = new ArrayList<>();
        fetcher.setListener(new ProxyConfigFetcher.ResultListener() {
            @Override
            public void onConfig(boolean enabled, String value) {
                results.add(enabled + " " + value);
            }

            @Override
            public void onError(String errorMessage) {
                results.add("error " + errorMessage);
            }
        });
        // An object under this app's package with KEY set to true is expected to report enabled as
        // true.
        fetcher.parseConfig(new JSONObject().put(app.getPackageName(), new JSONObject().put(KEY, true)).toString());
        // When only another package is present, the error message is KEY itself.
        fetcher.parseConfig(new JSONObject().put("other.package", new JSONObject()).toString());
        // Unparseable text gives an error message that starts with Failed to parse data.
        fetcher.parseConfig("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("true "));
        assertEquals("error " + KEY, results.get(1));
        assertTrue(results.get(2), results.get(2).startsWith("error Failed to parse data: "));
    }

    @Test
    public void theHtmlFetcherReportsToItsListener() throws Exception {
        CountDownLatch reported = new CountDownLatch(1);
        // Both callbacks count the latch down, so the test proves only that some report, success
        // or failure, arrives within ten seconds.
        HtmlFetcher fetcher = new HtmlFetcher("http://127.0.0.1:9/", "", false, new HtmlFetcher.Listener() {
            @Override
            public void onSuccess(String html) {
                reported.countDown();
            }

            @Override
            public void onError(String message) {
                reported.countDown();
            }
        });
        fetcher.startFetch();
        assertTrue(reported.await(10, TimeUnit.SECONDS));
        fetcher.cancel();
    }
}
