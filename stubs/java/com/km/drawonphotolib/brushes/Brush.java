package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the maker's drawing library: one free-hand stroke. It keeps the points of the touch
 * events it is fed and draws them with its colour, size and opacity (0-255). Subclasses give the
 * look their name says, many by stamping a shape every few pixels along the stroke. Sizes and
 * spacings are set as float and read back as int.
 */
public class Brush {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Path path = new Path();
    protected final List<PointF> points = new ArrayList<PointF>();
    /** Reseeded before each draw, so random looks stay the same from frame to frame. */
    protected final Random random = new Random();
    private final long seed = random.nextLong();
    private final int style;
    private int color, opacity = 255, alpha, density = 1;
    private float spacing;
    protected float size = 10;
    protected int shape, level = 5;
    /** Gap between stamps, in sizes; 0 draws the stroke as one line. */
    protected float stampEvery;
    /** How far stamps stray from the stroke, in sizes. */
    protected float scatter;

    protected Brush(int style) {
        this.style = style;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void handleTouch(MotionEvent event) {
        if (points.isEmpty()) {
            path.moveTo(event.getX(), event.getY());
        } else {
            path.lineTo(event.getX(), event.getY());
        }
        points.add(new PointF(event.getX(), event.getY()));
    }

    public void draw(Canvas canvas) {
        alpha = Color.alpha(color) * opacity / 255;
        random.setSeed(seed);
        tint(color);
        paint.setStrokeWidth(size);
        drawStroke(canvas);
    }

    protected void drawStroke(Canvas canvas) {
        if (stampEvery > 0) {
            stamp(canvas, gap(stampEvery));
        } else {
            canvas.drawPath(path, paint);
        }
    }

    /** Calls drawStamp every gap pixels along the stroke, from its first point on. */
    protected void stamp(Canvas canvas, float gap) {
        float walked = 0, next = 0;
        int index = 0;
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(Math.max(i - 1, 0)), b = points.get(i);
            float length = (float) Math.hypot(b.x - a.x, b.y - a.y);
            for (; next <= walked + length; next += gap) {
                float t = length == 0 ? 0 : (next - walked) / length;
                drawStamp(canvas, a.x + (b.x - a.x) * t + jitter(scatter * size),
                        a.y + (b.y - a.y) * t + jitter(scatter * size), index++);
            }
            walked += length;
        }
    }

    protected void drawStamp(Canvas canvas, float x, float y, int index) {
    }

    /** The spacing if one is set, else size * factor; divided by the density. */
    protected float gap(float factor) {
        return Math.max(1, (spacing > 0 ? spacing : size * factor) / Math.max(1, density));
    }

    protected float jitter(float range) {
        return (random.nextFloat() * 2 - 1) * range;
    }

    /** Sets the paint to rgb at the brush's alpha. */
    protected void tint(int rgb) {
        paint.setColor(rgb);
        paint.setAlpha(alpha);
    }

    /** Draws the stroke shifted by dx, dy in rgb at the given width. */
    protected void line(Canvas canvas, float dx, float dy, int rgb, float width) {
        tint(rgb);
        paint.setStrokeWidth(width);
        canvas.save();
        canvas.translate(dx, dy);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    protected void blur(float radius, BlurMaskFilter.Blur kind) {
        paint.setMaskFilter(radius > 0 ? new BlurMaskFilter(radius, kind) : null);
    }

    /** A closed outline of n corners, every second one at inner * r (inner 1 gives a polygon). */
    protected static Path polygon(float x, float y, float r, int n, float inner) {
        Path p = new Path();
        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2 * i / n - Math.PI / 2;
            float d = i % 2 == 1 ? r * inner : r;
            float px = x + d * (float) Math.cos(a), py = y + d * (float) Math.sin(a);
            if (i == 0) {
                p.moveTo(px, py);
            } else {
                p.lineTo(px, py);
            }
        }
        p.close();
        return p;
    }

    protected static Path heart(float x, float y, float r) {
        Path p = new Path();
        p.moveTo(x, y + r);
        p.cubicTo(x - 2 * r, y - r / 2, x - r / 2, y - 1.5f * r, x, y - r / 2);
        p.cubicTo(x + r / 2, y - 1.5f * r, x + 2 * r, y - r / 2, x, y + r);
        return p;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSize() {
        return Math.round(size);
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = Math.round(opacity);
    }

    public int getStyle() {
        return style;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public int getSpacing() {
        return Math.round(spacing);
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setStrokeCap(Paint.Cap cap) {
        paint.setStrokeCap(cap);
    }
}
