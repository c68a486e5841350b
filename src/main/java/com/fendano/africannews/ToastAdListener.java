/*
 * Turns three ad callbacks (a load, a failed load with its error code, an opened ad) into short
 * toasts on the given context, so the latest toast tells which ad event arrived last.
 */
package com.fendano.africannews;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

/**
 * Shows a short toast for each ad event that it hears.
 */
public class ToastAdListener extends AdListener {
    private Context mContext;

    public ToastAdListener(Context context) {
        mContext = context;
    }

    @Override
    public void onAdLoaded() {
        Toast.makeText(mContext, "Ad loaded", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The error code is appended as a bare number, so code 2 gives text ending in ": 2".
        Toast.makeText(mContext, "Ad failed to load: " + errorCode, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdOpened() {
        Toast.makeText(mContext, "Ad opened", Toast.LENGTH_SHORT).show();
    }
}
