package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a thin, slightly wavering line. */
public class PencilBrush extends Brush {
    public PencilBrush() {
        super(BrushStyles.PENCIL);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        paint.setPathEffect(new DiscretePathEffect(4, 1));
        paint.setStrokeWidth(Math.max(1, size / 3));
        canvas.drawPath(path, paint);
    }
}
