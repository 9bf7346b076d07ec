package com.ads.core;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad network's banner loader. It loads nothing and leaves the container empty.
 */
public class BannerAd {

    public static void load(Activity activity, FrameLayout container, int position) {
    }
}
