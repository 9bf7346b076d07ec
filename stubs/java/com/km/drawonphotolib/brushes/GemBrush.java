package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: diamonds stamped along the stroke. */
public class GemBrush extends Brush {
    public GemBrush() {
        super(BrushStyles.GEM);
        stampEvery = 1.5f;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.drawPath(polygon(x, y, size * 0.7f, 4, 1), paint);
    }
}
