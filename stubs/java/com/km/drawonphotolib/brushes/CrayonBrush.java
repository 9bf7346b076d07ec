package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: three rough, jittered thin strokes like wax on paper.
 */
public class CrayonBrush extends Brush {
    public CrayonBrush() {
        super(BrushStyles.CRAYON);
    }

    /** The view size is not needed: the canvas bounds the stroke. */
    public CrayonBrush(int width, int height) {
        this();
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        paint.setPathEffect(new DiscretePathEffect(3, size / 4));
        for (int i = 0; i < 3; i++) {
            line(canvas, jitter(size / 3), jitter(size / 3), getColor(), size / 3);
        }
    }
}
