/*
 * Composes a designer-frame editor. Photos are drawn each clipped to its slot mapped into view
 * pixels, then the frame bitmap fitted in the view with its decorations, then add-photo buttons on
 * empty slots, then other items. The layout's slot coordinates drive clipping, button placement
 * and initial photo fitting, all through mapToViewRect. A touch first checks the visible buttons
 * and reports a tapped slot; otherwise GestureTracker moves items through the GestureListener
 * methods, and dragging raises an item to the top.
 */
package com.km.photos.famous.textoverimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.photos.famous.designerframe.FrameLayouts;
import com.km.photos.famous.utils.GestureTracker;
import com.km.photos.famous.utils.TransformItem;

import java.util.ArrayList;

/**
 * A designer frame: the photos, each clipped to its slot, under the frame bitmap (transparent
 * slots) fitted in the view, its two decorations, an add-photo button on each empty slot, then
 * any other items. Items move, scale and turn through GestureTracker; a tap reports the item.
 */
public class DrawViewForDesignerFrame extends View implements GestureTracker.GestureListener {

    /**
     * Static, so every instance and the static drawFrame share one filtering paint.
     */
    private static final Paint FILTER = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Holds photos (OverlayBitmapItem) and other TransformItems together; list order sets drawing
     * order within each group and hit-test order.
     */
    private final ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Button i belongs to slot i of the layout.
     */
    private final ArrayList<ImageOverlay> buttons = new ArrayList<ImageOverlay>();
    private final GestureTracker tracker = new GestureTracker(this);
    private Bitmap frame, firstDecoration, secondDecoration;
    private int layout;
    /**
     * While true, onTouchEvent returns false immediately.
     */
    private boolean freeHandMode;
    private OnTapListener tapListener;
    private OnButtonClickListener buttonListener;
    /** Set while the activity draws the view into the bitmap it saves: no buttons then. */
    public boolean isCapturing;

    public DrawViewForDesignerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnTapListener {
        void showItemMenu(Object item, GestureTracker.TouchEvent event);
    }

    public interface OnButtonClickListener {
        /** slot is one-based. */
        void onSlotTapped(int layout, int slot);
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonListener = listener;
    }

    /** No drawing happens on this view: in free-hand mode it leaves touches alone. */
    public void setFreHandDrawMode(boolean freeHand) {
        freeHandMode = freeHand;
    }

    public void setLaout(int layout) {
        // placeButtons reads this layout's slots by button index, so the layout needs at least as
        // many slots as initSlots made buttons.
        this.layout = layout;
    }

    /** One add-photo button per slot of the layout, a sixth of the screen's shorter side wide. */
    public void initSlots(int layout, Bitmap addButton, Point screenSize) {
        this.layout = layout;
        buttons.clear();
        float[][] slots = FrameLayouts.getSlotCoordinates(layout);
        // On a 1080 x 1920 screen with a 90 px wide button: 1080 / 6 = 180, scale 2.
        float scale = Math.min(screenSize.x, screenSize.y) / 6f / addButton.getWidth();
        for (int i = 0; i < slots.length; i++) {
            // Created at (0, 0); placeButtons centres each button on its slot before every draw
            // and every touch-down.
            ImageOverlay button = new ImageOverlay(addButton, 0, 0, scale);
            // Stored one-based, so onSlotTapped receives slot numbers starting at 1.
            button.position = i + 1;
            // Every button also records how many slots the layout has.
            button.total = slots.length;
            buttons.add(button);
        }
    }

    /** The orientation (Dimens.landscape or portrait) follows from the bitmap's own shape. */
    public void setFrameBitmap(Bitmap frame, int orientation) {
        this.frame = frame;
    }

    public void setOverlayBitmaps(Bitmap first, Bitmap second) {
        firstDecoration = first;
        secondDecoration = second;
    }

