/*
 * Decodes an image file in two passes into a Bitmap no larger than asked, shrinking it by powers
 * of two.
 */
package com.km.photos.famous.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files small enough for the screen.
 */
public class BitmapLoader {

    /**
     * Decodes the file with the power-of-two sample size that brings it within reqWidth x
     * reqHeight: a 4000x3000 photo asked for 540x960 is decoded at 500x375. Null when the file
     * cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the first decode returns no bitmap and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // For 4000x3000 against 540x960 the width alone drives it: 4000, 2000 and 1000 are too
        // wide, and then 500 fits at sample 8.
        while (options.outWidth / sample > reqWidth || options.outHeight / sample > reqHeight) {
            sample *= 2;
        }
        // A fresh Options object is used so that the second decode really produces pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
