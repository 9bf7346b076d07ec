package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: five-petal flowers stamped along the stroke. */
public class BlossomBrush extends Brush {
    public BlossomBrush() {
        this(BrushStyles.BLOSSOM);
    }

    protected BlossomBrush(int style) {
        super(style);
        stampEvery = 2.5f;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        for (int i = 0; i < 5; i++) {
            double a = Math.PI * 2 * i / 5;
            float dx = size / 2 * (float) Math.cos(a), dy = size / 2 * (float) Math.sin(a);
            canvas.drawCircle(x + dx, y + dy, size / 3, paint);
        }
    }
}
