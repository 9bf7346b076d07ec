/*
 * Checks two brushes by drawing one fixed horizontal stroke into a bitmap and reading its pixels
 * back. paint sets INK on the brush, feeds it down, move and up events, and draws the result on a
 * new transparent bitmap. away measures how far each pixel lies from the stroke's segment, so a
 * test can require that everything past a margin stays exactly 0. One test checks a plain stroke's
 * colour and extent, and the other finds the star stamps along the centre row and checks their
 * spacing.
 */
package com.km.drawonphotolib.brushes;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushTest {
    /**
     * Every brush gets this colour from paint, so the tests can compare exact ARGB values.
     */
    public static final int INK = Color.rgb(30, 90, 200);

    /** Feeds a stroke along y = 50 from x = 20 to 180 and draws it on a clear 200 x 100 bitmap. */
    public static Bitmap paint(Brush brush) {
        brush.setColor(INK);
        // Each pair is an action and an x; y is always 50, so the stroke covers the segment from x
        // 20 to 180.
        int[][] touches = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 80},
                {MotionEvent.ACTION_MOVE, 140}, {MotionEvent.ACTION_UP, 180}};
        for (int[] touch : touches) {
            // The event is recycled right after handleTouch, so the brush must copy what it needs
            // and not keep the event object.
            MotionEvent event = MotionEvent.obtain(0, 0, touch[0], touch[1], 50, 0);
            brush.handleTouch(event);
            event.recycle();
        }
        // A newly created ARGB_8888 bitmap is all zero, which is why untouched pixels are expected
        // to equal 0.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Distance of a pixel from the stroke's segment. */
    public static double away(int x, int y) {
        // Clamping x to 20..180 gives the nearest point on the segment. For (0, 53) that point is
        // (20, 50), so the distance is hypot(-20, 3) ≈ 20.2. For (100, 57) the distance is 7.
        return Math.hypot(x - Math.max(20, Math.min(180, x)), y - 50);
    }

    @Test
    public void strokePaintsItsColourAlongThePathAndNowhereElse() {
        NormalBrush brush = new NormalBrush();
        // With size 10, the test needs full INK 3 pixels from the centre line and nothing beyond 7
        // pixels, so the stroke's edge must fall between those distances.
        brush.setSize(10);
        Bitmap bitmap = paint(brush);
        for (int x = 20; x <= 180; x += 5) {
            assertEquals(INK, bitmap.getPixel(x, 50));
            assertEquals(INK, bitmap.getPixel(x, 53));
        }
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                // Pixels within 7 of the segment are left unchecked, so blended edge pixels there
                // are allowed.
                if (away(x, y) > 7) {
                    assertEquals(x + "," + y, 0, bitmap.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void stampsFollowThePathAtTheSpacingSet() {
        StarBrush brush = new StarBrush();
        brush.setSize(8);
        brush.setSpacing(32);
        Bitmap bitmap = paint(brush);
        // Runs of painted pixels along the path: one per star, at 20, 52, ... 180.
        List<Integer> centres = new ArrayList<Integer>();
        // Holds the x where the current inked run began, or -1 while outside a run.
        int start = -1;
        // Going to x = 200, which counts as not inked, makes sure a run touching the right edge is
        // still closed and recorded.
        for (int x = 0; x <= 200; x++) {
            // Only alpha above 128 counts as inked, so faint edge pixels neither split nor join
            // runs.
            boolean inked = x < 200 && Color.alpha(bitmap.getPixel(x, 50)) > 128;
            if (inked && start < 0) {
                start = x;
            } else if (!inked && start >= 0) {
                // Takes the middle of the run start..x-1; for example, a run from 45 to 59 gives
                // 52.
                centres.add((start + x - 1) / 2);
                start = -1;
            }
        }
        // From 20 to 180 at spacing 32 the stamps are 20, 52, 84, 116, 148 and 180. So there must
        // be a stamp at both ends and unpainted gaps between them.
        assertEquals(6, centres.size());
        for (int i = 0; i < centres.size(); i++) {
            // The delta of 1 absorbs the rounding of the integer midpoint.
            assertEquals(20 + 32 * i, centres.get(i), 1);
        }
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                if (away(x, y) > 9) {
                    assertEquals(x + "," + y, 0, bitmap.getPixel(x, y));
                }
            }
        }
        // The centre of the second stamp must be exactly INK, not a blend.
        assertEquals(INK, bitmap.getPixel(52, 50));
    }
}
