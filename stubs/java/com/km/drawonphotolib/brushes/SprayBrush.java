package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: random dots sprayed around the stroke, more of them at
 * a higher level.
 */
public class SprayBrush extends Brush {
    public SprayBrush() {
        super(BrushStyles.SPRAY);
        stampEvery = 0.5f;
        paint.setStyle(Paint.Style.FILL);
    }

    /** The view size is not needed: the canvas bounds the stroke. */
    public SprayBrush(int width, int height) {
        this();
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        for (int i = 0; i < level * 3; i++) {
            canvas.drawCircle(x + jitter(size), y + jitter(size), 1, paint);
        }
    }
}
