/*
 * Lets the user edit a cut-out by hand. setBitmaps supplies a private copy to edit plus an
 * overlay, which is both the faint guide in add mode and, through setOriginalBmp, the paint source
 * that restores pixels. Touches are mapped from the screen through the inverse of the
 * fit-then-zoom matrix into bitmap pixels, and each stroke ends by pushing the image into the
 * history. undo and redo swap in history states; effects start from prepareEffects and come back
 * through setEffectBitmap. The listener set with setLoadListener is told once that the view has a
 * size.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.photos.famous.cutpaste.effects.BitmapHolder;

/**
 * Advanced edit of a cut-out. With zoom, effect and add mode all off a finger erases pixels; add
 * mode paints them back from the original; zoom pans and pinches; effect mode only shows the image.
 * Every stroke and effect is a state in a BitmapHistory for undo and redo.
 */
public class EraseView extends View {

    /**
     * bitmap is owned by this view and recycled when replaced; overlay and originalBmp belong to
     * the caller and are only referenced.
     */
    private Bitmap bitmap, overlay, originalBmp;
    private Canvas bitmapCanvas;
    /**
     * drawMatrix is fitMatrix followed by zoomMatrix, so zoom acts in screen space after fitting.
     */
    private final Matrix fitMatrix = new Matrix(), zoomMatrix = new Matrix(), drawMatrix = new Matrix();
    private final Paint erasePaint = new Paint(), addPaint = new Paint(), overlayPaint = new Paint();
    private final BitmapHistory history;
    private ActionCallback loadListener;
    /**
     * loaded keeps onDone to one call; dirty marks edits made since the effect source was last
     * taken.
     */
    private boolean loaded, zoom, effectMode, addMode, touching, magnify, dirty;
    /**
     * Brush size in density-independent pixels on screen.
     */
    private int brushSize = 50, magnifyColor;
    private float lastX, lastY, lastSpan, touchX, touchY;

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        history = new BitmapHistory(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        for (Paint paint : new Paint[]{erasePaint, addPaint}) {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        // CLEAR makes painted pixels fully transparent; SRC overwrites them with the shader's
        // pixels, alpha included.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        addPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // The overlay is drawn faintly under the image as a guide in add mode.
        overlayPaint.setAlpha(90);
    }

    /**
     * The listener hears onDone once the view has its size and can take bitmaps.
     */
    public void setLoadListener(ActionCallback listener) {
        loadListener = listener;
        // If the view already has a size the listener is told at once; otherwise onSizeChanged
        // tells it.
        notifyLoaded();
    }

    private void notifyLoaded() {
        if (loadListener != null && !loaded && getWidth() > 0) {
            loaded = true;
            loadListener.onDone();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
        notifyLoaded();
    }

    /**
     * Edits a copy of base; overlay (may be null) is the restore source of add mode.
     */
    public void setBitmaps(Bitmap base, Bitmap overlay) {
        zoomMatrix.reset();
        // A mutable copy is edited, so the caller's base is not changed or recycled.
        replaceBitmap(base.copy(Bitmap.Config.ARGB_8888, true));
        this.overlay = overlay;
        // Called after replaceBitmap because the shader's scale needs the new bitmap's size.
        setOriginalBmp(overlay);
        // The starting image is the first history state, the one undo returns to.
        history.pushState(bitmap);
        dirty = true;
    }

    private void replaceBitmap(Bitmap b) {
        // The old image is recycled, so anything handed in becomes owned by this view and must not
        // be used elsewhere afterwards.
        if (bitmap != null && bitmap != b) {
            bitmap.recycle();
        }
        bitmap = b;
        // A canvas is bound to one bitmap, so a new one is needed for the strokes to land on the
        // new image.
        bitmapCanvas = new Canvas(b);
        fit();
        invalidate();
    }

    private void updateMatrix() {
        drawMatrix.set(fitMatrix);
        drawMatrix.postConcat(zoomMatrix);
    }

    private void fit() {
        if (bitmap != null) {
            fitMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public void undo() {
        // A null state from the history leaves the image as it is.
        restore(bitmap == null ? null : history.undo());
    }

    public void redo() {
        restore(bitmap == null ? null : history.redo());
    }

    private void restore(Bitmap state) {
        if (state != null) {
            replaceBitmap(state);
            dirty = true;
        }
    }

    /**
     * Makes the current image the source of the effects. After an edit the earlier effect
     * results are dropped, so effects start again from what is shown.
     */
    public void prepareEffects() {
        if (bitmap != null && (dirty || AppConstants.sourceBitmap == null || AppConstants.sourceBitmap.isRecycled())) {
            // An immutable copy, so strokes on the live image do not change the effect source.
            AppConstants.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            AppConstants.resultBitmap = null;
            BitmapHolder.bitmap = null;
            dirty = false;
        }
    }

    /**
     * A copy of the current image (the caller may recycle it), or null before any is set.
     */
    public Bitmap getErasedBitmap() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * An effect result becomes the image being edited.
     */
    public void setEffectBitmap(Bitmap effect) {
        // Copied because the view recycles its image on the next replacement, while the effect
        // result stays in use by the shared holders.
        replaceBitmap(effect.copy(Bitmap.Config.ARGB_8888, true));
        history.pushState(bitmap);
    }

    public void clearOverlay() {
        overlay = null;
        invalidate();
    }

    public void setOriginalBmp(Bitmap original) {
        originalBmp = original;
        addPaint.setShader(null);
        if (original != null && bitmap != null) {
            BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            // Scales the original onto the edited bitmap's pixel grid: a 1000 x 800 original over
            // a 500 x 400 bitmap scales by 0.5 each way, so painted pixels line up.
            m.setScale(1f * bitmap.getWidth() / original.getWidth(), 1f * bitmap.getHeight() / original.getHeight());
            // CLAMP repeats the edge pixels where a stroke runs past the original.
            shader.setLocalMatrix(m);
            addPaint.setShader(shader);
        }
    }

    /**
     * Deletes the undo files.
     */
    public void cleanUp() {
        history.clearAll(getContext());
    }

    public void release() {
        cleanUp();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        overlay = originalBmp = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Rebuilt every frame so pans and pinches in zoomMatrix show up.
        updateMatrix();
        if (overlay != null && addMode) {
            canvas.drawBitmap(overlay, drawMatrix, overlayPaint);
        }
        canvas.drawBitmap(bitmap, drawMatrix, null);
        if (touching && magnify) {
            // Null path and paint, since there is no outline to show here.
            drawMagnifier(this, canvas, bitmap, drawMatrix, null, null, touchX, touchY, magnifyColor);
        }
    }

    /**
     * Draws a round loupe showing content (and path) twice as large around (x, y), in the top
     * corner away from the finger, ringed in color.
     */
    static void drawMagnifier(View view, Canvas canvas, Bitmap content, Matrix matrix, Path path, Paint pathPaint,
                              float x, float y, int color) {
        // Example in a 600 x 900 view: r = 100, and a touch at x = 200 puts the loupe at (492,
        // 108), in the far top corner.
        float r = Math.min(view.getWidth(), view.getHeight()) / 6f;
        float cx = x < view.getWidth() / 2f ? view.getWidth() - r - 8 : r + 8, cy = r + 8;
        Path circle = new Path();
        circle.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawColor(Color.GRAY);
        // With the translate followed by the 2x scale, a point (x, y) lands at cx + 2x - 2x = cx,
        // so the touch point sits at the loupe's centre.
        canvas.translate(cx - 2 * x, cy - 2 * y);
        canvas.scale(2, 2);
        canvas.drawBitmap(content, matrix, null);
        if (path != null) {
            canvas.drawPath(path, pathPaint);
        }
        canvas.restore();
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4);
        ring.setColor(color);
        canvas.drawCircle(cx, cy, r, ring);
        canvas.drawCircle(cx, cy, 3, ring);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null || effectMode) {
            // In effect mode the event is not consumed, so touches pass to views underneath.
            return false;
        }
        if (zoom) {
            return onZoomTouch(e);
        }
        updateMatrix();
        // Screen point mapped to bitmap pixels through the inverse of the same matrix used to
        // draw.
        float[] p = {e.getX(), e.getY()};
        Matrix inverse = new Matrix();
        drawMatrix.invert(inverse);
        inverse.mapPoints(p);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                magnify = MagnifySettings.isAdvanceEditMagnifyEnabled(getContext());
                magnifyColor = MagnifySettings.getStoredColor(getContext());
                lastX = p[0];
                // The first segment starts and ends here, so a tap leaves a round dot.
                lastY = p[1];
                stroke(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A whole stroke becomes one undo step, on lift or cancel.
                history.pushState(bitmap);
                dirty = true;
                break;
            default:
                break;
        }
        // The raw screen position is kept for the magnifier, which works in view coordinates.
        touchX = e.getX();
        touchY = e.getY();
        invalidate();
        return true;
    }

    private void stroke(float x, float y) {
        Paint paint = addMode ? addPaint : erasePaint;
        // In add mode without an original nothing is painted, but the last point still moves so a
        // later stroke does not jump.
        if (!addMode || originalBmp != null) {
            // Converts the on-screen size to bitmap pixels: 50 at density 2 is 100 screen pixels,
            // and with the bitmap drawn at half size that is 200 bitmap pixels.
            paint.setStrokeWidth(brushSize * getResources().getDisplayMetrics().density / drawMatrix.mapRadius(1));
            bitmapCanvas.drawLine(lastX, lastY, x, y, paint);
        }
        lastX = x;
        lastY = y;
    }

    /**
     * One finger pans; two pinch around their middle.
     */
    private boolean onZoomTouch(MotionEvent e) {
        int action = e.getActionMasked();
        // On a pointer-up the leaving finger is left out, so the centre and span already describe
        // the remaining fingers.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
        float fx = 0, fy = 0, span = 0;
        int n = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i != skip) {
                fx += e.getX(i);
                fy += e.getY(i);
                n++;
            }
        }
        fx /= n;
        fy /= n;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i != skip) {
                // Span is the mean distance from the centre: two fingers 100 pixels apart give 50.
                span += Math.hypot(e.getX(i) - fx, e.getY(i) - fy) / n;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Pans by how far the centre moved since the last event.
            zoomMatrix.postTranslate(fx - lastX, fy - lastY);
            if (n > 1 && lastSpan > 0) {
                // Scales by the span ratio about the centre: moving from 100 to 200 pixels apart
                // doubles the zoom.
                zoomMatrix.postScale(span / lastSpan, span / lastSpan, fx, fy);
            }
            invalidate();
        }
        // Saved on every event, including presses and releases, so adding or lifting a finger
        // doesn't make the image jump.
        lastX = fx;
        lastY = fy;
        lastSpan = span;
        return true;
    }
}
