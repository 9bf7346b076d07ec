/*
 * One int in the default shared preferences under the key picker_color, read back as -1 when
 * nothing has been saved yet.
 */
package com.km.photos.famous.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The drawing picker's last value, offered again the next time a picker opens.
 */
public class PickerPrefs {

    public static int getColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("picker_color", -1);
    }

    public static void setColor(Context context, int color) {
        // apply writes in the background, but a following getColor already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("picker_color", color).apply();
    }
}
