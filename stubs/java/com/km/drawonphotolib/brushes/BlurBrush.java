package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a soft, blurred stroke, softer at a higher level. */
public class BlurBrush extends Brush {
    public BlurBrush() {
        super(BrushStyles.BLUR);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        blur(size * level / 10f, BlurMaskFilter.Blur.NORMAL);
        canvas.drawPath(path, paint);
    }
}
