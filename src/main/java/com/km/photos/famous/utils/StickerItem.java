/*
 * A fixed bitmap drawn through TransformItem, centred on the origin with filtering; placeAt
 * positions it by its top-left corner instead of its centre.
 */
package com.km.photos.famous.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A sticker or text-art bitmap on the canvas.
 */
public class StickerItem extends TransformItem {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public StickerItem(Bitmap bitmap, Resources r) {
        this.bitmap = bitmap;
    }

    /** Puts the sticker unscaled and unturned with its top-left at {x, y}. */
    public void placeAt(Resources r, int[] topLeft) {
        // Converts the corner into the centre that the base class keeps: a 100x40 sticker at {10,
        // 20} is centred at (60, 40).
        setState(topLeft[0] + bitmap.getWidth() / 2f, topLeft[1] + bitmap.getHeight() / 2f, 1, 1, 0);
    }

    @Override
    protected float getContentWidth() {
        return bitmap.getWidth();
    }

    @Override
    protected float getContentHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
    }
}
