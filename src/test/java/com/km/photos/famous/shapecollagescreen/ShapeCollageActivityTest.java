/*
 * Drives the shape collage editor through its UI, with AsyncTask work run inline. setUp opens
 * FrameSelectionForShapeCollageScreen and clicks its pager, then builds ShapeCollageActivity from
 * the intent that click started. The tests draw ShapeCollageView into a bitmap and compare colours
 * with near(), which tolerates JPEG and dithering. fillShape() taps the green add-photo overlay
 * and answers the gallery with a photo written by Fixtures. The tests cover saving, changing shape
 * with a photo in place, text items, setBitmap fitting, and two shape choices whose tasks overlap.
 */
package com.km.photos.famous.shapecollagescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.km.photos.famous.Fixtures;
import com.km.photos.famous.R;
import com.km.photos.famous.ShareActivity;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.photos.famous.utils.CustomProvider;
import com.km.photos.famous.utils.ImageItem;
import com.km.shapes.ShapePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeCollageActivityTest {
    /** The colours of Fixtures.writePhoto and of the first frame (a placeholder in one colour). */
    private static final int PHOTO = 0xFF3366CC, FRAME = 0xFFC62828;
    private ShapeCollageActivity collage;
    private ShapeCollageView view;

    /**
     * Runs every task that is due on the paused main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the colours differ by at most 12 in each channel (JPEG and dither leave a little). */
    static boolean near(int expected, int actual) {
        // Alpha is not compared, only the red, green and blue channels.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 12 && Math.abs(Color.green(expected) - Color.green(actual)) <= 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12;
    }

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask bodies inline; the racing test swaps in a queue for its own tasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity frames = Robolectric.buildActivity(FrameSelectionForShapeCollageScreen.class).setup().get();
        // Clicking the pager starts the collage for the first frame.
        frames.findViewById(R.id.pager).performClick();
        collage = Robolectric.buildActivity(ShapeCollageActivity.class, shadowOf(frames).getNextStartedActivity()).setup().get();
        // The idle lets the frame load deliver its bitmap before the view is looked up and drawn.
        idle();
        view = (ShapeCollageView) collage.findViewById(R.id.shapeCollageView);
    }

    private Bitmap draw() {
        // The view must already be laid out, because createBitmap rejects a width or height of 0.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    /** Taps the add-photo button in the shape and picks a photo in the gallery. */
    private void fillShape() throws Exception {
        Bitmap shown = draw();
        // The first overlay is the add-photo button; the pixel 2 px inside its top-left corner
        // must be its green before the tap.
        RectF button = view.overlays.get(0).bounds;
        assertTrue(near(0xFF2E7D32, shown.getPixel((int) button.left + 2, (int) button.top + 2)));
        // A single ACTION_DOWN at the button's centre is enough to start the gallery pick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, button.centerX(), button.centerY(), 0));
        Intent pick = shadowOf(collage).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        File photo = Fixtures.writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg"), 1_000_000L);
        // The result carries the file path in "path", the extra the collage reads from the
        // gallery.
        shadowOf(collage).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        idle();
    }

    @Test
    public void filledShapeIsSavedWithThePhotoInsideAndTheFrameOutside() throws Exception {
        // Registers CustomProvider so the activity can reach it while saving.
        Robolectric.setupContentProvider(CustomProvider.class);
        // Robolectric's media index refuses the file path that a device takes from an app for API 28.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            // Insert returns the URI with "1" appended so the save gets a row URI back; the other
            // methods do nothing.
            public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "1"); }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // Saving before any shape holds a photo only shows a toast.
        collage.findViewById(R.id.imgViewSave).performClick();
        assertEquals(collage.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());

        fillShape();
        collage.findViewById(R.id.imgViewSave).performClick();
        // The idle lets the save finish and start ShareActivity.
        idle();
        Intent share = shadowOf(collage).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("savedImagePath"));
        // The background fills the centred square; the star's middle is the photo, its corner the frame.
        int side = Math.min(view.getWidth(), view.getHeight());
        // The saved image is as wide as the shorter side of the view, matching the centred square.
        assertEquals(side, saved.getWidth());
        assertTrue(near(PHOTO, saved.getPixel(side / 2, side / 2)));
        // (3, 3) is a corner and (side / 2, side - 4) is the bottom middle; both lie outside the
        // star, so they show the frame.
        assertTrue(near(FRAME, saved.getPixel(3, 3)));
        assertTrue(near(FRAME, saved.getPixel(side / 2, side - 4)));
    }

    @Test
    public void anotherShapeKeepsThePhoto() throws Exception {
        fillShape();
        // A point inside the circle but left of the star's arms, in the middle row.
        RectF star = new RectF();
        ShapePaths.paths.get(0).computeBounds(star, true);
        int x = (int) (star.left + star.width() * 0.06f), y = view.getHeight() / 2;
        // Before the change, this point lies outside the star, so the frame shows there.
        assertTrue(near(FRAME, draw().getPixel(x, y)));

        // The shape strip opens, and child 1 is the circle that contains the test point.
        collage.findViewById(R.id.imgViewChangeShapes).performClick();
        ((ViewGroup) collage.findViewById(R.id.ll_container_free_grid_style)).getChildAt(1).performClick();
        idle();
        Bitmap shown = draw();
        // Both the test point and the centre now show the photo, so the photo moved into the new
        // shape.
        assertTrue(near(PHOTO, shown.getPixel(x, y)));
        assertTrue(near(PHOTO, shown.getPixel(view.getWidth() / 2, y)));
        int photos = 0;
        for (Object item : view.getImages()) {
            photos += item instanceof PhotoFrameItem ? 1 : 0;
        }
        // Exactly one PhotoFrameItem is left, so changing shape does not copy the photo.
        assertEquals(1, photos);
    }

    @Test
    public void textItemIsShownAndBitmapRectFitsTheView() {
        view.addItem(new ImageItem(null, "HHHH", 60, 0xFF00FF00, null, collage.getResources(), collage));
        // Fits the item to the full view rectangle, so the text lands inside the drawn area.
        view.applyToItem(collage, new RectF(0, 0, view.getWidth(), view.getHeight()), null);
        Bitmap shown = draw();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        int text = 0;
        for (int pixel : pixels) {
            // Counts green pixels; any number above zero shows the text was drawn.
            text += near(0xFF00FF00, pixel) ? 1 : 0;
        }
        assertTrue(text > 0);

        float w = view.getWidth(), h = view.getHeight();
        // A 200 by 100 bitmap is limited by width: w wide, w / 2 tall, centred vertically.
        view.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertEquals(w, view.imageRect.width(), 0.5f);
        assertEquals(w / 2, view.imageRect.height(), 0.5f);
        assertEquals(h / 2, view.imageRect.centerY(), 0.5f);
        // A 100 by 1000 bitmap is limited by height: h tall, h / 10 wide, centred horizontally.
        view.setBitmap(Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888));
        assertEquals(h, view.imageRect.height(), 0.5f);
        assertEquals(h / 10, view.imageRect.width(), 0.5f);
        assertEquals(w / 2, view.imageRect.centerX(), 0.5f);
    }

    @Test
    public void twoQuickShapeChoicesLeaveOnlyTheLastShape() {
        List<Runnable> queued = new ArrayList<>();
        // queued::add collects tasks instead of running them, so both clicks enqueue their work
        // before any of it runs.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        collage.findViewById(R.id.imgViewChangeShapes).performClick();
        idle(); // lays out the collage view beside the shape strip
        ViewGroup strip = (ViewGroup) collage.findViewById(R.id.ll_container_free_grid_style);
        strip.getChildAt(1).performClick();
        strip.getChildAt(2).performClick();
        // The tasks run in the order they were queued, so the two shape loads overlap.
        for (Runnable task : queued) {
            task.run();
        }
        idle();
        // Only one path must remain after both tasks, with no leftover from the first choice.
        assertEquals(1, ShapePaths.paths.size());
        RectF raced = new RectF(), alone = new RectF();
        ShapePaths.paths.get(0).computeBounds(raced, true);

        // Back to inline execution: choosing shape 2 on its own gives the bounds that the raced
        // run must match, so the last choice wins.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        strip.getChildAt(2).performClick();
        idle();
        ShapePaths.paths.get(0).computeBounds(alone, true);
        assertEquals(alone, raced);
    }
}
