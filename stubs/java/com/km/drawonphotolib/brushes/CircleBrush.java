package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: rings stamped along the stroke. */
public class CircleBrush extends Brush {
    public CircleBrush() {
        this(BrushStyles.CIRCLE);
    }

    protected CircleBrush(int style) {
        super(style);
        stampEvery = 2;
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        paint.setStrokeWidth(Math.max(1, size / 5));
        super.drawStroke(canvas);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.drawCircle(x, y, size * 0.7f, paint);
    }
}
