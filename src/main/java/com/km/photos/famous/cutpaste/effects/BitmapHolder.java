/*
 * Shared slot passing a bitmap to and from FlipTask between screens.
 */
package com.km.photos.famous.cutpaste.effects;

import android.graphics.Bitmap;

/**
 * The input and output of the flip effects.
 */
public class BitmapHolder {
    public static Bitmap bitmap;
}
