// Stand-in for Google Mobile Ads, an ad service that no reachable registry serves: a load succeeds
// when an ad unit id is set, and show() draws nothing but logs one line.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener = new AdListener();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // The outcome comes later on the main thread; 1 is the invalid request error code
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only an empty or null id fails here, unlike the real network load.
            if (adUnitId == null || adUnitId.isEmpty()) adListener.onAdFailedToLoad(1);
            else adListener.onAdLoaded();
        });
    }

    public void show() {
        Log.i("InterstitialAd", "show " + adUnitId);
    }
}
