/*
 * Builds bitmaps for frames and slot masks. createFrameBitmap paints a FrameLayouts layout one
 * pixel per frame unit and clears each slot to transparency, so photos drawn beneath show only
 * through the slots. createShapeBitmap scales a shape drawable into a square sized for the largest
 * FramePoint radius. Both rely on decodeBitmap, which reads resources at their raw pixel size so
 * frame units and pixels stay equal. Nothing is cached: each call allocates new bitmaps and keeps
 * no shared state apart from the public constants.
 */
package com.km.photos.famous.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.km.photos.famous.designerframe.FrameLayouts;

import java.util.List;

/**
 * Frame bitmaps and the values that map frame coordinates onto them.
 */
public class Dimens {

    /** Frame units per template unit: frame points are already in frame units. */
    public static float scale = 1f;

    /** Orientation of a designer frame bitmap. */
    public static final int landscape = 0, portrait = 1;

    /** Decodes a drawable at its pixel size, without density scaling; null on failure. */
    public static Bitmap decodeBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled off, a 100-pixel-wide drawable from any density folder decodes at 100
        // pixels and is not rescaled to the screen density.
        options.inScaled = false;
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (OutOfMemoryError e) {
            // Running out of memory yields null rather than an error, so every caller must check
            // the result.
            return null;
        }
    }

    /**
     * The designer frame of a FrameLayouts layout, one pixel per frame unit: a solid frame with
     * each photo slot cut out transparent.
     */
    public static Bitmap createFrameBitmap(Context context, int layout) {
        boolean wide = FrameLayouts.isLandscape(layout);
        // Width and height swap with orientation: a landscape layout is LONG_SIDE wide and
        // SHORT_SIDE high, a portrait layout the reverse.
        Bitmap frame = Bitmap.createBitmap(wide ? FrameLayouts.LONG_SIDE : FrameLayouts.SHORT_SIDE,
                wide ? FrameLayouts.SHORT_SIDE : FrameLayouts.LONG_SIDE, Bitmap.Config.ARGB_8888);
        // The whole bitmap is first filled opaque; only the slots cleared below become
        // transparent.
        frame.eraseColor(0xFF8D6E63);
        Paint clear = new Paint();
        // CLEAR mode sets every covered pixel to fully transparent instead of blending a colour
        // over it.
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Canvas canvas = new Canvas(frame);
        for (float[] s : FrameLayouts.getSlotCoordinates(layout)) {
            // Each slot is {centreX, centreY, width, height}; for example {200, 150, 100, 60}
            // clears x 150..250 and y 120..180.
            canvas.drawRect(s[0] - s[2] / 2, s[1] - s[3] / 2, s[0] + s[2] / 2, s[1] + s[3] / 2, clear);
        }
        return frame;
    }

    /**
     * The slot mask: the shape drawable (opaque shape on transparency) drawn into a square as
     * wide as the largest slot, 2 x radius in frame units of a frameWidth x frameHeight frame.
     * Drawn with an erasing paint at each frame point it punches the photo holes. Null when
     * there is no point or the shape cannot be decoded.
     */
    public static Bitmap createShapeBitmap(Context context, List<FramePoint> points, int sourceWidth,
                                           int sourceHeight, int shapeResId, int frameWidth, int frameHeight) {
        float radius = 0;
        for (FramePoint p : points) {
            // The largest radius wins, so one mask is big enough for every slot; an empty list
            // leaves it at 0.
            radius = Math.max(radius, p.getRadius());
        }
        Bitmap shape = decodeBitmap(context, shapeResId);
        // A zero radius, from an empty list or all-zero radii, gives null just as a failed decode
        // does.
        if (radius <= 0 || shape == null) {
            return null;
        }
        // The side rounds to whole pixels: a radius of 37.3 gives round(74.6) = 75.
        int side = Math.round(2 * radius);
        Bitmap mask = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // The null source rect takes the whole shape and stretches it to the square whatever its
        // own aspect; the filter flag smooths the scaling.
        new Canvas(mask).drawBitmap(shape, null, new RectF(0, 0, side, side), new Paint(Paint.FILTER_BITMAP_FLAG));
        return mask;
    }
}
