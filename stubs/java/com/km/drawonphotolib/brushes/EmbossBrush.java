package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: a raised stroke: a white edge above, a black edge
 * below.
 */
public class EmbossBrush extends Brush {
    public EmbossBrush() {
        super(BrushStyles.EMBOSS);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        float edge = Math.max(1, size / 8);
        line(canvas, -edge, -edge, Color.WHITE, size);
        line(canvas, edge, edge, Color.BLACK, size);
        line(canvas, 0, 0, getColor(), size);
    }
}
