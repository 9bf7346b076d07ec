/*
 * Keeps two ordered lists, items and strokes, which onDraw paints in that order over the stretched
 * texture. List order is z-order, so the end of images is the top item. Touches go either to the
 * newest stroke in free-hand mode or to GestureTracker, which calls back through the
 * GestureListener methods here to hit-test, raise, read and set an item's transform and to report
 * taps. The tap listener must be set before items are tapped.
 */
package com.km.photos.famous.fbcover;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.ColorPickerPanel;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushes.NormalBrush;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem;
import com.km.photos.famous.utils.GestureTracker;
import com.km.photos.famous.utils.StickerItem;
import com.km.photos.famous.utils.TransformItem;

import java.util.ArrayList;

/**
 * The cover canvas: a texture stretched over the view, then the items in list order (photos as
 * OverlayBitmapItem, stickers and text art as StickerItem), then the free-hand strokes. Items move,
 * scale and turn through GestureTracker; a tap on one goes to the OnTapListener. The activity's
 * background tasks hand their items to the UI thread to add; the lists are walked by index and only
 * removals redraw.
 */
public class ViewFacebookCover extends View implements GestureTracker.GestureListener {

    public interface OnTapListener {
        void onDoubleTap(Object item, GestureTracker.TouchEvent event);
    }

    /** Set while the activity draws the cover into the bitmap it saves: the selection mark is left out. */
    public boolean saving;
    /**
     * Holds OverlayBitmapItem and StickerItem objects; every entry is cast to TransformItem, so
     * anything else added here fails when drawn.
     */
    private final ArrayList<Object> images = new ArrayList<>();
    /**
     * Strokes in drawing order; only the last one receives touches.
     */
    private final ArrayList<Brush> strokes = new ArrayList<>();
    private final GestureTracker tracker = new GestureTracker(this);
    /**
     * Bitmap filtering smooths the texture when it is stretched to the view.
     */
    private final Paint texturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap texture;
    /**
     * The item hit by the last touch-down, or null; it decides where the green mark is drawn.
     */
    private Object selected;
    private OnTapListener tapListener;
    /**
     * Null until setDrawingObject is called; until then newStroke falls back to drawColor and
     * brushSize.
     */
    private Brush pickedBrush;
    /**
     * Defaults for strokes made before a brush is picked: white, size 10.
     */
    private int drawColor = Color.WHITE, brushSize = 10;
    private boolean freeHand;

