/*
 * Shows the websites saved in the database's favorites table and opens a tapped one in
 * OpenWebsiteActivity with its name, link and id. The rows are read once in onCreate into
 * mWebsites, copied into the adapter, and the list shows an empty-state text when there are none.
 * A banner ad is added if a banner unit id is present in the shared preferences file that
 * MainActivity fills.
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
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class FavoritesActivity extends AppCompatActivity {

    /**
     * These names must equal the ones MainActivity writes under, or the banner id lookup returns
     * the empty default.
     */
    public static final String MY_SHARED_INFO = "mySharedInfo";
    public static final String BANNER_PREF = "banner";
    public static final String FAVORITE_PREF = "favorite";

    /** TextView that displays a message when list of websites is empty. */
    private TextView mEmptyStateTextView;
    private ArrayList<Website> mWebsites;
    private WebsiteAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        // Runs before the list is built; it only needs the banner frame view from the layout set
        // just above.
        loadBannerAd();


        mEmptyStateTextView = (TextView) findViewById(R.id.empty_view);

        mWebsites = new ArrayList<Website>();
        ListView websiteListView = (ListView) findViewById(R.id.list);
        mAdapter = new WebsiteAdapter(this, new ArrayList<Website>());

        websiteListView.setAdapter(mAdapter);
        // The ListView switches to this text view by itself whenever the adapter holds no items.
        websiteListView.setEmptyView(mEmptyStateTextView);

        AssetsDBHelper DBHelper = new AssetsDBHelper(this);
        SQLiteDatabase db = DBHelper.getReadableDatabase();
        // The favorites table is read in full with no filter or ordering, so rows appear in
        // whatever order SQLite returns them.
        Cursor cursor = db.rawQuery("SELECT * FROM favorites", null);
        try {
            mWebsites.clear();
            mAdapter.clear();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String link = cursor.getString(cursor.getColumnIndex("link"));
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                mWebsites.add(new Website(id, name, link));
            }
        } finally {
            // Closing in finally releases the cursor and database even when a read fails; rows
            // read up to that point are still shown.
            cursor.close();
            DBHelper.close();
            mAdapter.addAll(mWebsites);
        }

        websiteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId){

                // Positions index the adapter, which holds exactly the rows copied from mWebsites.
                final Website currentWebsite = mAdapter.getItem(position);


                Intent websiteIntent = new Intent(getBaseContext(), OpenWebsiteActivity.class);
                websiteIntent.putExtra("NAME", currentWebsite.getNewspaperName());
                websiteIntent.putExtra("LINK", currentWebsite.getLink());
                websiteIntent.putExtra("ID", currentWebsite.getId());
                startActivity(websiteIntent);

            }
        });

    }

    public void loadBannerAd(){
        String mBannerAdId = getBannerId();
        // Unlike the other activities, there is no loaded flag here, so each call with a non-empty
        // id adds another AdView to the frame.
        if (!mBannerAdId.equals("")) {
            FrameLayout adFL = (FrameLayout) findViewById(R.id.favoritesBannerFrame);
            AdView myAdView = new AdView(this);
            myAdView.setAdSize(AdSize.SMART_BANNER);
            myAdView.setAdUnitId(mBannerAdId);
            adFL.addView(myAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            myAdView.loadAd(adRequest);
        }
    }

    private String getBannerId(){
        SharedPreferences sp = getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sp.getString(BANNER_PREF, "");
    }

}
