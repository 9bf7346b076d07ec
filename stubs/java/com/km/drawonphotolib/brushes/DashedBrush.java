package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: square-ended dashes. */
public class DashedBrush extends Brush {
    public DashedBrush() {
        super(BrushStyles.DASHED);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        paint.setPathEffect(new DashPathEffect(new float[] {size * 3, size * 2}, 0));
        canvas.drawPath(path, paint);
    }
}
