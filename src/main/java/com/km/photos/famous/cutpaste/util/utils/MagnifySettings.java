/*
 * Reads and writes three user settings: the magnifier flag for cutting, the magnifier flag for
 * advanced editing, and a stored colour. They live in a private SharedPreferences file named after
 * the app_name string. Each setter commits before returning, so a getter called right after sees
 * the new value.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Color;

import com.km.photos.famous.R;

public class MagnifySettings {

    public static void setCutMagnifyEnabled(Context context, boolean enabled) {
        // The file name comes from the app_name resource, so changing that string makes every
        // setting start again from its default.
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("cut magnify enable", enabled).commit();
    }

    public static void setAdvanceEditMagnifyEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("advance edit magnify enable", enabled).commit();
    }

    public static boolean isCutMagnifyEnabled(Context context) {
        // Both magnifier flags default to true when never set.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("cut magnify enable", true);
    }

    public static boolean isAdvanceEditMagnifyEnabled(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("advance edit magnify enable", true);
    }

    public static void setStoredColor(Context context, int color) {
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("setColor", color).commit();
    }

    public static int getStoredColor(Context context) {
        // The colour defaults to Color.WHITE until one is stored.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("setColor", Color.WHITE);
    }

}
