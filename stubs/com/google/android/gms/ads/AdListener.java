// Stand-in for Google's mobile ads service (not the real library): no ad service is asked.
package com.google.android.gms.ads;

/** Hears the events that AdView and InterstitialAd report. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
