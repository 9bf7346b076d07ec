/*
 * Robolectric tests of the cut-out flow. A finger traced around part of a photo is cut onto
 * transparency, saved as trimmed, original and cropped files plus a copy in the output folder, and
 * handed to the edit screen; too small an area only shows a toast. Other tests cover the magnifier
 * settings, a single stroke's width and colour, and the gallery of saved cut-outs. The static
 * helpers, from photo through trace to cutTriangle, are shared with EditActivityTest, which needs
 * setUp to have run first.
 */
package com.km.photos.famous.cutpaste.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.km.photos.famous.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {

    /** A 100x80 photo whose every pixel tells its place. */
    static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 80; y++) {
                // Red is 2x, green 3y and blue 200-x, all within 0..255 (at most 198, 237 and
                // 200), so every pixel differs and a cut-out pixel shows where in the photo it
                // came from.
                b.setPixel(x, y, Color.rgb(x * 2, y * 3, 200 - x));
            }
        }
        return b;
    }

    static String savePhoto() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Sends a finger along the points, given in the bitmap's pixels shown fitted in the view. */
    static void trace(View view, int bitmapW, int bitmapH, float... xy) {
        Matrix m = new Matrix();
        // Maps bitmap pixels to the view the way a fitted, centred image is shown. For a 400x400
        // view the 100x80 photo scales by 4 to 400x320 and moves down 40, so (10,10) becomes
        // (40,80).
        m.setRectToRect(new RectF(0, 0, bitmapW, bitmapH), new RectF(0, 0, view.getWidth(), view.getHeight()),
                Matrix.ScaleToFit.CENTER);
        // Maps the coordinates in place, so the caller's array holds view positions afterwards.
        m.mapPoints(xy);
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, action, xy[i], xy[i + 1]);
        }
        // The finger lifts at the last point; the list needs at least one pair.
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity cutActivity() throws Exception {
        Intent intent = new Intent().putExtra("url", savePhoto()).putExtra("iscut", true);
        return Robolectric.buildActivity(CutActivity.class, intent).setup().get();
    }

    static View cutView(Activity activity) {
        // The cut view is the activity's content, the first child of the content frame.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Cuts the triangle (10,10) (90,10) (10,70) out of the photo and returns EditActivity's intent. */
    static Intent cutTriangle() throws Exception {
        Activity activity = cutActivity();
        // Lets the activity's posted work run before the trace.
        idle();
        trace(cutView(activity), 100, 80, 10, 10, 90, 10, 10, 70);
        idle();
        // The finished trace starts the edit screen, and its intent is read here.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Before
    public void setUp() {
        // Tasks run at once on the main thread; their results come with the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Empties both cut folders so the checks for exactly one file below refer to this test's
        // cut.
        for (String dir : new String[]{AppConstants.CUT_DIR, AppConstants.ADVANCE_CUT_DIR}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    @Test
    public void tracedOutlineIsCutOntoTransparencyAndSavedForEveryScreen() throws Exception {
        Intent edit = cutTriangle();

        File[] cuts = new File(AppConstants.CUT_DIR).listFiles();
        assertEquals(1, cuts.length);
        String trimmed = cuts[0].getPath();
        Bitmap cut = BitmapFactory.decodeFile(trimmed);
        // The triangle's bounding box is 80 by 60 (90-10 and 70-10), with 1 pixel allowed for
        // rounding at the edges.
        assertEquals(80, cut.getWidth(), 1);
        assertEquals(60, cut.getHeight(), 1);
        Bitmap photo = photo();
        // The box ends at photo x 90 and y 70, so a cut 80 wide and 60 high starts at (10,10). A
        // photo point is the cut point plus that corner.
        int left = 90 - cut.getWidth(), top = 70 - cut.getHeight();
        // A point lies inside the triangle when (x-10)/80 + (y-10)/60 < 1, e.g. (40,30) gives
        // 0.375 + 0.33 = 0.71.
        for (int[] p : new int[][]{{20, 20}, {50, 15}, {15, 50}, {40, 30}}) {
            assertEquals(photo.getPixel(p[0], p[1]), cut.getPixel(p[0] - left, p[1] - top));
        }
        // These lie past the long side, e.g. (70,50) gives 0.75 + 0.67 = 1.42, so they must be
        // transparent.
        for (int[] p : new int[][]{{85, 65}, {70, 50}, {60, 60}}) {
            assertEquals(0, Color.alpha(cut.getPixel(p[0] - left, p[1] - top)));
        }

        String name = cuts[0].getName().replace("_trimmed.png", "");
        Bitmap original = BitmapFactory.decodeFile(AppConstants.ADVANCE_CUT_DIR + "/" + name + "_original.png");
        // The original keeps the photo over the whole box, including (70,50) outside the outline.
        assertEquals(photo.getPixel(70, 50), original.getPixel(70 - left, 50 - top));
        assertTrue(BitmapFactory.decodeFile(AppConstants.ADVANCE_CUT_DIR + "/" + name + "_cropped.png").sameAs(cut));
        String folder = Environment.getExternalStorageDirectory() + "/picsuite/PhotoCutPaste/Output";
        File[] creations = new File(folder).listFiles();
        assertEquals(1, creations.length);
        assertTrue(creations[0].getName().matches("image_\\d{14}\\.png"));
        assertTrue(BitmapFactory.decodeFile(creations[0].getPath()).sameAs(cut));

        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The cropped and trimmed keys both carry the trimmed file's path.
        assertEquals(trimmed, edit.getStringExtra(EditActivity.EXTRA_CROPPED_IMAGE_PATH_KEY));
        assertEquals(trimmed, edit.getStringExtra(EditActivity.EXTRA_TRIMMED_IMAGE_PATH_KEY));
        assertEquals(AppConstants.ADVANCE_CUT_DIR + "/" + name + "_original.png",
                edit.getStringExtra(EditActivity.EXTRA_ORIGINAL_PATH_KEY));
    }

    @Test
    public void tooSmallAnAreaOnlyAsksForMore() throws Exception {
        Activity activity = cutActivity();
        idle();
        // A thin triangle 5 wide and 30 high, too little area to be cut.
        trace(cutView(activity), 100, 80, 10, 10, 15, 10, 10, 40);
        idle();
        assertEquals(activity.getString(R.string.msg_select_some_Area), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // listFiles gives null because no cut folder exists, so nothing was saved.
        assertNull(new File(AppConstants.CUT_DIR).listFiles());
    }

    @Test
    public void magnifierFollowsTheSettings() throws Exception {
        Activity activity = cutActivity();
        idle();
        View view = cutView(activity);
        MagnifySettings.setStoredColor(activity, Color.GREEN);
        // The loupe is a circle whose radius is a sixth of the view's shorter side. Its ring is
        // sampled r+8 in from the right edge and 8 down.
        float r = Math.min(view.getWidth(), view.getHeight()) / 6f;
        // The finger is on the left, so the loupe is in the top right corner.
        int ringX = (int) (view.getWidth() - r - 8), ringY = 8;

        touch(view, MotionEvent.ACTION_DOWN, 20, view.getHeight() - 20);
        assertEquals(Color.GREEN, draw(view).getPixel(ringX, ringY));
        touch(view, MotionEvent.ACTION_UP, 20, view.getHeight() - 20);
        // Once the finger lifts, the loupe is gone.
        assertNotEquals(Color.GREEN, draw(view).getPixel(ringX, ringY));

        // With the magnifier turned off, pressing again draws no loupe.
        MagnifySettings.setCutMagnifyEnabled(activity, false);
        touch(view, MotionEvent.ACTION_DOWN, 20, view.getHeight() - 20);
        assertNotEquals(Color.GREEN, draw(view).getPixel(ringX, ringY));
    }

    @Test
    public void aStrokeDrawsInItsOwnWidthAndColour() {
        Paint base = new Paint();
        base.setStyle(Paint.Style.STROKE);
        base.setColor(Color.BLUE);
        Path line = new Path();
        line.moveTo(5, 10);
        line.lineTo(35, 10);
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The stroke's own width 9 and red replace the base paint's settings; (20,13) is 3 below
        // the line, inside half of 9.
        new PathStroke(line, 9, Color.RED, base).draw(new Canvas(b));
        assertEquals(Color.RED, b.getPixel(20, 10));
        assertEquals(Color.RED, b.getPixel(20, 13));
    }

    static Bitmap draw(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    @Test
    public void advancedEditListsTheCutOutsAndOpensOne() throws Exception {
        cutTriangle();
        EditGalleryActivity gallery = Robolectric.setupActivity(EditGalleryActivity.class);
        GridView grid = gallery.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        // The warning text stays hidden when there is at least one cut-out.
        assertEquals(View.GONE, gallery.findViewById(R.id.textWarn).getVisibility());

        // Clicks position 0 without an item view.
        grid.performItemClick(null, 0, 0);
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(new File(AppConstants.CUT_DIR).listFiles()[0].getPath(), edit.getStringExtra("editimagepath"));
    }
}
