package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: a stroke in the inverse colour with a thin core in the
 * colour.
 */
public class ReverseBrush extends Brush {
    public ReverseBrush() {
        super(BrushStyles.REVERSE);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        line(canvas, 0, 0, getColor() ^ 0xFFFFFF, size);
        line(canvas, 0, 0, getColor(), size / 3);
    }
}
