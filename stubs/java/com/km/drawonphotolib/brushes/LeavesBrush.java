package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: leaves at random angles along the stroke. */
public class LeavesBrush extends Brush {
    public LeavesBrush() {
        super(BrushStyles.LEAVES);
        stampEvery = 1.5f;
        scatter = 0.5f;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        canvas.save();
        canvas.rotate(jitter(180), x, y);
        canvas.drawOval(new RectF(x - size, y - size / 3, x + size, y + size / 3), paint);
        canvas.restore();
    }
}