    /** Frame units to view pixels: the frame is fitted in the view, centred. */
    public RectF mapToViewRect(RectF rect) {
        RectF mapped = new RectF(rect);
        // Without a frame the rect comes back unchanged.
        if (frame != null) {
            Matrix m = new Matrix();
            // A 600 x 400 frame in a 900 x 900 view scales by 1.5 and spans y 150..750, so frame
            // point (100, 100) maps to (150, 300).
            m.setRectToRect(new RectF(0, 0, frame.getWidth(), frame.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            m.mapRect(mapped);
        }
        return mapped;
    }

    public void addImage(Object item) {
        images.add(item);
    }

    /** Scales the last photo added so that it covers the rect, centred on it. */
    public void fitImageToRect(Context context, RectF rect) {
        OverlayBitmapItem item = (OverlayBitmapItem) images.get(images.size() - 1);
        // max makes the photo cover the rect: 400 x 300 into 200 x 200 takes max(0.5, 0.667) =
        // 0.667, giving about 267 x 200, and the slot clip hides the overflow.
        float s = Math.max(rect.width() / item.getContentWidth(), rect.height() / item.getContentHeight());
        OverlayBitmapItem.OverlayCallback fit = new OverlayBitmapItem.OverlayCallback();
        fit.set(rect.centerX(), rect.centerY(), true, s, false, s, s, true, 0);
        // The result of setPosition is ignored and nothing is redrawn here.
        item.setPosition(fit);
    }

    /** Zero-based slot; hides its button. The caller redraws. */
    public void markSlotFilled(int slot) {
        // Zero-based, unlike onSlotTapped: slot 3 from a tap is index 2 here.
        buttons.get(slot).hidden = true;
    }

    public void markSlotEmpty(int slot) {
        buttons.get(slot).hidden = false;
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    public void removeImage(Object item) {
        images.remove(item);
        invalidate();
    }

    /** The frame stretched over bounds, the decorations in its top-left and bottom-right corners. */
    public static void drawFrame(Canvas canvas, RectF bounds, Bitmap frame, Bitmap first, Bitmap second) {
        // The null source rect stretches the whole frame over bounds.
        canvas.drawBitmap(frame, null, bounds, FILTER);
        // Each decoration is a square a fifth of the shorter side: 120 px for 900 x 600 bounds.
        float side = Math.min(bounds.width(), bounds.height()) / 5;
        if (first != null) {
            canvas.drawBitmap(first, null, new RectF(bounds.left, bounds.top, bounds.left + side,
                    bounds.top + side), FILTER);
        }
        if (second != null) {
            canvas.drawBitmap(second, null, new RectF(bounds.right - side, bounds.bottom - side,
                    bounds.right, bounds.bottom), FILTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: slot-clipped photos, then the frame over them, then buttons, then the
        // remaining items above everything.
        super.onDraw(canvas);
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) instanceof OverlayBitmapItem) {
                canvas.save();
                RectF clip = clipOf(images.get(i));
                if (clip != null) {
                    // The slot clip keeps a photo from spilling into a neighbouring slot or out
                    // past the frame.
                    canvas.clipRect(clip);
                }
                ((OverlayBitmapItem) images.get(i)).draw(canvas);
                canvas.restore();
            }
        }
        if (frame != null) {
            // Maps the frame's full size, which gives the fitted, centred area in the view.
            drawFrame(canvas, mapToViewRect(new RectF(0, 0, frame.getWidth(), frame.getHeight())), frame,
                    firstDecoration, secondDecoration);
        }
        // Buttons are left out while isCapturing is set, so they never appear in the saved image.
        if (!isCapturing) {
            // Re-placed on every draw because the view size, and so the mapping, may have changed.
            placeButtons();
            for (ImageOverlay button : buttons) {
                if (!button.hidden) {
                    button.draw(canvas);
                }
            }
        }
        // A second pass draws everything that is not a photo above the frame and buttons.
        for (int i = 0; i < images.size(); i++) {
            if (!(images.get(i) instanceof OverlayBitmapItem)) {
                ((TransformItem) images.get(i)).draw(canvas);
            }
        }
    }

    /** A photo's slot in view pixels, or null for an item that is not kept in a slot. */
    private RectF clipOf(Object item) {
        // Anything other than an OverlayBitmapItem, or a photo with no frame rect, gets no clip.
        RectF rect = item instanceof OverlayBitmapItem ? ((OverlayBitmapItem) item).getFrameRect() : null;
        return rect == null ? null : mapToViewRect(rect);
    }

    /** Centres each button on its slot. */
    private void placeButtons() {
        float[][] slots = FrameLayouts.getSlotCoordinates(layout);
        for (int i = 0; i < buttons.size(); i++) {
            // A zero-size rect at the slot centre; mapping it gives that centre point in view
            // pixels.
            RectF slot = mapToViewRect(new RectF(slots[i][0], slots[i][1], slots[i][0], slots[i][1]));
            RectF b = buttons.get(i).bounds;
            // offset keeps the button's size and moves its centre onto the slot centre.
            b.offset(slot.centerX() - b.centerX(), slot.centerY() - b.centerY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freeHandMode) {
            // Returning false leaves the whole gesture to other handlers.
            return false;
        }
        // Only a touch-down is tested against the buttons, after placing them in case no draw has
        // run since a resize.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            placeButtons();
            for (ImageOverlay button : buttons) {
                if (!button.hidden && button.contains(event.getX(), event.getY())) {
                    // The down is consumed, so the tracker never sees the start of this gesture.
                    buttonListener.onSlotTapped(layout, button.position);
                    return true;
                }
            }
        }
        return tracker.onTouchEvent(event);
    }

    /** The top item under the finger; a photo counts only inside its slot. */
    @Override
    public Object getDraggableObjectAtPoint(GestureTracker.TouchEvent event) {
        float x = event.getX(), y = event.getY();
        // Searches from the end, so the topmost item is found first.
        for (int i = images.size() - 1; i >= 0; i--) {
            Object item = images.get(i);
            RectF clip = clipOf(item);
            // A photo counts only where it is under the finger and inside its slot, so parts
            // hidden outside the slot cannot be grabbed.
            if (((TransformItem) item).contains(x, y) && (clip == null || clip.contains(x, y))) {
                return item;
            }
        }
        return null;
    }

    /** The item moved is drawn above the others. */
    @Override
    public void selectObject(Object item, GestureTracker.TouchEvent event) {
        if (item != null) {
            // Moving the item to the end draws it last in its group and hits it first, but photos
            // still stay under the frame.
            images.remove(item);
            images.add(item);
        }
        invalidate();
    }

    @Override
    public void getPositionAndScale(Object item, OverlayBitmapItem.OverlayCallback callback) {
        ((TransformItem) item).getState(callback);
    }

    @Override
    public boolean setPositionAndScale(Object item, OverlayBitmapItem.OverlayCallback callback,
                                       GestureTracker.TouchEvent event) {
        boolean updated = ((TransformItem) item).setPosition(callback);
        // Redraws only when setPosition reports a change.
        if (updated) {
            invalidate();
        }
        return updated;
    }

    @Override
    public void onObjectTapped(Object item, GestureTracker.TouchEvent event) {
        // tapListener must be set before any tap can arrive.
        tapListener.showItemMenu(item, event);
    }
}
