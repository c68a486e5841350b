/*
 * Runs each user-facing job of the app end to end under Robolectric: listing categories, opening a
 * category and a site, favorites, sharing, drawer links, fetching remote settings, and banner and
 * interstitial ads. Helpers drive the UI the way a user would, clicking list rows or drawer items,
 * and return the Intent the activity then started, which a test feeds to the next activity it
 * builds. All tests share one SharedPreferences file; a fresh fetch time is stamped before each
 * test, and tests that need other settings write them before building any activity.
 */
package com.fendano.africannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, each through the activities as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Opens the same preferences file the app reads and writes, so tests can seed values before an
     * activity is built and check what it stored afterward.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mySharedInfo", Context.MODE_PRIVATE);
    }

    /** Marks the remote settings as just fetched, so MainActivity starts no fetch. */
    @Before
    public void settingsFresh() {
        // The time is in seconds, matching the fetch gate: SettingsTest shows an age of 3500
        // seconds skips the fetch while 3601 starts one.
        prefs().edit().putLong("lastTime", System.currentTimeMillis() / 1000L).apply();
    }

    /**
     * Clearing the active network makes the app see no connection for every activity built later
     * in the same test.
     */
    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    static Intent clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // performItemClick fires the list's item-click listener as a tap would; the activity's
        // reaction is read back as the next started Intent, which is null if it started none.
        shadowOf(list).performItemClick(position);
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent navigate(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the navigation view's selection handling for that id, so
        // the activity's drawer handler acts as if the item were tapped.
        nav.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    static OpenWebsiteActivity openSite() {
        // Builds the Intent a site row would send, with name, link and id extras; setup takes the
        // activity through create, start and resume. The id 4 comes back later from the favorites
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenWebsiteActivity.class)
                .putExtra("NAME", "News24").putExtra("LINK", "https://www.news24.com").putExtra("ID", 4);
        return Robolectric.buildActivity(OpenWebsiteActivity.class, intent).setup().get();
    }

    /** Lets the drawer's slide run to its end, as frames would. */
    static void settle(DrawerLayout drawer) {
        // Advancing the main looper clock lets posted animation steps run; computeScroll then
        // moves the drawer to the end of its slide, and the last idle delivers callbacks queued by
        // that move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    static void idle() {
        // Runs every task currently queued on the main looper, such as the load callbacks that
        // loadAd posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeListsEveryCategoryWithItsLetter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        // Five categories are listed; item 0 is the first, with id 1.
        assertEquals(5, list.getAdapter().getCount());
        Website first = (Website) list.getAdapter().getItem(0);
        assertEquals("Nigeria", first.getNewspaperName());
        assertEquals(1, first.getId());
        View row = list.getAdapter().getView(0, null, list);
        // The circle shows the first letter of the name, so "Nigeria" gives "N".
        assertEquals("N", ((TextView) row.findViewById(R.id.circle)).getText().toString());
        assertEquals("Nigeria", ((TextView) row.findViewById(R.id.newspaper)).getText().toString());
    }

    @Test
    public void categoryListsItsWebsites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 1 is the second category; its Intent carries the extras CategoryActivity reads for
        // its title and list.
        Intent intent = clickRow(main, 1);
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals("South Africa", category.getTitle().toString());
        ListView list = category.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("News24", ((Website) list.getAdapter().getItem(0)).getNewspaperName());
    }

    @Test
    public void openSiteLoadsTheLinkInTheWebView() {
        // This Intent is built by hand with only NAME and ID, so the screen's title and rows come
        // from these two extras alone.
        Intent categoryIntent = new Intent().putExtra("NAME", "Ghana").putExtra("ID", 4);
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, categoryIntent).setup().get();
        Intent intent = clickRow(category, 0);
        assertEquals("GhanaWeb", intent.getStringExtra("NAME"));
        assertEquals(10, intent.getIntExtra("ID", 0));
        OpenWebsiteActivity site = Robolectric.buildActivity(OpenWebsiteActivity.class, intent).setup().get();
        WebView webView = site.findViewById(R.id.about_webview);
        // The LINK extra forwarded by the row is what the web view loads, with JavaScript enabled.
        assertEquals("https://www.ghanaweb.com", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        View indicator = site.findViewById(R.id.about_loading_indicator);
        // The loading indicator follows the WebViewClient callbacks: shown when a page starts,
        // hidden when it finishes.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://www.ghanaweb.com", null);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.ghanaweb.com");
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void offlineSiteShowsToastAndLoadsNothing() {
        // The network must be cleared before the site is built, since the activity checks the
        // connection during setup.
        offline();
        OpenWebsiteActivity site = openSite();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // A null last URL shows loadUrl was never called.
        assertNull(shadowOf((WebView) site.findViewById(R.id.about_webview)).getLastLoadedUrl());
    }

    @Test
    public void starTogglesTheFavorite() {
        OpenWebsiteActivity site = openSite();
        // A bare menu item plays the star; the activity sets its icon directly, so the icon tells
        // which state a press left.
        RoboMenuItem star = new RoboMenuItem(R.id.favorite);
        site.onOptionsItemSelected(star);
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.grade_accent, shadowOf(star.getIcon()).getCreatedFromResId());

        // A newly created menu must show the same icon, so the favorite state is kept outside the
        // pressed item itself.
        RoboMenu menu = new RoboMenu(site);
        site.onCreateOptionsMenu(menu);
        assertEquals(R.drawable.grade_accent,
                shadowOf(menu.findItem(R.id.favorite).getIcon()).getCreatedFromResId());

        // A second press undoes the first: toast and icon both return to the unstarred state, and
        // a new menu agrees.
        site.onOptionsItemSelected(star);
        assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.grade_white, shadowOf(star.getIcon()).getCreatedFromResId());
        menu = new RoboMenu(site);
        site.onCreateOptionsMenu(menu);
        assertEquals(R.drawable.grade_white,
                shadowOf(menu.findItem(R.id.favorite).getIcon()).getCreatedFromResId());
    }

    @Test
    public void favoritesScreenListsSavedSitesAndOpensThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = navigate(main, R.id.nav_favorites);
        assertEquals(FavoritesActivity.class.getName(), intent.getComponent().getClassName());
        // This favorites screen is built before any site is starred, so its empty view shows.
        FavoritesActivity empty = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());

        // Starring from a site screen stores the site where a newly built favorites screen finds
        // it, so the empty view hides and row 0 opens with the same link and id.
        openSite().onOptionsItemSelected(new RoboMenuItem(R.id.favorite));
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        assertEquals(View.GONE, favorites.findViewById(R.id.empty_view).getVisibility());
        Intent open = clickRow(favorites, 0);
        assertEquals(OpenWebsiteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www.news24.com", open.getStringExtra("LINK"));
        assertEquals(4, open.getIntExtra("ID", 0));
    }

    @Test
    public void shareSendsTextWithTheAppLink() {
        // The stored app link must end the shared text on both paths: the site's share action and
        // the drawer's share item each wrap an ACTION_SEND text Intent in a chooser.
        prefs().edit().putString("applink", "https://apps.example/news").apply();
        OpenWebsiteActivity site = openSite();
        site.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both Intents are gathered first so one loop checks the two paths the same way.
        for (Intent chooser : new Intent[] {shadowOf(site).getNextStartedActivity(), navigate(main, R.id.nav_share)}) {
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://apps.example/news"));
        }
    }

    @Test
    public void drawerLinksAndToggle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no remote links stored, both drawer links open a view Intent to the same default
        // address.
        Intent more = navigate(main, R.id.nav_more_apps);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("http://www.appmaker.example", more.getDataString());
        Intent feedback = navigate(main, R.id.nav_feedback);
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("http://www.appmaker.example", feedback.getDataString());

        DrawerLayout drawer = main.findViewById(R.id.activity_main);
        // The home button toggles the drawer and reports the event handled; the drawer reaches its
        // open or closed state only after settle.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void remoteSettingsAreFetchedAndStored() throws Exception {
        // Removing the fetch time lets the next MainActivity start a fetch.
        prefs().edit().remove("lastTime").apply();
        Robolectric.buildActivity(CategoryActivity.class).setup();
        // The user id read here, after CategoryActivity has run, must be the same after the fetch.
        long userId = prefs().getLong("userid", 0);
        long before = System.currentTimeMillis() / 1000L;
        MainActivity main = SettingsTest.startMain(SettingsTest.ALL_FOUR, 1);
        assertEquals(userId, prefs().getLong("userid", 0));
        // The fetch stores its time in seconds, so it is at least the value taken just before.
        assertTrue(prefs().getLong("lastTime", 0) >= before);
        assertEquals("banner-1", prefs().getString("banner", ""));
        assertEquals("interstitial-1", prefs().getString("interstitial", ""));
        // The response's app_link is stored under "applink"; after the fetch the drawer's
        // more-apps item uses dev_link and feedback uses app_link instead of the defaults.
        assertEquals("https://apps.example/news", prefs().getString("applink", ""));
        assertEquals("https://apps.example/dev", navigate(main, R.id.nav_more_apps).getDataString());
        assertEquals("https://apps.example/news", navigate(main, R.id.nav_feedback).getDataString());
    }

    @Test
    public void storedBannerIdShowsABannerOnEveryScreen() {
        prefs().edit().putString("banner", "banner-1").apply();
        // One Intent carries every extra any of the four screens reads, so it serves both
        // CategoryActivity and OpenWebsiteActivity.
        Intent withExtras = new Intent().putExtra("NAME", "Kenya").putExtra("ID", 3).putExtra("LINK", "https://nation.africa");
        Activity[] screens = {
                Robolectric.buildActivity(MainActivity.class).setup().get(),
                Robolectric.buildActivity(CategoryActivity.class, withExtras).setup().get(),
                Robolectric.buildActivity(FavoritesActivity.class).setup().get(),
                Robolectric.buildActivity(OpenWebsiteActivity.class, withExtras).setup().get()};
        // CategoryActivity uses MainActivity's banner frame id; each frame's first child must be a
        // smart-size banner with the stored unit id.
        int[] frames = {R.id.mainBannerFrame, R.id.mainBannerFrame, R.id.favoritesBannerFrame, R.id.aboutBannerFrame};
        for (int i = 0; i < screens.length; i++) {
            FrameLayout frame = screens[i].findViewById(frames[i]);
            AdView ad = (AdView) frame.getChildAt(0);
            assertEquals("banner-1", ad.getAdUnitId());
            assertEquals(AdSize.SMART_BANNER, ad.getAdSize());
        }
    }

    @Test
    public void interstitialShowsOnEverySecondExit() {
        prefs().edit().putString("interstitial", "interstitial-1").apply();
        OpenWebsiteActivity first = openSite();
        // idle delivers the posted interstitial load, so the ad is ready before back is pressed.
        idle();
        // Clearing toasts drops the "Ad loaded" toast, so a later toast can only come from an ad
        // being shown.
        ShadowToast.reset();
        first.onBackPressed();
        assertTrue(first.isFinishing());
        // The first exit flips the stored counter from 0 to 1 and shows no ad; the second exit,
        // with the counter at 1, shows the ad, which the listener reports as "Ad opened".
        assertNull(ShadowToast.getTextOfLatestToast());

        OpenWebsiteActivity second = openSite();
        idle();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals("Ad opened", ShadowToast.getTextOfLatestToast());
    }
}
