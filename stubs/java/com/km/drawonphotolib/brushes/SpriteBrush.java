package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: sparkles of random size strewn around the stroke. */
public class SpriteBrush extends Brush {
    public SpriteBrush() {
        super(BrushStyles.SPRITE);
        stampEvery = 1.5f;
        scatter = 1;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.drawPath(polygon(x, y, size * (0.6f + jitter(0.4f)), 8, 0.3f), paint);
    }
}
