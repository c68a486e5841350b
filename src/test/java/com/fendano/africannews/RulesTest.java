/*
 * Checks the rules behind the app's exits and banners: back first walks the web view's history,
 * each exit from a site screen flips a stored counter between 1 and 0 even offline, and no banner
 * is added without a stored banner id. Like JobsTest, it stamps a fresh fetch time before each
 * test.
 */
package com.fendano.africannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The rules that back, Up, the ad counter and the banner rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void settingsFresh() {
        JobsTest.prefs().edit().putLong("lastTime", System.currentTimeMillis() / 1000L).apply();
    }

    @Test
    public void backAndUpWalkTheHistoryBeforeCountingAnExit() {
        OpenWebsiteActivity site = JobsTest.openSite();
        WebView webView = site.findViewById(R.id.about_webview);
        // Two history entries let the web view go back, so back calls goBack once, the screen
        // stays open and the counter stays 0.
        shadowOf(webView).pushEntryToHistory("https://www.news24.com");
        shadowOf(webView).pushEntryToHistory("https://www.news24.com/news24/world");
        site.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(site.isFinishing());
        assertEquals(0, JobsTest.prefs().getInt("addcount", 0));

        // Up exits at once without using history: goBack stays at 1 call and the counter becomes
        // 1.
        assertTrue(site.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(site.isFinishing());
        assertEquals(1, JobsTest.prefs().getInt("addcount", 0));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void offlineBackExitsAtOnceAndCounterAlternatesWithoutAnAd() {
        JobsTest.offline();
        // Each exit flips the counter, 0 to 1 to 0 to 1; offline the screen still finishes at
        // once. The default -1 makes a missing counter fail.
        for (int expected : new int[] {1, 0, 1}) {
            OpenWebsiteActivity site = JobsTest.openSite();
            site.onBackPressed();
            assertTrue(site.isFinishing());
            assertEquals(expected, JobsTest.prefs().getInt("addcount", -1));
        }
    }

    @Test
    public void noBannerWithoutAStoredId() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty frame means no banner view was added.
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.mainBannerFrame)).getChildCount());
        OpenWebsiteActivity site = JobsTest.openSite();
        assertEquals(0, ((FrameLayout) site.findViewById(R.id.aboutBannerFrame)).getChildCount());
    }
}
