package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: a string of touching beads, each with a white gleam.
 */
public class BeadsBrush extends Brush {
    public BeadsBrush() {
        super(BrushStyles.BEADS);
        stampEvery = 1;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.drawCircle(x, y, size / 2, paint);
        tint(Color.WHITE);
        canvas.drawCircle(x - size / 6, y - size / 6, size / 8, paint);
        tint(getColor());
    }
}
