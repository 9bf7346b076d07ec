package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a band of wave crests following the stroke. */
public class SeaBrush extends Brush {
    public SeaBrush() {
        super(BrushStyles.SEA);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        Path wave = new Path();
        wave.addArc(new RectF(-size / 2, -size / 2, size / 2, size / 2), 180, 180);
        paint.setPathEffect(new PathDashPathEffect(wave, size, 0, PathDashPathEffect.Style.ROTATE));
        canvas.drawPath(path, paint);
    }
}
