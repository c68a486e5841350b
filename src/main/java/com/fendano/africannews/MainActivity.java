/*
 * Shows the news categories from the bundled database and opens CategoryActivity for a tapped one,
 * with a navigation drawer leading to favorites, a developer page, a share sheet and the app link.
 * At most once an hour, and only with an active network, it starts a loader on a URL built from a
 * per-install user id. The JSON result supplies banner and interstitial ad unit ids and two links,
 * which are saved to shared preferences. Those stored values feed later loadBannerAd calls and the
 * drawer links, so until a fetch succeeds there is no banner and the links use their fallback.
 */
package com.fendano.africannews;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<String> {

    /**
     * A fixed loader id, so initLoader reconnects to the same loader instead of starting a second
     * one.
     */
    private static final int LOADER_ID = 1;
    /**
     * These keys are shared with CategoryActivity and FavoritesActivity, which read the values
     * saved here.
     */
    public static final String MY_SHARED_INFO = "mySharedInfo";
    public static final String BANNER_PREF = "banner";
    public static final String INTERSTITIAL_PREF = "interstitial";
    public static final String APP_LINK_PREF = "applink";
    public static final String DEV_LINK_PREF = "devlink";
    public static final String APP_USER_ID = "userid";

    /** Layout shown while the remote settings are loading. */
    private RelativeLayout mWaitLayout;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;
    private NavigationView mNavigationView;

    private ArrayList<Website> mWebsites;

    private WebsiteAdapter mAdapter;



    private InterstitialAd mInterstitial;

    /**
     * The full request URL, set in onCreate before any loader is started, because onCreateLoader
     * reads it.
     */
    private String mQuery = "";
    private String baseQuery = "http://appmaker.example/appsdata/africannews/";

    private String mJsonString;
    private LoaderManager mLoaderManager;

    public static final String LOG_TAG = MainActivity.class.getName();
    /**
     * Stays 0 until the banner reports a successful load; loadBannerAd creates a banner only while
     * it is 0.
     */
    private int mBannerFlag = 0;
    private long mUserId = 0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created and stored on first launch; the value is appended to the settings URL further
        // down.
        mUserId = getAppUserId();

        mWebsites = new ArrayList<Website>();
        ListView websiteListView = (ListView) findViewById(R.id.list);
        // The adapter gets its own empty list and is filled with one addAll after the category
        // rows are read.
        mAdapter = new WebsiteAdapter(this, new ArrayList<Website>());

        websiteListView.setAdapter(mAdapter);

        // The banner uses the id saved by an earlier fetch, so on a first launch nothing is shown
        // even if this run's fetch succeeds.
        loadBannerAd();

        mWaitLayout = (RelativeLayout) findViewById(R.id.waitLayout);
        // Hidden until a fetch actually starts, then hidden again in onLoadFinished.
        mWaitLayout.setVisibility(View.GONE);


        websiteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId){

                // Each list item is a category stored as a Website with an empty link, so its id
                // is the category id that CategoryActivity filters on.
                final Website currentWebsite = mAdapter.getItem(position);
                                        Intent websiteIntent = new Intent(getBaseContext(), CategoryActivity.class);
                    websiteIntent.putExtra("NAME", currentWebsite.getNewspaperName());
                    websiteIntent.putExtra("ID", currentWebsite.getId());
                    startActivity(websiteIntent);
            }
        });


        // The toggle is registered as a drawer listener and synced so the action bar icon matches
        // the drawer's open or closed state.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_main);
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();

        // Shows the home button, whose taps onOptionsItemSelected passes to the toggle to open or
        // close the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                switch (id){
                    case R.id.nav_favorites : {
                        Intent favoIntent = new Intent(MainActivity.this, FavoritesActivity.class);
                        startActivity(favoIntent);
                        break;
                    }

                    case R.id.nav_more_apps : {
                        // Uses the fetched developer link or, before any fetch, the fallback
                        // returned by getDeveloperLink.
                        Uri devUrl = Uri.parse(getDeveloperLink());
                        Intent devIntent = new Intent(Intent.ACTION_VIEW, devUrl);
                        startActivity(devIntent);
                        break;
                    }

                    case R.id.nav_share : {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // The share text ends with the stored app link, or its fallback when none
                        // has been fetched.
                        String shareBody = "Download African News in English App \n " + getAppLink();
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(shareIntent, "share via"));
                        break;
                    }

                    case R.id.nav_feedback :{
                        Uri appUrl = Uri.parse(getAppLink());
                        Intent appIntent = new Intent(android.content.Intent.ACTION_VIEW, appUrl);
                        startActivity(appIntent);
                        break;
                    }
                }
                return true;
            }
        });

        // Categories come from the bundled database, so the list appears without any network
        // access.
        SQLiteAssetHelper sqLiteAssetHelper=new AssetsDBHelper(MainActivity.this);
        SQLiteDatabase db = sqLiteAssetHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM categories", null);
        try {
            mWebsites.clear();
            mAdapter.clear();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // Category rows carry no link, so an empty one is stored.
                String link = "";
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                mWebsites.add(new Website(id, name, link));
            }
        } finally {
            // Closing happens in finally so the cursor and helper are released even if a row read
            // throws.
            cursor.close();
            sqLiteAssetHelper.close();
            mAdapter.addAll(mWebsites);
        }



        // For example, with a user id of 1234 the request URL is baseQuery followed by "1234".
        mQuery = baseQuery + mUserId;
        // lastTime and cTime are both epoch seconds, and a fetch needs more than 3600 of them
        // since the last saved time. A first run has lastTime 0, so it always fetches. After a
        // fetch at 10,000, a launch at 13,000 skips (3,000 ≤ 3,600), while a launch at 13,601
        // fetches again.
        long lastTime = getLastTime();
        long cTime = System.currentTimeMillis() / 1000L;
        long deltaTime = 3600;
        if(cTime - lastTime > deltaTime) {
            // Get a reference to the ConnectivityManager to check state of network connectivity
            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);

            // Get details on the currently active default data network
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            // If there is a network connection, fetch data
            if (networkInfo != null && networkInfo.isConnected()) {
                // The wait layout covers the list only while a request is actually running.
                mWaitLayout.setVisibility(View.VISIBLE);
                mLoaderManager = getLoaderManager();
                // initLoader reuses an existing loader with this id, for example across a
                // configuration change, instead of requesting again.
                mLoaderManager.initLoader(LOADER_ID, null, this);

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; other items go to
        // the default handling.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // The loader receives the URL built in onCreate; its string result arrives in
        // onLoadFinished.
        return new WebsiteLoader(this, mQuery);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String strJsonData) {
        // The wait layout is hidden for any result, including a null or empty one.
        mWaitLayout.setVisibility(View.GONE);
        if ((strJsonData != null) && (!strJsonData.isEmpty()))
        {
            // The time is saved before parsing, so malformed or incomplete JSON still postpones
            // the next fetch by an hour.
            long cLastTime = System.currentTimeMillis() / 1000L;

            saveLastTime(cLastTime);
            try {
                JSONObject baseJsonResponse = new JSONObject(strJsonData);

                // getString throws JSONException when any of the four keys is missing; then none
                // of the values are saved.
                String bAdID = baseJsonResponse.getString("banner");
                String iAdID = baseJsonResponse.getString("interstitial");
                String appLink = baseJsonResponse.getString("app_link");
                String devLink = baseJsonResponse.getString("dev_link");

                // Saved values are used from the next loadBannerAd call and the next drawer tap
                // onward; the banner already set up is not rebuilt here.
                saveSharedInfo(bAdID, iAdID, appLink, devLink);


            } catch (JSONException e) {

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    private void saveLastTime(long lastTime){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sp.edit().putLong("lastTime", lastTime).apply();
    }

    /**
     * Returns 0 when no fetch time has been saved, which makes the first launch fetch.
     */
    private long getLastTime(){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sp.getLong("lastTime", 0);
    }

    /**
     * The banner is built in code inside the FrameLayout so its unit id can come from preferences.
     */
    public void loadBannerAd(){
        String mBannerAdId = getBannerId();
        if (mBannerFlag == 0 && !mBannerAdId.equals("")) {
            FrameLayout adFL = (FrameLayout) findViewById(R.id.mainBannerFrame);
            AdView myAdView = new AdView(this);
            myAdView.setAdSize(AdSize.SMART_BANNER);
            myAdView.setAdUnitId(mBannerAdId);
            adFL.addView(myAdView);
            AdRequest adRequest = new AdRequest.Builder().build();

            myAdView.loadAd(adRequest);

            myAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mBannerFlag = 1;
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load resets the flag, so a later call may create a fresh banner.
                    mBannerFlag = 0;
                }
            });
        }
    }

    /**
     * Each key is written through its own editor and apply(), so the four writes are queued
     * separately and asynchronously.
     */
    private void saveSharedInfo(String bAdId, String iAdId, String appLink, String devLink){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(BANNER_PREF, bAdId).apply();
        sp.edit().putString(INTERSTITIAL_PREF, iAdId).apply();
        sp.edit().putString(APP_LINK_PREF, appLink).apply();
        sp.edit().putString(DEV_LINK_PREF, devLink).apply();
    }

    private String getBannerId(){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sp.getString(BANNER_PREF, "");
    }

    private String getInterstitialId(){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sp.getString(INTERSTITIAL_PREF, "");
    }

    private String getAppLink(){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sp.getString(APP_LINK_PREF, "http://www.appmaker.example");
    }

    private String getDeveloperLink(){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sp.getString(DEV_LINK_PREF, "http://www.appmaker.example");
    }

    /**
     * On first use, current epoch seconds become the id (milliseconds divided by 1000, e.g. 5,999
     * ms gives 5). A stored 0 counts as unset, so the id is generated once and then reused.
     */
    private long getAppUserId(){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        long userId = sp.getLong(APP_USER_ID, 0);
        if (userId == 0){
            userId = System.currentTimeMillis() / 1000L;
            sp.edit().putLong(APP_USER_ID, userId).apply();
        }
        return userId;
    }

}
