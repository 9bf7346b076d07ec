package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a rough, broken and slightly faded line. */
public class ChalkBrush extends Brush {
    public ChalkBrush() {
        super(BrushStyles.CHALK);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        DashPathEffect breaks = new DashPathEffect(new float[] {size, size / 3}, 0);
        DiscretePathEffect rough = new DiscretePathEffect(size / 2, size / 4);
        paint.setPathEffect(new ComposePathEffect(breaks, rough));
        paint.setAlpha(paint.getAlpha() * 4 / 5);
        canvas.drawPath(path, paint);
    }
}
