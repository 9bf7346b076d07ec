package com.km.photos.famous.cutpaste.util.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * class with properties of drawn path
 *
 */
public class PathStroke {

    private Path path;
    private int width;
    private int color;
    private Paint paint;

    /**
     * @param path  - path points to set stroke
     * @param width - width of the stroke
     * @param color - color of the stroke
     * @param paint - base paint's instance to draw paths
     */
    public PathStroke(Path path, int width, int color, Paint paint) {
        // The paint is copied, so later changes to the caller's base paint do not alter this
        // stroke; the stroke's own width and color replace the base paint's.
        this.paint = new Paint(paint);
        this.path = path;
        this.width = width;
        this.paint.setStrokeWidth(width);
        setColor(color);

    }

    /**
     * get path
     */
    public Path getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * draw stroke on given canvas with the stored paint object
     */
    public void draw(Canvas canvas) {
        // Draws with the copied paint, carrying this stroke's width and color.
        canvas.drawPath(path, paint);
    }

}
