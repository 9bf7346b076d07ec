package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: square outlines stamped along the stroke. */
public class SquareBrush extends CircleBrush {
    public SquareBrush() {
        super(BrushStyles.SQUARE);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.drawRect(x - size * 0.7f, y - size * 0.7f, x + size * 0.7f, y + size * 0.7f, paint);
    }
}
