/*
 * Places a photo in a collage shape: scaleX and scaleY are set first, then load() centres the
 * photo on the shape's bounds at that scale with no rotation. Drawing clips to the shape's path,
 * and hit testing also requires the point to be inside the bounds.
 */
package com.km.photos.famous.shapecollagescreen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.km.photos.famous.textoverimageview.OverlayBitmapItem;

/**
 * The user's photo in the collage shape: drawn only inside the shape's path and touched only
 * inside its bounds.
 */
public class PhotoFrameItem extends OverlayBitmapItem {
    private Path clip;
    private RectF clipBounds;

    public PhotoFrameItem(Bitmap bitmap, Resources r) {
        super(bitmap, r);
    }

    public void setScaleX(float scaleX) {
        // Writes the inherited scale field; load() uses it, so set the scales before calling
        // load().
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /** Centres the photo, at the scale set before, on the shape's bounds and clips it to the path. */
    public void load(Resources r, RectF bounds, Path clip) {
        setState(bounds.centerX(), bounds.centerY(), scaleX, scaleY, 0);
        // The path and bounds are stored as given, so later changes the caller makes to them show
        // here.
        this.clip = clip;
        clipBounds = bounds;
    }

    /** The photo lies under the add-photo overlay and the stickers. */
    public boolean isForeground() {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // Save and restore keep the clip from carrying over to whatever is drawn after this item.
        canvas.save();
        // Before load() the clip is null and the photo draws unclipped.
        if (clip != null) {
            canvas.clipPath(clip);
        }
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean contains(float x, float y) {
        // Both checks must pass; with no bounds yet, only the inherited test decides.
        return super.contains(x, y) && (clipBounds == null || clipBounds.contains(x, y));
    }
}
