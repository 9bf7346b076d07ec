package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: four thin strokes, each a little off the line, as in a
 * pencil sketch.
 */
public class SketchBrush extends Brush {
    public SketchBrush() {
        super(BrushStyles.SKETCH);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        for (int i = 0; i < 4; i++) {
            line(canvas, jitter(size / 2), jitter(size / 2), getColor(), Math.max(1, size / 5));
        }
    }
}
