/*
 * Lists the websites of one category and opens a tapped website in OpenWebsiteActivity, passing
 * its name, link and id. The category id and title come from the launching intent. onCreate reads
 * the matching rows from the bundled database into mWebsites and then copies them into the
 * adapter. A banner ad is added only when a banner unit id has already been stored in the shared
 * preferences file. That file also holds the per-install user id, and onCreate creates the id
 * there if it is still missing.
 */
package com.fendano.africannews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class CategoryActivity extends AppCompatActivity {

    /**
     * These preference file and key names are the same strings MainActivity uses, so both
     * activities read and write the same stored values.
     */
    public static final String MY_SHARED_INFO = "mySharedInfo";
    public static final String BANNER_PREF = "banner";
    public static final String INTERSTITIAL_PREF = "interstitial";
    public static final String APP_LINK_PREF = "applink";
    public static final String DEV_LINK_PREF = "devlink";
    public static final String APP_USER_ID = "userid";

    /**
     * Stays 0 until the banner's listener reports a successful load, then becomes 1; loadBannerAd
     * builds a new banner only while it is 0.
     */
    private int mBannerFlag = 0;

    private ArrayList<Website> mWebsites;
    private WebsiteAdapter mAdapter;
    private InterstitialAd mInterstitial;
    private long mUserId = 0;

    private String mCategoryName = "";
    private int mCategoryId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // A missing "ID" extra falls back to 0, so the query then matches only rows whose
        // category_id is 0.
        mCategoryName = getIntent().getStringExtra("NAME");
        mCategoryId = getIntent().getIntExtra("ID", 0);
        setTitle(mCategoryName);

        // Reading the id creates and stores one if none exists yet, so the id is set whichever
        // activity runs first.
        mUserId = getAppUserId();

        mWebsites = new ArrayList<Website>();
        ListView websiteListView = (ListView) findViewById(R.id.list);
        // The adapter starts with its own empty list; rows are first gathered in mWebsites and
        // handed over in one addAll after the cursor is read.
        mAdapter = new WebsiteAdapter(this, new ArrayList<Website>());
        websiteListView.setAdapter(mAdapter);

        // When no banner id has been saved yet, the stored value is empty and no ad view is added.
        loadBannerAd();


        websiteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId){

                // Positions match the adapter's items, which are the query rows in cursor order.
                final Website currentWebsite = mAdapter.getItem(position);

                    Intent websiteIntent = new Intent(getBaseContext(), OpenWebsiteActivity.class);
                    websiteIntent.putExtra("NAME", currentWebsite.getNewspaperName());
                    websiteIntent.putExtra("LINK", currentWebsite.getLink());
                    websiteIntent.putExtra("ID", currentWebsite.getId());
                    startActivity(websiteIntent);
            }
        });

        AssetsDBHelper DBHelper = new AssetsDBHelper(this);
        SQLiteDatabase db = DBHelper.getReadableDatabase();
        // The category id is an int, so the concatenated query is, for example, "SELECT * FROM
        // websites WHERE category_id=3".
        Cursor cursor = db.rawQuery("SELECT * FROM websites WHERE category_id="+mCategoryId, null);
        try {
            mWebsites.clear();
            mAdapter.clear();
            while (cursor.moveToNext()) {
                // Each row must have name, link and id columns; getColumnIndex is looked up again
                // for every row.
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String link = cursor.getString(cursor.getColumnIndex("link"));
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                mWebsites.add(new Website(id, name, link));
            }
        } finally {
            // The cursor and helper are closed even if reading throws, and any rows read before a
            // failure are still added to the adapter.
            cursor.close();
            DBHelper.close();
            mAdapter.addAll(mWebsites);
        }


    }

    /**
     * Stores epoch seconds under "lastTime", the key whose value MainActivity compares against its
     * one-hour refresh window.
     */
    private void saveLastTime(long lastTime){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sp.edit().putLong("lastTime", lastTime).apply();
    }

    private long getLastTime(){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sp.getLong("lastTime", 0);
    }

    public void loadBannerAd(){
        String mBannerAdId = getBannerId();
        // Builds a banner only when none has loaded yet and a non-empty unit id is stored.
        if (mBannerFlag == 0 && !mBannerAdId.equals("")) {
            FrameLayout adFL = (FrameLayout) findViewById(R.id.mainBannerFrame);
            AdView myAdView = new AdView(this);
            // The banner is created in code and placed into the layout's FrameLayout, so the unit
            // id can come from preferences at run time.
            myAdView.setAdSize(AdSize.SMART_BANNER);
            myAdView.setAdUnitId(mBannerAdId);
            adFL.addView(myAdView);
            AdRequest adRequest = new AdRequest.Builder().build();

            myAdView.loadAd(adRequest);

            // A failed load resets the flag to 0, so a later call to this method may build another
            // banner.
            myAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mBannerFlag = 1;
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mBannerFlag = 0;
                }
            });
        }
    }

    /**
     * Each value is written through its own editor and apply(), so the four writes are queued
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
        // The fallback link is returned until a fetched app link has been saved.
        return sp.getString(APP_LINK_PREF, "http://www.appmaker.example");
    }

    private String getDeveloperLink(){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sp.getString(DEV_LINK_PREF, "http://www.appmaker.example");
    }

    /**
     * The id is the epoch time in seconds at the first call, because milliseconds are divided by
     * 1000 and truncated (5,999 ms gives 5). A stored 0 counts as unset, so the id is generated
     * once and then reused.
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
