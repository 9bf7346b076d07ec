/*
 * Runs the landscape edit screen through EditScreenTest's static helpers and fixtures. setUp
 * reuses that test's setUp to queue background tasks, register the provider and fill the frame
 * list, and open starts the screen on frame 0. Points are given in frame pixels and mapped with at
 * onto the view's imageRect. The tests cover saving a two-slot collage, keeping drawn strokes,
 * decoding a picked photo on a real worker thread, placing a sticker with applyToImage, and
 * toggling the drawing picker.
 */
package com.km.photos.famous;

import static com.km.photos.famous.EditScreenTest.FRAME;
import static com.km.photos.famous.EditScreenTest.PHOTO;
import static com.km.photos.famous.EditScreenTest.assertColour;
import static com.km.photos.famous.EditScreenTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.photos.famous.textoverimageview.DrawViewLandScape;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem;
import com.km.photos.famous.utils.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class EditLandscapeScreenTest {

    @Before
    public void setUp() {
        // The task queue and its executor are static in EditScreenTest, so running that setUp here
        // lets open, fillSlot and save drain the tasks this screen queues.
        new EditScreenTest().setUp();
    }

    @Test
    public void bothCollageSlotsFilledFromTheGalleryAreSaved() throws Exception {
        // true asks for the collage layout of frame 0.
        EditLandscapeScreen edit = EditScreenTest.open(EditLandscapeScreen.class, true);
        DrawViewLandScape view = edit.findViewById(R.id.drawView);
        // Collage frame 0 has its slots around (140, 150) and (720, 340).
        float[] first = at(view.imageRect, 140, 150), second = at(view.imageRect, 720, 340);
        // A point between the two slots; it must still show FRAME after saving, so neither photo
        // may spill outside its slot.
        float[] between = at(view.imageRect, 427, 240);
        EditScreenTest.fillSlot(edit, view, first);
        EditScreenTest.fillSlot(edit, view, second);

        Bitmap saved = EditScreenTest.save(edit);
        assertColour(PHOTO, saved, first);
        assertColour(PHOTO, saved, second);
        assertColour(FRAME, saved, between);
    }

    @Test
    public void theDrawingPanelOffersOnlyStylesTheViewDrawsSoEveryStrokeIsKept() {
        EditLandscapeScreen edit = EditScreenTest.open(EditLandscapeScreen.class, false);
        DrawViewLandScape view = edit.findViewById(R.id.drawView);
        // Opens the drawing panel. Fixtures.find then presses the first Button in the window,
        // depth first, which must pick a style the view can draw.
        edit.findViewById(R.id.tv_drawonimage).performClick();
        Fixtures.find(edit, Button.class).performClick();
        // y takes the values 20 and 60, making two strokes of down, move and up.
        for (int y = 20; y <= 60; y += 40) {
            EditScreenTest.touch(view, MotionEvent.ACTION_DOWN, new float[]{10, y});
            EditScreenTest.touch(view, MotionEvent.ACTION_MOVE, new float[]{60, y + 10});
            EditScreenTest.touch(view, MotionEvent.ACTION_UP, new float[]{60, y + 10});
        }
        // Both strokes must survive as finished strokes.
        assertEquals(2, view.finishedStrokes.size());
    }

    @Test
    public void aPhotoPickedForASlotIsDecodedInTheBackgroundAndPlacedOnTheUiThread() throws Exception {
        EditLandscapeScreen edit = EditScreenTest.open(EditLandscapeScreen.class, true);
        DrawViewLandScape view = edit.findViewById(R.id.drawView);
        float[] slot = at(view.imageRect, 140, 150);
        EditScreenTest.drawn(view);
        EditScreenTest.touch(view, MotionEvent.ACTION_DOWN, slot);
        File photo = Fixtures.writePhoto(new File(Environment.getExternalStorageDirectory(), "photo.jpg"), 1000L);
        Thread[] worker = new Thread[1];
        // Replaces setUp's queueing executor with one that starts each task on a new thread, kept
        // in worker[0], so decoding runs off the main looper.
        ShadowPausedAsyncTask.overrideExecutor(task -> (worker[0] = new Thread(task)).start());
        shadowOf(edit).receiveResult(EditScreenTest.started(edit, GalleryActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("path", photo.getPath()));
        // Waits until the worker ends or sits in WAITING. The main looper has not been idled yet,
        // so nothing the worker hands to the UI thread has run, and the view must still be empty.
        while (worker[0].isAlive() && worker[0].getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        assertTrue("the worker leaves the view alone", view.getImages().isEmpty());
        // Idles the main looper while the worker lives, so anything it posts is delivered and it
        // can finish. The last idle delivers whatever was posted at the very end.
        while (worker[0].isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.getImages().size());
        assertColour(PHOTO, EditScreenTest.drawn(view), slot);
    }

    @Test
    public void aTextureGoesToTheSelectedOrLastStickerItselfAndNoOtherItemBreaksIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Built directly, without an activity, so only applyToImage's own logic is tested.
        DrawViewLandScape view = new DrawViewLandScape(context);
        Bitmap bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        StickerItem first = new StickerItem(bitmap, context.getResources());
        StickerItem selected = new StickerItem(bitmap, context.getResources());
        selected.setSelected(true);
        view.addObject(first);
        view.addObject(selected);
        view.addObject(new StickerItem(bitmap, context.getResources()));
        // With a 10×20 bitmap, the point {100, 200} must become the selected sticker's centre at
        // (105, 210): the point plus half the width and half the height. The unselected first
        // sticker must stay where it was.
        view.applyToImage(context, false, new int[]{100, 200});
        assertEquals(0, first.getCenterX(), 0.01);
        assertEquals(105, selected.getCenterX(), 0.01);
        assertEquals(210, selected.getCenterY(), 0.01);

        // A photo on top and nothing selected: there is no sticker to place.
        selected.setSelected(false);
        // With nothing selected and an OverlayBitmapItem on top, the call must move no sticker and
        // must not throw.
        view.addObject(new OverlayBitmapItem(bitmap, context.getResources()));
        view.applyToImage(context, false, new int[]{300, 300});
        assertEquals(0, first.getCenterX(), 0.01);
        assertEquals(105, selected.getCenterX(), 0.01);
    }

    @Test
    public void aSecondTapOnDrawHidesThePickerTheFirstShowed() {
        EditLandscapeScreen edit = EditScreenTest.open(EditLandscapeScreen.class, false);
        ViewGroup layout = edit.findViewById(R.id.colorRelative);
        int children = layout.getChildCount();
        View draw = edit.findViewById(R.id.tv_drawonimage);
        draw.performClick();
        draw.performClick();
        // After two taps the child count is back to where it started, and drawView is still in the
        // layout, so hiding the picker does not detach the view.
        assertEquals(children, layout.getChildCount());
        assertEquals(layout, edit.findViewById(R.id.drawView).getParent());
    }
}
