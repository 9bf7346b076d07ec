/*
 * A tappable bitmap button: the constructor fixes a rectangle of the scaled bitmap's size around a
 * centre, draw stretches the whole bitmap into it, and contains hit-tests against that same
 * rectangle.
 */
package com.km.photos.famous.textoverimageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The add-photo button drawn on a frame slot: the bitmap scaled into bounds around a centre.
 */
public class ImageOverlay {
    private final Bitmap bitmap;
    public RectF bounds;
    public boolean hidden;
    /** One-based slot number and the number of slots. */
    public int position, total;

    public ImageOverlay(Bitmap bitmap, float centerX, float centerY, float scale) {
        this.bitmap = bitmap;
        // These are half sizes: a 100x60 bitmap at scale 0.5 centred at (200, 300) gets bounds
        // from 175 to 225 across and from 285 to 315 down.
        float w = bitmap.getWidth() * scale / 2, h = bitmap.getHeight() * scale / 2;
        bounds = new RectF(centerX - w, centerY - h, centerX + w, centerY + h);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, bounds, null);
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }
}
