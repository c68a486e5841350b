/*
 * Checks when MainActivity fetches remote settings and what it stores. startMain routes the app's
 * HTTP through a local server by the JVM proxy properties, holds the app's AsyncTask work on a
 * paused executor, and counts the tasks run; the wait layout must show only while a fetch is
 * pending. Preferences are cleared before each test and the proxy properties after it.
 */
package com.fendano.africannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import settings.SettingsServer;

/** The hourly gate and the all-or-none storing of the remote settings, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A response with all four keys the app stores; JobsTest reuses it.
     */
    static final String ALL_FOUR = "{\"banner\": \"banner-1\", \"interstitial\": \"interstitial-1\","
            + " \"app_link\": \"https://apps.example/news\", \"dev_link\": \"https://apps.example/dev\"}";

    /**
     * Background tasks stay queued until runAll, so the wait layout can be checked while a fetch
     * is pending and the fetches counted.
     */
    private static final PausedExecutorService executor = new PausedExecutorService();

    /**
     * Starts MainActivity with the proxy pointed at a settings server answering json, or at a closed
     * port when json is null, and checks that it ran the expected number of fetches (0 or 1) with
     * the wait layout shown only while one runs.
     */
    static MainActivity startMain(String json, int fetches) throws Exception {
        // Port 0 picks a free port; when json is null the server is stopped at once, leaving a
        // closed port so the request fails.
        HttpServer server = SettingsServer.start(0, json == null ? "" : json);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        if (json == null) {
            server.stop(0);
        }
        // The executor must be set before the activity is built, since a fetch starts during
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View wait = main.findViewById(R.id.waitLayout);
            assertEquals(fetches == 1 ? View.VISIBLE : View.GONE, wait.getVisibility());
            // runAll returns the number of tasks run, that is the fetches; idle then delivers the
            // result on the main thread, which hides the wait layout.
            assertEquals(fetches, executor.runAll());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, wait.getVisibility());
            return main;
        } finally {
            // A null-json server was already stopped above.
            if (json != null) {
                server.stop(0);
            }
        }
    }

    @Before
    public void neverFetched() {
        JobsTest.prefs().edit().clear().apply();
    }

    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void fetchesAtMostHourlyAndOnlyOnline() throws Exception {
        // An age of 3500 seconds is under an hour, so no fetch; 3601 is over, so one fetch; the
        // same age offline gives none.
        long now = System.currentTimeMillis() / 1000L;
        JobsTest.prefs().edit().putLong("lastTime", now - 3500).apply();
        startMain(ALL_FOUR, 0);
        JobsTest.prefs().edit().putLong("lastTime", now - 3601).apply();
        startMain(ALL_FOUR, 1);
        JobsTest.prefs().edit().putLong("lastTime", now - 3601).apply();
        JobsTest.offline();
        startMain(ALL_FOUR, 0);
    }

    @Test
    public void incompleteResponseStoresNoneAndFailedRequestNoTime() throws Exception {
        // This response lacks dev_link: the fetch time is stored but none of the four settings, so
        // settings are kept all or none.
        startMain("{\"banner\": \"banner-1\", \"interstitial\": \"i\", \"app_link\": \"https://a.example\"}", 1);
        assertTrue(JobsTest.prefs().getLong("lastTime", 0) > 0);
        for (String key : new String[] {"banner", "interstitial", "applink", "devlink"}) {
            assertFalse(key, JobsTest.prefs().contains(key));
        }

        JobsTest.prefs().edit().remove("lastTime").apply();
        // Against a closed port the request fails, and no fetch time is stored.
        startMain(null, 1);
        assertFalse(JobsTest.prefs().contains("lastTime"));
    }
}
