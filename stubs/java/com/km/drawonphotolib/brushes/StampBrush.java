package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: rounded squares stamped along the stroke. */
public class StampBrush extends Brush {
    public StampBrush() {
        super(BrushStyles.STAMP);
        stampEvery = 2;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        RectF square = new RectF(x - size / 2, y - size / 2, x + size / 2, y + size / 2);
        canvas.drawRoundRect(square, size / 6, size / 6, paint);
    }
}
