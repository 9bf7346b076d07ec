package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: hearts stamped along the stroke. */
public class HeartBrush extends Brush {
    public HeartBrush() {
        this(BrushStyles.HEART);
    }

    protected HeartBrush(int style) {
        super(style);
        stampEvery = 2.5f;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.drawPath(heart(x, y, size * 0.6f), paint);
    }
}
