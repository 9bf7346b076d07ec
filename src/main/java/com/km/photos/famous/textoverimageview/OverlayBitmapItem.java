/*
 * Wraps a bitmap as a TransformItem. The base class keeps the centre, scale and angle, and calls
 * back here for the bitmap's size and to draw it centred on the origin, through a paint that
 * setPaint can swap, for example for an erasing one. load or place gives the first position, and
 * gestures then move the item through the base class. The getMin and getMax methods give its
 * scaled box without rotation. The nested OverlayCallback carries one gesture state between
 * GestureTracker and the items.
 */
package com.km.photos.famous.textoverimageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.photos.famous.utils.TransformItem;

import java.util.Random;

/**
 * A movable bitmap: a photo placed in a frame slot, a loose collage photo, or a slot mask drawn
 * with an erasing paint.
 */
public class OverlayBitmapItem extends TransformItem {
    private static final Random RANDOM = new Random();
    private Bitmap bitmap;
    /**
     * Bitmap filtering smooths the image when the canvas scales or rotates it.
     */
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private String path;
    private RectF frameRect;
    private boolean inFrame;

    public OverlayBitmapItem(Bitmap bitmap, Resources r) {
        this.bitmap = bitmap;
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
        // The offsets put the bitmap's middle at the origin, where TransformItem.draw has already
        // moved, turned and scaled the canvas.
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
    }

    /** Fits the bitmap into the rect; frameOverlay marks a slot mask, placed the same way. */
    public void place(Resources r, RectF rect, boolean frameOverlay) {
        place(r, rect);
    }

    /** Default placement: half the shorter screen side, somewhere around the screen's middle. */
    public void load(Resources r) {
        DisplayMetrics dm = r.getDisplayMetrics();
        // Example: on a 1080x1920 screen a 2000x1000 bitmap gets s = 540 / 2000 = 0.27, so its
        // longer side becomes 540 pixels.
        float s = Math.min(dm.widthPixels, dm.heightPixels) / 2f
                / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Each centre coordinate is drawn uniformly from 25% up to 75% of that screen side, so the
        // item always starts inside the middle half of the screen.
        setState(dm.widthPixels * (0.25f + RANDOM.nextFloat() / 2),
                dm.heightPixels * (0.25f + RANDOM.nextFloat() / 2), s, s, 0);
    }

    /** Unrotated bounds; the angle is applied by the caller. */
    public float getMinX() {
        // This is the scaled half width; with a negative scaleX, min and max swap.
        return centerX - bitmap.getWidth() * scaleX / 2;
    }

    public float getMaxX() {
        return centerX + bitmap.getWidth() * scaleX / 2;
    }

    public float getMinY() {
        return centerY - bitmap.getHeight() * scaleY / 2;
    }

    public float getMaxY() {
        return centerY + bitmap.getHeight() * scaleY / 2;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setAlpha(int alpha) {
        // Changes whichever paint is currently held, including one passed to setPaint.
        paint.setAlpha(alpha);
    }

    /** The slot rect in frame coordinates, kept with the photo that fills it. */
    public void setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
    }

    /** The slot rect the photo is clipped to, or null when it is not kept in a frame slot. */
    public RectF getFrameRect() {
        // A frame rect set while inFrame is false stays stored, and comes back once
        // setInFrame(true) is called.
        return inFrame ? frameRect : null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setInFrame(boolean inFrame) {
        this.inFrame = inFrame;
    }

    /** A gesture's state: centre, uniform or x/y scale, and angle in turns, each with its switch. */
    public static class OverlayCallback {
        /**
         * These are plain values: set overwrites all nine at once, so one instance can be refilled
         * for every move.
         */
        private float x, y, scale, scaleX, scaleY, angle;
        private boolean uniformScale, xyScale, rotate;

        public void set(float x, float y, boolean uniformScale, float scale, boolean xyScale,
                        float scaleX, float scaleY, boolean rotate, float angle) {
            this.x = x;
            this.y = y;
            this.uniformScale = uniformScale;
            this.scale = scale;
            this.xyScale = xyScale;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotate = rotate;
            this.angle = angle;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean isUniformScale() {
            return uniformScale;
        }

        public float getScale() {
            return scale;
        }

        public boolean isXYScale() {
            return xyScale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public boolean isRotate() {
            return rotate;
        }

        public float getAngle() {
            return angle;
        }
    }
}
