package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a blurred coloured tube with a white core. */
public class NeonBrush extends Brush {
    public NeonBrush() {
        super(BrushStyles.NEON);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        blur(size, BlurMaskFilter.Blur.NORMAL);
        line(canvas, 0, 0, getColor(), size * 1.5f);
        paint.setMaskFilter(null);
        line(canvas, 0, 0, Color.WHITE, size / 3);
    }
}
