package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: a thin stroke with threads joining each point to the
 * nearby earlier ones.
 */
public class WebBrush extends Brush {
    /** The view size is not needed: the canvas bounds the stroke. */
    public WebBrush(int width, int height) {
        super(BrushStyles.WEB);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        line(canvas, 0, 0, getColor(), Math.max(1, size / 4));
        paint.setStrokeWidth(1);
        for (int i = 0; i < points.size(); i++) {
            for (int j = Math.max(0, i - 30); j < i; j++) {
                PointF a = points.get(i), b = points.get(j);
                if (Math.hypot(a.x - b.x, a.y - b.y) < size * 4) {
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
        }
    }
}
