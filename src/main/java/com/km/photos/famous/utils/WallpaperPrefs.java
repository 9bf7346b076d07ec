/*
 * Static getters and setters over the default shared preferences, each tied to one key, with a
 * default returned until something is saved. The setters use apply, so the write finishes in the
 * background, but later reads in this process already see the new value.
 */
package com.km.photos.famous.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * Saved settings of the editors: brush size, and the text, colour, font and style of new text
 * items.
 */
public class WallpaperPrefs {

    private static SharedPreferences prefs(Context context) {
        // Every accessor reads this one preferences file, the same file PickerPrefs uses.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getBrushSize(Context context) {
        return prefs(context).getInt("brush_size", 10);
    }

    public static String getText(Context context) {
        // Read by ImageItem's first constructor as the text of a new item.
        return prefs(context).getString("text", "Acme");
    }

    public static void setText(Context context, String text) {
        prefs(context).edit().putString("text", text).apply();
    }

    public static int getTextColor(Context context) {
        // Read by ImageItem when no hex colour is given.
        return prefs(context).getInt("text_color", Color.WHITE);
    }

    public static void setTextColor(Context context, int color) {
        prefs(context).edit().putInt("text_color", color).apply();
    }

    public static void setFontIndex(Context context, int index) {
        prefs(context).edit().putInt("font_index", index).apply();
    }

    /** Path of a font file; empty means the default typeface. */
    public static String getFont(Context context) {
        return prefs(context).getString("font", "");
    }

    /** A Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
    public static int getTypefaceType(Context context) {
        // Defaults to 0, which is Typeface.NORMAL.
        return prefs(context).getInt("text_style", 0);
    }

    public static void setTextStyle(Context context, int style) {
        prefs(context).edit().putInt("text_style", style).apply();
    }

    /** Text size in dp, as a decimal string. */
    public static String getTextSize(Context context) {
        // Stored as a string, so callers must parse it; the default is "24".
        return prefs(context).getString("text_size", "24");
    }

    public static int getTextAlpha(Context context) {
        // Ranges from 0 to 255, and is fully opaque by default.
        return prefs(context).getInt("text_alpha", 255);
    }

    /** Live wallpaper: milliseconds between two pictures. */
    public static long getSwitchInterval(Context context) {
        // Defaults to 10 seconds.
        return prefs(context).getLong("switch_interval", 10000);
    }

    public static void setSwitchInterval(Context context, long millis) {
        prefs(context).edit().putLong("switch_interval", millis).apply();
    }

    /** Live wallpaper: set to restart the slideshow at its first picture, cleared by the renderer. */
    public static boolean isResetRequested(Context context) {
        return prefs(context).getBoolean("reset_requested", false);
    }

    public static void setResetRequested(Context context, boolean requested) {
        prefs(context).edit().putBoolean("reset_requested", requested).apply();
    }
}
