/*
 * Colour filters applied pixel by pixel with a 3 x 4 matrix. Each public method picks one matrix
 * and passes it to apply, which returns a new ARGB_8888 bitmap and leaves the source unchanged.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.graphics.Bitmap;

/**
 * Colour filters for cut-outs. Each returns a new bitmap and keeps every pixel's alpha.
 */
public class BitmapEffects {

    /**
     * Standard luma weights repeated in all three rows, so red, green and blue come out equal.
     */
    private static final float[] GREY = {
            0.299f, 0.587f, 0.114f, 0,
            0.299f, 0.587f, 0.114f, 0,
            0.299f, 0.587f, 0.114f, 0};

    /**
     * The weights sum to well under one and the offsets add a warm base, so contrast falls: white
     * becomes about (223, 196, 158).
     */
    private static final float[] OLD_PHOTO = {
            0.18f, 0.35f, 0.07f, 70,
            0.16f, 0.31f, 0.06f, 55,
            0.13f, 0.25f, 0.05f, 35};

    /**
     * Rows sum above one, so light colours clip: white gives 1.351 * 255 in red, clamped to 255.
     */
    private static final float[] SEPIA = {
            0.393f, 0.769f, 0.189f, 0,
            0.349f, 0.686f, 0.168f, 0,
            0.272f, 0.534f, 0.131f, 0};

    /**
     * Each channel becomes 255 minus itself: red 200 becomes 55.
     */
    private static final float[] NEGATIVE = {
            -1, 0, 0, 255,
            0, -1, 0, 255,
            0, 0, -1, 255};

    public static Bitmap toBlackAndWhite(Bitmap source) {
        return apply(source, GREY);
    }

    /**
     * A faded, brownish grey of low contrast.
     */
    public static Bitmap toOldPhoto(Bitmap source) {
        return apply(source, OLD_PHOTO);
    }

    public static Bitmap toSepia(Bitmap source) {
        return apply(source, SEPIA);
    }

    /**
     * The colour negative.
     */
    public static Bitmap toExtraEffect(Bitmap source) {
        return apply(source, NEGATIVE);
    }

    /**
     * Each output channel is a row of m: red, green and blue weights, then an offset.
     */
    private static Bitmap apply(Bitmap source, float[] m) {
        int w = source.getWidth(), h = source.getHeight();
        // Holds every pixel at once, so memory grows with width times height.
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            int[] out = new int[3];
            for (int c = 0; c < 3; c++) {
                float v = m[c * 4] * r + m[c * 4 + 1] * g + m[c * 4 + 2] * b + m[c * 4 + 3];
                // Results are rounded and clamped to 0..255, which is what limits sepia's overflow
                // and the negative's sign.
                out[c] = Math.max(0, Math.min(255, Math.round(v)));
            }
            // Alpha is copied from the source pixel, so transparent areas of a cut-out stay
            // transparent.
            pixels[i] = (p & 0xff000000) | (out[0] << 16) | (out[1] << 8) | out[2];
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
