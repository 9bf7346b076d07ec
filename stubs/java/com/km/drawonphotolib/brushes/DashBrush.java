package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: round-ended dashes. */
public class DashBrush extends Brush {
    public DashBrush() {
        super(BrushStyles.DASH);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        paint.setPathEffect(new DashPathEffect(new float[] {size * 2, size * 2}, 0));
        canvas.drawPath(path, paint);
    }
}
