package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: circles, squares, triangles, stars and hearts in turn
 * along the stroke, starting from the shape set.
 */
public class ShapeBrush extends Brush {
    public ShapeBrush() {
        super(BrushStyles.SHAPES);
        stampEvery = 2.5f;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        float r = size * 0.7f;
        switch ((shape + index) % 5) {
        case 0:
            canvas.drawCircle(x, y, r, paint);
            break;
        case 1:
            canvas.drawRect(x - r, y - r, x + r, y + r, paint);
            break;
        case 2:
            canvas.drawPath(polygon(x, y, r, 3, 1), paint);
            break;
        case 3:
            canvas.drawPath(polygon(x, y, r, 10, 0.45f), paint);
            break;
        default:
            canvas.drawPath(heart(x, y, r), paint);
        }
    }
}
