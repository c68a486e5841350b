/*
 * Shows one news site in a WebView using the LINK, NAME and ID intent extras. It adds banner and
 * interstitial ads whose unit IDs come from shared preferences, and lets the user toggle the site
 * in a SQLite favorites table or share an app link. onCreate reads the extras and requests the
 * ads, then loads the page only if a network is connected; otherwise webView stays null. Back
 * navigation first walks the WebView history, and on leaving, a stored 0/1 counter decides whether
 * the preloaded interstitial is shown. Favorite state is re-read from the database, keyed by mId,
 * whenever the menu is built or toggled.
 */
package com.fendano.africannews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class OpenWebsiteActivity extends AppCompatActivity {
    /**
     * Stays null when onCreate finds no connection, so onBackPressed checks it before use.
     */
    private WebView webView;
    private String mWebsiteUrl = "";
    private String mWebsiteName = "";
    /**
     * Key of this site's row in the favorites table; defaults to 0 when the ID extra is missing.
     */
    private int mId = 0;
    /**
     * Created only when a non-empty interstitial unit ID is stored; otherwise it stays null.
     */
    private InterstitialAd mInterstitial;

    /**
     * Name of the preferences file that every getter and updater below reads and writes.
     */
    public static final String MY_SHARED_INFO = "mySharedInfo";
    public static final String APP_LINK_PREF = "applink";
    public static final String BANNER_PREF = "banner";
    public static final String INTERSTITIAL_PREF = "interstitial";
    public static final String FAVORITE_PREF = "favorite";
    /**
     * Holds 0 or 1 as written by onBackPressed, toggling on each exit from the activity.
     */
    public static final String AD_COUNT_PREF = "addcount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_website);
        mWebsiteUrl = getIntent().getStringExtra("LINK");
        mWebsiteName = getIntent().getStringExtra("NAME");
        mId = getIntent().getIntExtra("ID", 0);
        setTitle(mWebsiteName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Kept final so the WebViewClient callbacks can show it when a page starts loading and
        // hide it when the page finishes.
        final View loadingIndicator = findViewById(R.id.about_loading_indicator);
        // Ads are requested before, and regardless of, the connectivity check below.
        loadBannerAd();
        loadInterstitial();
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        if (networkInfo != null && networkInfo.isConnected()) {
            webView=(WebView)findViewById(R.id.about_webview);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
            webView.loadUrl(mWebsiteUrl);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
        } else {
            Toast.makeText(this,
                    "No internet connection",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // webView is null when onCreate found no connection; back then goes straight to the exit
        // path.
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // The counter alternates per exit. With count 0 it stores 1 and shows nothing; with
            // count 1 it stores 0 and shows the interstitial if it has loaded, so at most every
            // second exit shows an ad.
            int count = getAdCount();
            if(count >= 1) {
                updateAdCount(0);
                if(mInterstitial != null && mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
            }else {
                updateAdCount(1);
            }
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions_btns, menu);
        // Queries the database each time the menu is built, so the star icon matches the stored
        // favorite state.
        if(inFavorite()) {
            menu.findItem(R.id.favorite).setIcon(R.drawable.grade_accent);
        }else {
            menu.findItem(R.id.favorite).setIcon(R.drawable.grade_white);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routing Up through onBackPressed gives it the same WebView history and
                // ad-counter handling as the back key.
                onBackPressed();
                return true;
            case R.id.favorite:
                // The icon is set on the clicked item directly, so the menu needs no rebuild after
                // the toggle.
                if(inFavorite()){
                    deleteFavorite();
                    item.setIcon(R.drawable.grade_white);
                    Toast.makeText(this, "Removed from Favorites", Toast.LENGTH_SHORT).show();
                }else {
                    addFavorite();
                    item.setIcon(R.drawable.grade_accent);
                    Toast.makeText(this, "Added to Favorites", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // getAppLink falls back to a built-in URL when no app link preference is stored.
                String shareBody = "Download African News in English App \n " + getAppLink();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "share via  "));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inserts the current id, name and URL. Name and URL are bound as arguments, while mId, an
     * int, is concatenated into the SQL. Returns true unconditionally.
     */
    private boolean addFavorite() {
        AssetsDBHelper DBHelper = new AssetsDBHelper(this);
        SQLiteDatabase db = DBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("INSERT INTO favorites (id, name, link) VALUES (" +
                mId + ", ?, ?)",
                new String[]{String.valueOf(mWebsiteName), String.valueOf(mWebsiteUrl)});
        try {
            while (cursor.moveToNext()) {
                // stepping the cursor makes rawQuery run the statement
            }
        }finally {
            cursor.close();
            DBHelper.close();
        }
        return true;
    }

    /**
     * Removes every row whose id equals mId, opening and closing its own helper just as
     * addFavorite does.
     */
    private boolean deleteFavorite() {
        AssetsDBHelper DBHelper = new AssetsDBHelper(this);
        SQLiteDatabase db = DBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("DELETE FROM favorites WHERE id=" + mId, null);
        try {
            while (cursor.moveToNext()) {
                // stepping the cursor makes rawQuery run the statement
            }
        }finally {
            cursor.close();
            DBHelper.close();
        }
        return true;
    }

    /**
     * found becomes true if at least one row has id mId, so duplicate rows still read as a single
     * favorite.
     */
    private boolean inFavorite() {
        AssetsDBHelper DBHelper = new AssetsDBHelper(this);
        SQLiteDatabase db = DBHelper.getReadableDatabase();
        boolean found = false;
        Cursor cursor = db.rawQuery("SELECT * FROM favorites WHERE id=" + mId, null);
        try {
            while (cursor.moveToNext()) {
                found = true;
            }
        }finally {
            cursor.close();
            DBHelper.close();
        }
        return found;
    }

    /**
     * An empty stored banner ID, which is also the default when none is saved, skips the banner
     * entirely.
     */
    public void loadBannerAd(){
        String mBannerAdId = getBannerId();
        if(!mBannerAdId.equals("")) {
            FrameLayout adFL = (FrameLayout) findViewById(R.id.aboutBannerFrame);
            final AdView myAdView = new AdView(this);

            myAdView.setAdSize(AdSize.SMART_BANNER);

            myAdView.setAdUnitId(mBannerAdId);

            adFL.addView(myAdView);

            AdRequest adRequest = new AdRequest.Builder().build();

            myAdView.loadAd(adRequest);
        }
    }

    /**
     * Follows the same empty-ID rule as the banner. The ad is preloaded here so onBackPressed can
     * show it only once isLoaded is true; ToastAdListener receives its ad events.
     */
    public void loadInterstitial() {
        String mInterstitialAdId = getInterstitialId();
        if(!mInterstitialAdId.equals("")) {
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(mInterstitialAdId);
            mInterstitial.setAdListener(new ToastAdListener(this));

            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitial.loadAd(adRequest);
        }
    }

    private String getInterstitialId() {
        SharedPreferences sharedPref = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sharedPref.getString(INTERSTITIAL_PREF,"");
    }

    private String getBannerId() {
        SharedPreferences sharedPref = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sharedPref.getString(BANNER_PREF,"");
    }

    private String getFavoritesString() {
        SharedPreferences sharedPref = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sharedPref.getString(FAVORITE_PREF,"");
    }

    private void updateFavorites(String favo) {
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(FAVORITE_PREF, favo).apply();
    }

    private String getAppLink() {
        SharedPreferences sharedPref = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sharedPref.getString(APP_LINK_PREF,"http://www.appmaker.example");
    }

    /**
     * Defaults to 0, so the first exit after install never shows an interstitial.
     */
    private int getAdCount() {
        SharedPreferences sharedPref = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sharedPref.getInt(AD_COUNT_PREF, 0);
    }

    private void updateAdCount(int c) {
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sp.edit().putInt(AD_COUNT_PREF, c).apply();
    }
}
