package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a stroke whose edge bleeds a little. */
public class InkBrush extends Brush {
    public InkBrush() {
        super(BrushStyles.INK);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        blur(size / 4 + 1, BlurMaskFilter.Blur.SOLID);
        canvas.drawPath(path, paint);
    }
}
