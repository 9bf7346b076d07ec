package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a row of round dots. */
public class DottedBrush extends Brush {
    public DottedBrush() {
        super(BrushStyles.DOTTED);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        paint.setPathEffect(new DashPathEffect(new float[] {0, size * 2}, 0));
        canvas.drawPath(path, paint);
    }
}
