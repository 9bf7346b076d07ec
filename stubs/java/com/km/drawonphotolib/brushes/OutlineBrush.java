package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: a stroke drawn as a coloured outline around a white
 * inside.
 */
public class OutlineBrush extends Brush {
    public OutlineBrush() {
        super(BrushStyles.OUTLINE);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        line(canvas, 0, 0, getColor(), size);
        line(canvas, 0, 0, Color.WHITE, size / 2);
    }
}
