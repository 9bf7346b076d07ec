/*
 * Base class for everything on the editing canvas. It keeps one centre, x/y scale and angle, and
 * turns them into canvas transforms for drawing and into the inverse for hit tests. It exchanges
 * them with gestures through OverlayCallback: getState fills the starting state and setPosition
 * applies the result. Subclasses only report their unscaled size and draw themselves around the
 * origin.
 */
package com.km.photos.famous.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.km.photos.famous.textoverimageview.OverlayBitmapItem.OverlayCallback;

/**
 * What the canvas items share: a centre, x/y scale and an angle in turns (0.25 is 90 degrees),
 * applied around the content's own centre.
 */
public abstract class TransformItem {
    protected float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    private boolean selected, movable = true, editable = true, enabled = true;

    protected abstract float getContentWidth();

    protected abstract float getContentHeight();

    /** Draws the content centred on (0, 0). */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        // The canvas calls compose so the content is scaled first, then rotated, then moved to the
        // centre; save and restore keep the transform from leaking into the next item.
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(angle * 360);
        canvas.scale(scaleX, scaleY);
        drawContent(canvas);
        canvas.restore();
    }

    /** Turns the point back into the item's unrotated frame and tests it against the box. */
    public boolean contains(float x, float y) {
        double a = -angle * 2 * Math.PI;
        float dx = x - centerX, dy = y - centerY;
        // Example: at angle 0.25 a point 10 pixels below the centre maps to lx 10 and ly 0, which
        // lies along the item's own width.
        double lx = dx * Math.cos(a) - dy * Math.sin(a), ly = dx * Math.sin(a) + dy * Math.cos(a);
        // Absolute scales keep mirrored items, those with a negative scale, hittable.
        return Math.abs(lx) <= getContentWidth() * Math.abs(scaleX) / 2
                && Math.abs(ly) <= getContentHeight() * Math.abs(scaleY) / 2;
    }

    /** Centres the item in the rect, scaled to fit inside it with its aspect kept, unturned. */
    public void place(Resources r, RectF rect) {
        // Example: 400x200 content in a 100x100 rect gives s = min(0.25, 0.5) = 0.25, so the item
        // shows at 100x50.
        float s = Math.min(rect.width() / getContentWidth(), rect.height() / getContentHeight());
        setState(rect.centerX(), rect.centerY(), s, s, 0);
    }

    protected void setState(float x, float y, float sx, float sy, float turns) {
        centerX = x;
        centerY = y;
        scaleX = sx;
        scaleY = sy;
        angle = turns;
    }

    /** Hands the item's state to a gesture as its starting point. */
    public void getState(OverlayCallback cb) {
        // Marks the state as uniform with the mean scale, so the first move of a gesture sets both
        // axes to it: scaleX 2 and scaleY 1 become 1.5 each.
        cb.set(centerX, centerY, true, (scaleX + scaleY) / 2, false, scaleX, scaleY, true, angle);
    }

    /**
     * Applies a gesture's state. A fixed item (not movable) keeps its centre; every item scales and
     * turns. Returns true, as something could always change.
     */
    public boolean setPosition(OverlayCallback cb) {
        if (movable) {
            centerX = cb.getX();
            centerY = cb.getY();
        }
        // Uniform scale wins over x/y scale when a state sets both.
        if (cb.isUniformScale()) {
            scaleX = scaleY = cb.getScale();
        } else if (cb.isXYScale()) {
            scaleX = cb.getScaleX();
            scaleY = cb.getScaleY();
        }
        if (cb.isRotate()) {
            angle = cb.getAngle();
        }
        return true;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /** Editable marks content the user may change; gestures treat every item alike. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** A disabled item is drawn but takes no touches. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
