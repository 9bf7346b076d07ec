package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a coloured stroke with a white core. */
public class BrightBrush extends Brush {
    /** The view size is not needed: the canvas bounds the stroke. */
    public BrightBrush(int width, int height) {
        super(BrushStyles.BRIGHT);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        line(canvas, 0, 0, getColor(), size);
        line(canvas, 0, 0, Color.WHITE, size / 3);
    }
}
