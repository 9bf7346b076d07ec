/*
 * Robolectric tests of the edit screen, opened on a fresh triangle cut-out. They cover erasing
 * with undo and redo, restoring from the photo, zoom mode leaving the bitmap alone, saving on
 * done, a failed save, and the effects menu with its flip. setUp clears the cut folders through
 * CutActivityTest, cuts the triangle, opens the edit screen on that intent and notes the size of
 * the bitmap being edited. Strokes are then traced in that bitmap's pixels.
 */
package com.km.photos.famous.cutpaste.util.utils;

import static com.km.photos.famous.cutpaste.util.utils.CutActivityTest.cutTriangle;
import static com.km.photos.famous.cutpaste.util.utils.CutActivityTest.idle;
import static com.km.photos.famous.cutpaste.util.utils.CutActivityTest.photo;
import static com.km.photos.famous.cutpaste.util.utils.CutActivityTest.trace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;

import com.km.photos.famous.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    private EditActivity edit;
    private EraseView view;
    private int w, h;

    @Before
    public void setUp() throws Exception {
        // Reuses CutActivityTest's setUp to empty the cut folders and run tasks inline, which
        // cutTriangle relies on.
        new CutActivityTest().setUp();
        Intent intent = cutTriangle();
        edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
        view = edit.findViewById(R.id.sticker);
        Bitmap start = view.getErasedBitmap();
        w = start.getWidth();
        h = start.getHeight();
    }

    /** A stroke across the cut-out at photo row 20 (cut-out row 10), from photo x 15 to 45. */
    private void strokeAcross() throws InterruptedException {
        // BitmapHistory names its files by the millisecond.
        Thread.sleep(2);
        trace(view, w, h, 5, 10, 20, 10, 35, 10);
        idle();
    }

    private int pixel(int x, int y) {
        return view.getErasedBitmap().getPixel(x, y);
    }

    @Test
    public void eraseUndoRedoGiveErasedWholeErased() throws Exception {
        // Cut-out (20,10) is photo (30,20) and (20,40) is photo (30,50). Both lie inside the
        // triangle, and the stroke at row 10 crosses only the first.
        int whole = pixel(20, 10), below = pixel(20, 40);
        assertEquals(255, Color.alpha(whole));
        strokeAcross();
        assertEquals(0, Color.alpha(pixel(20, 10)));
        assertEquals(below, pixel(20, 40));

        edit.findViewById(R.id.imageView_undo).performClick();
        // Undo puts back the exact pixel from before the stroke.
        assertEquals(whole, pixel(20, 10));
        edit.findViewById(R.id.imageView_redo).performClick();
        assertEquals(0, Color.alpha(pixel(20, 10)));
    }

    @Test
    public void restoreBringsBackThePhotoAndZoomOnlyMovesTheView() throws Exception {
        int inside = photo().getPixel(30, 20);
        strokeAcross();
        // Switches strokes from erasing to restoring, so the second stroke fills back what the
        // first erased.
        edit.findViewById(R.id.textView_adder).performClick();
        strokeAcross();
        assertEquals(inside, pixel(20, 10));
        // Outside the outline the original rectangle of the photo comes back too.
        trace(view, w, h, 75, 55, 79, 59);
        // Cut-out (75,55) is photo (85,65), which lies outside the triangle and was transparent in
        // the cut.
        assertEquals(photo().getPixel(85, 65), pixel(75, 55));

        // In zoom mode a stroke moves the view, so the bitmap must stay unchanged.
        edit.findViewById(R.id.textView_zoom).performClick();
        Bitmap before = view.getErasedBitmap();
        strokeAcross();
        assertTrue(before.sameAs(view.getErasedBitmap()));
    }

    @Test
    public void doneSavesTheErasedCutOutAndItsTrimmedCopy() {
        // The first row of the cut-out is erased, so the trimmed copy starts one row lower.
        trace(view, w, h, 0, 0, w, 0);
        Bitmap erased = view.getErasedBitmap();
        edit.findViewById(R.id.imageButtonIcDone).performClick();
        idle();
        assertTrue(edit.isFinishing());

        String trimmedPath = new File(AppConstants.CUT_DIR).listFiles()[0].getPath();
        // The cropped file's name comes from the trimmed one by swapping the suffix.
        String cropped = AppConstants.ADVANCE_CUT_DIR + "/" + new File(trimmedPath).getName().replace("_trimmed", "_cropped");
        assertTrue(BitmapFactory.decodeFile(cropped).sameAs(erased));
        // Bounding box of the non-transparent pixels. Starting l and t at w and h, and r and b at
        // 0, lets the first opaque pixel set all four.
        int l = w, t = h, r = 0, b = 0;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (erased.getPixel(x, y) != 0) {
                    l = Math.min(l, x);
                    t = Math.min(t, y);
                    r = Math.max(r, x);
                    b = Math.max(b, y);
                }
            }
        }
        assertTrue(t > 0);
        // The trimmed copy must be exactly that box of the erased bitmap.
        Bitmap content = Bitmap.createBitmap(erased, l, t, r - l + 1, b - t + 1);
        assertTrue(BitmapFactory.decodeFile(trimmedPath).sameAs(content));
    }

    @Test
    public void aSaveThatCannotWriteKeepsTheScreenOpen() throws Exception {
        String trimmed = new File(AppConstants.CUT_DIR).listFiles()[0].getName();
        File cropped = new File(AppConstants.ADVANCE_CUT_DIR, trimmed.replace("_trimmed", "_cropped"));
        // A file inside a directory named like the cropped file turns that path into a non-empty
        // directory, so writing the cropped image there fails.
        File blocker = new File(cropped, "x");
        // The cropped file is deleted first so mkdirs can make a directory in its place.
        cropped.delete();
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        edit.findViewById(R.id.imageButtonIcDone).performClick();
        idle();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.save_toast_warning), ShadowToast.getTextOfLatestToast());

        // The file goes before the directory, since delete only removes an empty directory; the
        // second save then succeeds and closes the screen.
        blocker.delete();
        cropped.delete();
        edit.findViewById(R.id.imageButtonIcDone).performClick();
        idle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void effectsRecolourAndFlipMirrors() {
        edit.findViewById(R.id.textView_effect).performClick();
        // On entering effects, the source bitmap equals what the view shows.
        assertTrue(AppConstants.sourceBitmap.sameAs(view.getErasedBitmap()));
        ViewGroup menu = edit.findViewById(R.id.textureLayout);
        assertEquals(6, menu.getChildCount());

        // The third item asks for confirmation first; pressing yes applies it, and the result is
        // grey.
        menu.getChildAt(2).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonDialogYes).performClick();
        idle();
        Bitmap grey = view.getErasedBitmap();
        int p = grey.getPixel(20, 10);
        assertTrue(p != photo().getPixel(30, 20) && Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        // Pixels that are transparent outside the triangle stay transparent.
        assertEquals(0, Color.alpha(grey.getPixel(w - 2, h - 2)));

        // The second item flips straight away, without a dialog.
        menu.getChildAt(1).performClick();
        idle();
        Bitmap flipped = view.getErasedBitmap();
        for (int[] q : new int[][]{{20, 10}, {w - 2, h - 2}, {3, h / 2}}) {
            // Flipping sends column x to column w-1-x on the same row.
            assertEquals(grey.getPixel(q[0], q[1]), flipped.getPixel(w - 1 - q[0], q[1]));
        }
    }

    @Test
    public void aFlipAfterAnEditMirrorsWhatIsShownWithoutRecolouringIt() throws Exception {
        edit.findViewById(R.id.textView_effect).performClick();
        ViewGroup menu = edit.findViewById(R.id.textureLayout);
        menu.getChildAt(4).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.buttonDialogYes).performClick();
        idle();
        // Switches to erasing, so the stroke removes part of the recoloured cut-out.
        edit.findViewById(R.id.textView_delete).performClick();
        strokeAcross();
        Bitmap shown = view.getErasedBitmap();

        edit.findViewById(R.id.textView_effect).performClick();
        // The flip mirrors the shown bitmap pixel for pixel, erased pixels and colours included.
        menu.getChildAt(1).performClick();
        idle();
        Bitmap flipped = view.getErasedBitmap();
        for (int[] q : new int[][]{{20, 10}, {20, 40}, {3, h / 2}}) {
            assertEquals(shown.getPixel(q[0], q[1]), flipped.getPixel(w - 1 - q[0], q[1]));
        }
    }
}
