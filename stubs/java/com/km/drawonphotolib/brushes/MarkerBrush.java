package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: a half-transparent, square-ended highlighter stroke.
 */
public class MarkerBrush extends Brush {
    public MarkerBrush() {
        super(BrushStyles.MARKER);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        paint.setAlpha(paint.getAlpha() / 2);
        canvas.drawPath(path, paint);
    }
}
