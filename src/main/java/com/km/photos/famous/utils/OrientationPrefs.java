/*
 * Fills one static list with the wallpaper's pictures, each decoded and resized to a fixed texture
 * size; a later call empties the list and refills it.
 */
package com.km.photos.famous.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.lwp.bean.WallpaperCatalog;

import java.util.ArrayList;

/**
 * The bitmaps the live wallpaper shows, decoded from WallpaperCatalog's list for the screen's
 * orientation: pictureFrameList when landscape, wallpaperList when portrait.
 */
public class OrientationPrefs {
    public static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * Scales each picture to a power-of-two size in the orientation's shape, as OpenGL ES 1
     * textures need.
     */
    public static void loadBitmaps(Context context, boolean landscape) {
        bitmaps.clear();
        int width = landscape ? 1024 : 512;
        int height = landscape ? 512 : 1024;
        // Entries whose decode returns null are skipped, so the list can be shorter than the
        // catalogue's list.
        for (String uri : landscape ? WallpaperCatalog.pictureFrameList : WallpaperCatalog.wallpaperList) {
            Bitmap source = Dimens.decodeBitmap(context, WallpaperCatalog.resourceIdForUri(uri));
            if (source != null) {
                // Stretches each picture to exactly 1024x512 or 512x1024, whatever the shape of
                // the source.
                bitmaps.add(Bitmap.createScaledBitmap(source, width, height, true));
            }
        }
    }
}
