/*
 * Exercises the portrait edit screen end to end with native graphics, and provides the static
 * helpers that EditLandscapeScreenTest reuses. setUp makes background tasks wait in tasks,
 * registers CustomProvider and fills the frame list. open starts a screen on frame 0, and
 * finishTasks alternately drains the queue and the main looper. Points are given in frame pixels
 * and mapped onto the view's shown rect with at; touch dispatches them. fillSlot and save replay
 * the gallery pick and the save flow, while drawn and assertColour read pixels back with a small
 * tolerance.
 */
package com.km.photos.famous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.photos.famous.frame.FrameTemplates;
import com.km.photos.famous.textoverimageview.DrawView;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem;
import com.km.photos.famous.utils.CustomProvider;
import com.km.photos.famous.utils.StickerItem;
import com.km.textartlib.TextArtLibActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {
    /** Frame 0 (854x480) and the photo Fixtures writes. */
    static final int FRAME = 0xFFC62828, PHOTO = 0xFF3366CC;
    /**
     * Static, so the landscape test's setUp, run through a new EditScreenTest, fills the same list
     * the static helpers drain. It is cleared in setUp so leftover tasks from an earlier test
     * never run.
     */
    private static final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void setUp() {
        // Background work ends after the screen is laid out, as on a device.
        tasks.clear();
        // Every AsyncTask body is only stored here, so it runs when finishTasks or a test chooses,
        // after layout has finished.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Robolectric.setupContentProvider(CustomProvider.class);
        // What FrameSelectionScreen lists.
        if (FrameTemplates.imagePaths.isEmpty()) {
            Collections.addAll(FrameTemplates.imagePaths, FrameTemplates.drawableUris);
        }
    }

    static void finishTasks() {
        // The first idle runs what setup posted. Each task then runs on the test thread and is
        // followed by an idle, so its posted results land before the next task. Tasks queued by a
        // task are also drained, because the loop checks isEmpty again each time.
        shadowOf(Looper.getMainLooper()).idle();
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends Activity> T open(Class<T> type, boolean collage) {
        // Frame index 0 matches the 854×480 size that at assumes; "isCollage" picks the collage
        // layout.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("frameindex", 0).putExtra("isCollage", collage);
        // setup() takes the activity through create, start, resume and visible, so the view is
        // laid out before the queued tasks run.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        finishTasks();
        return screen;
    }

    /** The view point that shows pixel (x, y) of the frame, drawn into the view's rect shown. */
    static float[] at(Rect shown, float x, float y) {
        // Scales from the 854×480 frame into the rect. With left 0, top 100, width 427 and height
        // 240, the point (140, 150) maps to (70, 175).
        return new float[]{shown.left + x * shown.width() / 854, shown.top + y * shown.height() / 480};
    }

    static void touch(View view, int action, float[] p) {
        // The event goes through dispatchTouchEvent, so the view's own touch routing decides who
        // handles it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, p[0], p[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static Intent started(Activity screen, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive launches in order.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the add-photo button at p and picks the photo in the gallery. */
    static void fillSlot(Activity screen, View view, float[] p) throws Exception {
        // Drawing the frame lays out its buttons.
        drawn(view);
        touch(view, MotionEvent.ACTION_DOWN, p);
        // Every fill rewrites the same photo.jpg, so each slot gets a photo of the same colour.
        File photo = Fixtures.writePhoto(new File(Environment.getExternalStorageDirectory(), "photo.jpg"), 1000L);
        // Answers the gallery launch that the tap started with RESULT_OK and the file's path. The
        // decode this queues runs in finishTasks.
        shadowOf(screen).receiveResult(started(screen, GalleryActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("path", photo.getPath()));
        finishTasks();
    }

    /** Saves; returns the registered JPEG that ShareActivity opens with. */
    static Bitmap save(Activity screen) {
        // The recorder must be in place before the click, so the save's insert becomes row 0.
        List<ContentValues> media = Fixtures.recordMediaInserts();
        screen.findViewById(R.id.tv_save).performClick();
        finishTasks();
        // Saving must start ShareActivity with a .jpg path, finish the screen, and register that
        // same path as the DATA column of the first inserted row.
        String path = started(screen, ShareActivity.class).getStringExtra("savedImagePath");
        assertTrue(path.endsWith(".jpg") && screen.isFinishing());
        assertEquals(path, media.get(0).getAsString(MediaStore.Images.Media.DATA));
        // Decoding from disk means the checks test the saved file rather than the on-screen view.
        return BitmapFactory.decodeFile(path);
    }

    static void assertColour(int expected, Bitmap picture, float[] p) {
        int actual = picture.getPixel((int) p[0], (int) p[1]);
        // Compares each byte, shifts 0, 8, 16 and 24, allowing ±12 to absorb JPEG loss. For PHOTO
        // 0xFF3366CC, a read of 0xFF3A60CF passes with differences of 7, 6 and 3.
        for (int shift = 0; shift <= 24; shift += 8) {
            assertEquals(expected >>> shift & 255, actual >>> shift & 255, 12);
        }
    }

    static Bitmap drawn(View view) {
        // Uses the view's current size, so the view must already be laid out; a width of 0 would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    @Test
    public void aPhotoPickedForTheSlotIsSavedInsideTheSlotShape() throws Exception {
        EditScreen edit = open(EditScreen.class, false);
        DrawView view = edit.findViewById(R.id.drawView);
        // Slot 0 is the circle of radius 100 around (140, 150).
        float[] slot = at(view.clipRect, 140, 150), squareCorner = at(view.clipRect, 50, 60);
        fillSlot(edit, view, slot);

        Bitmap saved = save(edit);
        assertColour(PHOTO, saved, slot);
        assertColour(FRAME, saved, squareCorner);
        assertColour(FRAME, saved, at(view.clipRect, 427, 400));
    }

    @Test
    public void aOneSlotPhotoTappedBesideTheHoleIsDeleted() throws Exception {
        EditScreen edit = open(EditScreen.class, false);
        DrawView view = edit.findViewById(R.id.drawView);
        fillSlot(edit, view, at(view.clipRect, 140, 150));
        // The 4:3 photo keeps the hole's height and is wider: it spans frame columns 7 to 273.
        float[] beside = at(view.clipRect, 255, 150);
        touch(view, MotionEvent.ACTION_DOWN, beside);
        touch(view, MotionEvent.ACTION_UP, beside);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(view.getImages().isEmpty());
        // Deleting a photo must not close the screen.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aPickedPhotoIsPlacedInTheViewOnTheUiThreadOnly() throws Exception {
        EditScreen edit = open(EditScreen.class, false);
        DrawView view = edit.findViewById(R.id.drawView);
        float[] slot = at(view.clipRect, 140, 150);
        drawn(view);
        touch(view, MotionEvent.ACTION_DOWN, slot);
        File photo = Fixtures.writePhoto(new File(Environment.getExternalStorageDirectory(), "photo.jpg"), 1000L);
        shadowOf(edit).receiveResult(started(edit, GalleryActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("path", photo.getPath()));
        // The decoding runs on a thread of its own, as on a device.
        Thread decoding = new Thread(tasks.remove(0));
        decoding.start();
        decoding.join();
        assertTrue(view.getImages().isEmpty());
        finishTasks();
        assertEquals(1, view.getImages().size());
        assertColour(PHOTO, drawn(view), slot);
    }

    @Test
    public void aSecondTapOnDrawHidesThePickerTheFirstShowed() {
        EditScreen edit = open(EditScreen.class, false);
        ViewGroup layout = edit.findViewById(R.id.colorRelative);
        int children = layout.getChildCount();
        View draw = edit.findViewById(R.id.tv_drawonimage);
        draw.performClick();
        draw.performClick();
        assertEquals(children, layout.getChildCount());
        assertEquals(layout, edit.findViewById(R.id.drawView).getParent());
        // A third tap shows the picker again, adding exactly one child.
        draw.performClick();
        assertEquals(children + 1, layout.getChildCount());
    }

    @Test
    public void aPointForOneStickerGoesToTheLastStickerAfterAPhoto() {
        Context app = RuntimeEnvironment.getApplication();
        DrawView view = new DrawView(app);
        Bitmap square = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        StickerItem before = new StickerItem(square, app.getResources()), last = new StickerItem(square, app.getResources());
        view.addImage(new OverlayBitmapItem(square, app.getResources()));
        view.addImage(before);
        view.addImage(last);
        // With 10×10 bitmaps, {40, 60} becomes the last sticker's centre at (45, 65). The earlier
        // sticker stays at 0, and the photo beneath both does not stop the placement.
        view.placeImageAt(app, false, new int[]{40, 60});
        assertEquals(45, last.getCenterX(), 0);
        assertEquals(65, last.getCenterY(), 0);
        assertEquals(0, before.getCenterX(), 0);

        // A photo on top and nothing selected: there is no sticker to place.
        view.addImage(new OverlayBitmapItem(square, app.getResources()));
        view.placeImageAt(app, false, new int[]{300, 300});
        assertEquals(45, last.getCenterX(), 0);
    }

    @Test
    public void aShapeButtonRebuildsTheSlotMask() {
        EditScreen edit = open(EditScreen.class, false);
        DrawView view = edit.findViewById(R.id.drawView);
        // Inside the circle, between two arms of the star.
        float[] p = at(view.clipRect, 80, 90);
        // At first the point is inside the slot's hole, so the view is transparent there. After
        // the third shape button, the rebuilt mask must cover it with FRAME.
        assertColour(Color.TRANSPARENT, drawn(view), p);

        edit.findViewById(R.id.txtView_shapeSelection).performClick();
        ViewGroup shapes = edit.findViewById(R.id.layoutShapeselection);
        assertEquals(View.VISIBLE, shapes.getVisibility());
        shapes.getChildAt(2).performClick();
        // The mask rebuild is queued as a background task, so it must be drained before drawing.
        finishTasks();
        assertEquals(View.GONE, shapes.getVisibility());
        assertColour(FRAME, drawn(view), p);
    }

    @Test
    public void stickersTextAndDrawingAddItemsThatAreNoPhotoToSaveAndTheFirstOptionDeletesOne() throws Exception {
        EditScreen edit = open(EditScreen.class, false);
        DrawView view = edit.findViewById(R.id.drawView);
        // This control is driven by a touch-down rather than a click; (1, 1) is in the control's
        // own coordinates.
        touch(edit.findViewById(R.id.tv_addStickers), MotionEvent.ACTION_DOWN, new float[]{1, 1});
        shadowOf(edit).receiveResult(started(edit, StickerCategoryActivity.class), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("StickerpathList", new ArrayList<>(Arrays.asList("drawable://" + R.drawable.sticker_1))));
        edit.findViewById(R.id.tv_addtext).performClick();
        File text = Fixtures.writePhoto(new File(Environment.getExternalStorageDirectory(), "text.png"), 1000L);
        shadowOf(edit).receiveResult(started(edit, TextArtLibActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("textimgurl", text.getPath()));
        // One sticker URI and one text file each add one item.
        assertEquals(2, view.getImages().size());

        edit.findViewById(R.id.tv_drawonimage).performClick();
        // The first Button found in the window picks a drawing style.
        Fixtures.find(edit, Button.class).performClick();
        touch(view, MotionEvent.ACTION_DOWN, new float[]{10, 10});
        touch(view, MotionEvent.ACTION_MOVE, new float[]{60, 40});
        touch(view, MotionEvent.ACTION_UP, new float[]{60, 40});
        // This second stroke has no MOVE, only a down and an up at different points, yet it must
        // still be recorded.
        touch(view, MotionEvent.ACTION_DOWN, new float[]{10, 60});
        touch(view, MotionEvent.ACTION_UP, new float[]{60, 90});
        assertEquals("each stroke is drawn with the picked style", 2, view.brushStrokes.size());

        // With no photo in the slot, saving must only show the toast and launch nothing. Stickers,
        // text and strokes do not count as a photo.
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals(edit.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());

        // The text art lies on top: a drag moves it, a tap offers Options1.
        StickerItem top = (StickerItem) view.getImages().get(1);
        float[] from = {top.getCenterX(), top.getCenterY()}, to = {from[0] + 30, from[1] + 20};
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
        // The drag must shift the centre by exactly (30, 20).
        assertEquals(to[0], top.getCenterX(), 0.01);
        assertEquals(to[1], top.getCenterY(), 0.01);
        // A tap without a move opens the options dialog, and item 0 removes the tapped item.
        touch(view, MotionEvent.ACTION_DOWN, to);
        touch(view, MotionEvent.ACTION_UP, to);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(1, view.getImages().size());
        assertFalse(view.getImages().contains(top));
    }

    @Test
    public void picturesGoToCameraElseTheFullestDcimFolderElsePictures() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The screens are built but never created, so getSaveDirectory must depend only on what is
        // in storage.
        Object[] screens = {Robolectric.buildActivity(EditScreen.class).get(), Robolectric.buildActivity(EditLandscapeScreen.class).get()};
        assertSaveDirectory(screens, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // B holds two photos and A holds one. .thumbnails holds three but must be skipped, so B
        // counts as the fullest.
        for (String name : new String[]{"A/1.jpg", "B/1.jpg", "B/2.jpg", ".thumbnails/1.jpg", ".thumbnails/2.jpg", ".thumbnails/3.jpg"}) {
            Fixtures.writePhoto(new File(dcim, name), 1000L);
        }
        assertSaveDirectory(screens, new File(dcim, "B"));
        // An empty Camera folder wins as soon as it exists, even though it holds no files.
        new File(dcim, "Camera").mkdirs();
        assertSaveDirectory(screens, new File(dcim, "Camera"));
    }

    private static void assertSaveDirectory(Object[] screens, File expected) {
        // Both screens must choose the same directory.
        assertEquals(expected, ((EditScreen) screens[0]).getSaveDirectory());
        assertEquals(expected, ((EditLandscapeScreen) screens[1]).getSaveDirectory());
    }
}