    public ViewFacebookCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3);
        markPaint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null source rect stretches the whole texture over the view, ignoring its aspect ratio.
        if (texture != null) {
            canvas.drawBitmap(texture, null, new Rect(0, 0, getWidth(), getHeight()), texturePaint);
        }
        for (int i = 0; i < images.size(); i++) {
            ((TransformItem) images.get(i)).draw(canvas);
        }
        for (int i = 0; i < strokes.size(); i++) {
            strokes.get(i).draw(canvas);
        }
        // The instanceof test also rejects null, and the saving flag keeps the mark out of the
        // saved image.
        if (selected instanceof TransformItem && !saving) {
            TransformItem item = (TransformItem) selected;
            canvas.drawCircle(item.getCenterX(), item.getCenterY(), 12, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside free-hand mode every touch goes to GestureTracker, and its return value decides
        // whether further events arrive.
        if (!freeHand) {
            return tracker.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each finger-down starts a new Brush, so earlier strokes keep their own colour and
            // size.
            strokes.add(newStroke());
        }
        // Move and up events go to the stroke begun by the latest down.
        strokes.get(strokes.size() - 1).handleTouch(event);
        invalidate();
        return true;
    }

    /**
     * A stroke of the picked brush's style and settings; before a pick, a plain stroke in the draw
     * colour and brush size.
     */
    private Brush newStroke() {
        if (pickedBrush == null) {
            Brush brush = new NormalBrush();
            brush.setColor(drawColor);
            brush.setSize(brushSize);
            return brush;
        }
        // The new brush's class comes from the picked style through ColorPickerPanel, then every
        // setting is copied, so later changes to pickedBrush leave this stroke as it is.
        Brush brush = ColorPickerPanel.newBrush(getContext(), pickedBrush.getStyle());
        brush.setColor(pickedBrush.getColor());
        brush.setSize(pickedBrush.getSize());
        brush.setOpacity(pickedBrush.getOpacity());
        brush.setSpacing(pickedBrush.getSpacing());
        return brush;
    }

    public void addImage(Object item) {
        // Appended at the end, so the new item draws on top.
        images.add(item);
    }

    /** Puts the last item, a sticker, unscaled with its top-left at {left, top}. Callers pass last = true. */
    public void placeAtPoint(Context context, boolean last, int[] topLeft) {
        ((StickerItem) images.get(images.size() - 1)).placeAt(context.getResources(), topLeft);
    }

    /**
     * Fits the last item into the rect. Without a rect, lays all photos out as a collage: a grid
     * of about square cells over the cover, one photo fitted in each, in the order added.
     */
    public void placeInRect(Context context, RectF rect) {
        Resources r = context.getResources();
        if (rect != null) {
            ((TransformItem) images.get(images.size() - 1)).place(r, rect);
            return;
        }
        // Only photos take part in the collage; stickers and text keep their places.
        ArrayList<OverlayBitmapItem> photos = getPhotos();
        // Rows are chosen so cells come out near square: 5 photos on an 800 x 400 view give sqrt(5
        // x 400 / 800) = 1.58, rounded to 2 rows. There is at least 1 row even for a very wide
        // view or no photos.
        int rows = Math.max(1, Math.round((float) Math.sqrt(photos.size() * getHeight() / (float) getWidth())));
        // Ceiling division: 5 photos in 2 rows need 3 columns, so the last cell stays empty.
        int columns = (photos.size() + rows - 1) / rows;
        float w = getWidth() / (float) columns, h = getHeight() / (float) rows;
        for (int i = 0; i < photos.size(); i++) {
            // Row-major fill: with 3 columns of 266.7 x 200, photo 4 lands at x 266.7, y 200.
            float x = i % columns * w, y = i / columns * h;
            photos.get(i).place(r, new RectF(x, y, x + w, y + h));
        }
    }

    /**
     * Builds a new list on each call, ordered like images, whose order selectObject changes by
     * moving a touched item to the end.
     */
    private ArrayList<OverlayBitmapItem> getPhotos() {
        ArrayList<OverlayBitmapItem> photos = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) instanceof OverlayBitmapItem) {
                photos.add((OverlayBitmapItem) images.get(i));
            }
        }
        return photos;
    }

    /** Whether a photo is on the cover; stickers, text and strokes alone do not count. */
    public boolean hasImages() {
        return !getPhotos().isEmpty();
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    public void removeImage(Object item) {
        // Clearing selected stops onDraw from marking an item that is no longer in the list.
        images.remove(item);
        if (selected == item) {
            selected = null;
        }
        // Unlike invalidate, postInvalidate may be called off the UI thread.
        postInvalidate();
    }

    public void recycleImage(OverlayBitmapItem item) {
        // Only frees the bitmap; the item stays in the list unless removeImage is also called, and
        // a recycled bitmap can no longer be drawn.
        item.getBitmap().recycle();
    }

    public void clearImages() {
        images.clear();
        selected = null;
        // Strokes are kept; only items are removed.
        invalidate();
    }

    public void release() {
        if (texture != null) {
            texture.recycle();
            // Nulling the field makes onDraw skip the texture instead of drawing a recycled
            // bitmap.
            texture = null;
        }
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }

    /** The Brush picked in ColorPickerPanel: each later stroke is a new brush like it. */
    public void setDrawingObject(Object brush) {
        // The cast fails for anything but a Brush; null sends new strokes back to the defaults.
        pickedBrush = (Brush) brush;
    }

    /**
     * Takes effect on the next touch; strokes already drawn stay.
     */
    public void setFreHandDrawMode(boolean freeHand) {
        this.freeHand = freeHand;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setDrawColor(int color) {
        drawColor = color;
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    /** The top enabled item under the finger; it stays marked as selected until a touch misses. */
    @Override
    public Object getDraggableObjectAtPoint(GestureTracker.TouchEvent event) {
        selected = null;
        // Walks from the end, the top of the z-order, so the uppermost enabled item under the
        // point wins and disabled items are ignored. Clearing selected first means a miss removes
        // the mark.
        for (int i = images.size() - 1; i >= 0 && selected == null; i--) {
            TransformItem item = (TransformItem) images.get(i);
            if (item.isEnabled() && item.contains(event.getX(), event.getY())) {
                selected = item;
            }
        }
        return selected;
    }

    /** The touched item comes to the top. */
    @Override
    public void selectObject(Object item, GestureTracker.TouchEvent event) {
        if (item != null) {
            // Removing and re-adding moves the item to the end of the list, the top of the drawing
            // order.
            images.remove(item);
            images.add(item);
        }
        // Also redraws when nothing was hit, which clears the old mark.
        invalidate();
    }

    @Override
    public void getPositionAndScale(Object item, OverlayBitmapItem.OverlayCallback callback) {
        ((TransformItem) item).getState(callback);
    }

    @Override
    public boolean setPositionAndScale(Object item, OverlayBitmapItem.OverlayCallback callback,
                                       GestureTracker.TouchEvent event) {
        // Returns the item's own answer to GestureTracker, after redrawing either way.
        boolean changed = ((TransformItem) item).setPosition(callback);
        invalidate();
        return changed;
    }

    @Override
    public void onObjectTapped(Object item, GestureTracker.TouchEvent event) {
        // Throws if no listener has been set; GestureTracker's tap is passed on as onDoubleTap.
        tapListener.onDoubleTap(item, event);
    }
}
