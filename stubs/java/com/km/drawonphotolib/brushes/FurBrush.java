package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: short hairs sticking out in random directions all
 * along the stroke.
 */
public class FurBrush extends Brush {
    public FurBrush() {
        super(BrushStyles.FUR);
    }

    /** The view size is not needed: the canvas bounds the stroke. */
    public FurBrush(int width, int height) {
        this();
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        paint.setStrokeWidth(Math.max(1, size / 6));
        stamp(canvas, 2);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.drawLine(x, y, x + jitter(size), y + jitter(size), paint);
    }
}
