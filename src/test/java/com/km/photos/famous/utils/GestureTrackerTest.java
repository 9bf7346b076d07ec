/*
 * Tests GestureTracker by feeding it built MotionEvents against a listener that works over the
 * items list. Hit-testing goes from the last item, which is the topmost, down to the first. The
 * listener reads an item's centre, mean scale, per-axis scales and angle into the OverlayCallback
 * and writes them back through setPosition. Each reported tap is appended to taps. The tests check
 * drags, pinch-and-turn, stacking order, taps on nothing, and an item that cannot move but can
 * still scale.
 */
package com.km.photos.famous.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.km.photos.famous.textoverimageview.OverlayBitmapItem;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem.OverlayCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureTrackerTest {
    /**
     * Kept in drawing order, so the last entry is the topmost item.
     */
    private final List<TransformItem> items = new ArrayList<>();
    private final List<Object> taps = new ArrayList<>();

    /** The canvas side as the editor views are: topmost hit, uniform scale and turning on. */
    private final GestureTracker tracker = new GestureTracker(new GestureTracker.GestureListener() {
        // Returning null means the touch holds nothing, and the tracker then moves no item.
        public Object getDraggableObjectAtPoint(GestureTracker.TouchEvent e) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).contains(e.getX(), e.getY())) {
                    return items.get(i);
                }
            }
            return null;
        }

        public void selectObject(Object item, GestureTracker.TouchEvent e) {
        }

        public void getPositionAndScale(Object item, OverlayCallback cb) {
            TransformItem t = (TransformItem) item;
            // The single scale handed over is the mean of the x and y scales; both axis scales and
            // the angle are passed as well.
            cb.set(t.getCenterX(), t.getCenterY(), true, (t.getScaleX() + t.getScaleY()) / 2, false,
                    t.getScaleX(), t.getScaleY(), true, t.getAngle());
        }

        public boolean setPositionAndScale(Object item, OverlayCallback cb, GestureTracker.TouchEvent e) {
            return ((TransformItem) item).setPosition(cb);
        }

        public void onObjectTapped(Object item, GestureTracker.TouchEvent e) {
            taps.add(item);
        }
    });

    /**
     * xy holds one x,y pair per pointer; pointer ids are 0 to n-1 with pressure 1. The remaining
     * obtain arguments are meta and button state 0, x and y precision 1, and device, edge flags,
     * source and flags 0.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void touch(int action, float... xy) {
        tracker.onTouchEvent(event(action, xy));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The finger lifts 2 px right and 1 px down of where it landed, so a tap must tolerate
        // that much movement.
        touch(MotionEvent.ACTION_UP, x + 2, y + 1);
    }

    private StickerItem sticker(int w, int h, int left, int top) {
        StickerItem item = new StickerItem(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), null);
        // The int array gives the top-left corner, so the centre is left + w/2: a 100x50 sticker
        // at (50, 50) is centred at (100, 75).
        item.placeAt(null, new int[]{left, top});
        items.add(item);
        return item;
    }

    /**
     * The action code carries the pointer index in the bits above ACTION_POINTER_INDEX_SHIFT, so
     * these mean the second pointer (index 1) going down or up.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void dragPinchAndTurnPutTheItemUnderTheFingersAndATapReportsIt() {
        StickerItem item = sticker(100, 50, 50, 50);
        // The drag from the centre (100, 75) to (150, 125) moves the centre to (150, 125).
        touch(MotionEvent.ACTION_DOWN, 100, 75);
        touch(MotionEvent.ACTION_MOVE, 150, 125);
        // The second finger goes down 100 px right of the first, then moves to 200 px below it:
        // twice the span, a quarter turn, and the first finger still holds the item's centre.
        touch(SECOND_DOWN, 150, 125, 250, 125);
        // The finger vector goes from (100, 0) to (0, 200): its length doubles and it turns 90
        // degrees, which getAngle reports as 0.25.
        touch(MotionEvent.ACTION_MOVE, 150, 125, 150, 325);
        touch(SECOND_UP, 150, 125, 150, 325);
        // After the second finger lifts, the first one drags on alone, so 10 px to the right moves
        // the centre to x 160.
        touch(MotionEvent.ACTION_MOVE, 160, 125);
        touch(MotionEvent.ACTION_UP, 160, 125);

        assertEquals(160, item.getCenterX(), 0.01);
        assertEquals(125, item.getCenterY(), 0.01);
        assertEquals(2, item.getScaleX(), 0.001);
        assertEquals(2, item.getScaleY(), 0.001);
        assertEquals(0.25, item.getAngle(), 0.001);
        // Turned upright, the 200x100 box spans 200 px down and 100 px across.
        assertTrue(item.contains(160, 215));
        // After the turn the box spans x 110 to 210 and y 25 to 225, so x 250 is outside it.
        assertFalse(item.contains(250, 125));
        assertTrue("a gesture is no tap", taps.isEmpty());

        tap(160, 125);
        assertEquals(Arrays.asList(item), taps);
    }

    @Test
    public void hitTestingPicksTheTopItemAndTapsOnNothingReportNothing() {
        StickerItem bottom = sticker(100, 100, 0, 0);
        StickerItem top = sticker(100, 100, 50, 50);
        // (75, 75) is on both stickers and reports only the top one, (20, 20) is on the bottom one
        // only, and (300, 300) is on nothing and adds no entry.
        tap(75, 75);
        tap(20, 20);
        tap(300, 300);
        assertEquals(Arrays.asList(top, bottom), taps);

        // A drag that starts on nothing moves nothing.
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 75, 75);
        touch(MotionEvent.ACTION_UP, 75, 75);
        // The drag ended over both items but began on neither, so both centres stay where they
        // were.
        assertEquals(100, top.getCenterX(), 0.01);
        assertEquals(50, bottom.getCenterX(), 0.01);
    }

    @Test
    public void aPhotoInAFrameSlotKeepsItsPlaceButScales() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        OverlayBitmapItem inSlot = new OverlayBitmapItem(photo, RuntimeEnvironment.getApplication().getResources());
        // The photo fills the 100x100 slot, so its centre is (50, 50); setMovable(false) then pins
        // it there.
        inSlot.place(null, new RectF(0, 0, 100, 100), false);
        inSlot.setMovable(false);
        items.add(inSlot);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(SECOND_DOWN, 50, 50, 90, 50);
        // The finger span grows from 40 px to 80 px, giving scale 2, while both fingers also shift
        // 30 px right; the centre must not follow.
        touch(MotionEvent.ACTION_MOVE, 80, 80, 160, 80);
        touch(MotionEvent.ACTION_UP, 80, 80);
        assertEquals(50, inSlot.getCenterX(), 0.01);
        assertEquals(2, inSlot.getScaleX(), 0.001);
    }
}
