/*
 * A single-method callback interface that hands one bitmap to its implementer.
 */
package com.km.photos.famous.listeners;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that BitmapLoadTask loaded, or null when it could not be loaded.
 */
public interface OnFrameSelectListener {
    void onBitmapLoaded(Bitmap bitmap);
}
