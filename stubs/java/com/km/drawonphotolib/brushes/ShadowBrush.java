package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: a stroke over a black shadow, further off at a higher
 * level.
 */
public class ShadowBrush extends Brush {
    public ShadowBrush() {
        super(BrushStyles.SHADOW);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        float offset = size * level / 10f;
        line(canvas, offset, offset, Color.BLACK, size);
        line(canvas, 0, 0, getColor(), size);
    }
}
