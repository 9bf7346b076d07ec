package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: a stroke filled with a checker pattern of the colour;
 * the level sets the check size.
 */
public class PatternBrush extends Brush {
    /** Neither the context nor the view size is needed: the pattern is made here. */
    public PatternBrush(Context context) {
        super(BrushStyles.PATTERN);
    }

    public PatternBrush(int width, int height) {
        super(BrushStyles.PATTERN);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        int ink = getColor() | 0xFF000000;
        int[] checks = {ink, 0, 0, ink};
        Bitmap tile = Bitmap.createBitmap(checks, 2, 2, Bitmap.Config.ARGB_8888);
        Shader.TileMode repeat = Shader.TileMode.REPEAT;
        BitmapShader shader = new BitmapShader(tile, repeat, repeat);
        Matrix scale = new Matrix();
        scale.setScale(Math.max(1, level), Math.max(1, level));
        shader.setLocalMatrix(scale);
        paint.setShader(shader);
        canvas.drawPath(path, paint);
        paint.setShader(null);
    }
}
