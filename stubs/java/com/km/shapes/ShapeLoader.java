package com.km.shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Stand-in for the maker's shapes library: fits the outlines in ShapePaths.paths to a view, each
 * scaled as large as fits with its aspect kept and centred.
 */
public class ShapeLoader {

    public ShapeLoader(Context context) {
    }

    public void scaleToSize(int width, int height) {
        for (Path path : ShapePaths.paths) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(bounds, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
            path.transform(matrix);
        }
    }
}
