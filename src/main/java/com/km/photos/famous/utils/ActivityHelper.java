/*
 * Keeps a final reference to the Activity passed to the constructor and nothing else.
 */
package com.km.photos.famous.utils;

import android.app.Activity;

/**
 * Holds the editor screen it was made for.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
