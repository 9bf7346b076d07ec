package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: a stroke inside a blurred halo of its colour, wider at
 * a higher level.
 */
public class GlowBrush extends Brush {
    public GlowBrush() {
        super(BrushStyles.GLOW);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        blur(size * level / 5f, BlurMaskFilter.Blur.NORMAL);
        line(canvas, 0, 0, getColor(), size * 2);
        paint.setMaskFilter(null);
        line(canvas, 0, 0, getColor(), size);
    }
}
