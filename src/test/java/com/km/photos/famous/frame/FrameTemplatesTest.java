/*
 * Checks three things in the frame package. The first frame URI must load through the universal
 * image loader. A split frame built for an 854 by 480 area must place a square holder with a
 * FramePoint at its centre. PinchZoomDetector must keep a pinch going when one finger lifts and
 * another comes down. The fingers helper builds synthetic multi-pointer MotionEvents, so the
 * detector sees exact pointer ids and x positions.
 */
package com.km.photos.famous.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.km.photos.famous.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTemplatesTest {

    @Test
    public void firstFrameUriLoadsTheFirstFrameThroughTheImageLoader() {
        assertEquals("drawable://" + R.drawable.famouspictureframe_1, FrameTemplates.drawableUris[0]);
        Bitmap frame = ImageLoader.getInstance().loadImageSync(FrameTemplates.drawableUris[0]);
        assertNotNull(frame);
        // The first frame's placeholder is a solid red.
        assertEquals(0xFFC62828, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }

    @Test
    public void aSplitFrameShowsTheGivenImageInASquareHolderAroundItsPoint() {
        FrameItem frame = FrameTemplates.createSplitFrame(RuntimeEnvironment.getApplication(), 854, 480,
                "file:///photo.jpg", false);
        assertEquals("file:///photo.jpg", frame.getPath());
        Rect holder = frame.getRects().get(0);
        // The holder is 198 px on each side (283 - 85 and 294 - 96), so it is square.
        assertEquals(new Rect(85, 96, 283, 294), holder);
        FramePoint point = frame.getPoints().get(0);
        assertEquals(holder.centerY(), point.getCenterY(), 0);
        // The point's radius is half the holder height, 99, so the circle touches the holder's
        // edges.
        assertEquals(holder.height() / 2, point.getRadius(), 0);
    }

    @Test
    public void aPinchGoesOnAfterTheFirstFingerLiftsAndAnotherComesDown() {
        PinchZoomDetector pinch = new PinchZoomDetector(null);
        pinch.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, 100));
        // ACTION_POINTER_DOWN with index 1 shifted into the pointer-index bits marks the pointer
        // at index 1 as the one that came down.
        pinch.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 100, 1, 200));
        // The first finger lifts, the second stays and a third comes down 100 px from it.
        pinch.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 0, 100, 1, 200));
        // Pointer 1 stays at x 200 and pointer 2 comes down at x 300, a new starting span of 100
        // px.
        pinch.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1, 200, 2, 300));
        // Pointer 2 moves to x 400 while pointer 1 stays at 200, a span of 200: twice the 100 px
        // start, so the expected factor is 2.
        pinch.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 1, 200, 2, 400));
        assertEquals(2, pinch.getScaleFactor(), 0.001);
    }

    /** One event with a pointer per (id, x) pair, all at y 0. */
    private static MotionEvent fingers(int action, int... idAndX) {
        // An odd trailing value in idAndX is dropped by the integer division.
        int count = idAndX.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = idAndX[2 * i];
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = idAndX[2 * i + 1];
        }
        // Down and event times are 0, x and y precision are 1, and meta state, buttons, device,
        // edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
