package com.ads.core;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the ad network's interstitial manager, which cannot be had here. It never has an
 * ad loaded and shows none, so every screen goes on as if no ad were available.
 */
public class AdManager {

    public static void init(Application application) {
    }

    public static boolean isAdLoaded(Application application) {
        return false;
    }

    public static void showAd(Activity activity) {
    }
}
