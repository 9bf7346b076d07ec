package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: round dots stamped along the stroke. */
public class DotBrush extends Brush {
    public DotBrush() {
        super(BrushStyles.DOT);
        stampEvery = 3;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.drawCircle(x, y, size / 2, paint);
    }
}
