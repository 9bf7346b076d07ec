package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: triangles stamped along the stroke. */
public class TriangleBrush extends Brush {
    public TriangleBrush() {
        super(BrushStyles.TRIANGLE);
        stampEvery = 2;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.drawPath(polygon(x, y, size * 0.7f, 3, 1), paint);
    }
}
