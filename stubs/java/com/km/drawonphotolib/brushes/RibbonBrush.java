package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a calligraphic ribbon drawn by a slanted flat nib. */
public class RibbonBrush extends Brush {
    public RibbonBrush() {
        super(BrushStyles.RIBBON);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        paint.setStrokeWidth(2);
        stamp(canvas, 1);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.drawLine(x - size / 2, y + size / 2, x + size / 2, y - size / 2, paint);
    }
}
