package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: five-pointed stars stamped along the stroke. */
public class StarBrush extends Brush {
    public StarBrush() {
        this(BrushStyles.STAR);
    }

    protected StarBrush(int style) {
        super(style);
        stampEvery = 2.5f;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.drawPath(polygon(x, y, size, 10, 0.45f), paint);
    }
}
