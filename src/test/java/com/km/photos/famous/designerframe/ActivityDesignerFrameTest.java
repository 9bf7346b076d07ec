/*
 * Drives the designer frame screens through touches and gallery results. A tap on an empty slot's
 * button starts GalleryActivity, and the returned path is decoded by a background task that places
 * the photo in that slot. A tap on a filled slot opens a menu that can remove the photo, and save
 * writes a JPEG and starts ShareActivity. The helpers share one sequence: open with a frame index
 * and slot count, tap a mapped slot centre, deliver the gallery result, then idle so task results
 * reach the view. The last test swaps the executor to prove that items change only on the main
 * looper.
 */
package com.km.photos.famous.designerframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.km.photos.famous.R;
import com.km.photos.famous.ShareActivity;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.photos.famous.textoverimageview.DrawViewForDesignerFrame;
import com.km.photos.famous.utils.CustomProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityDesignerFrameTest {

    @Before
    public void setUp() {
        // Tasks run at once; their results come with the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a solid 60 x 40 PNG at the storage root and returns its path, so a sampled colour
     * shows which photo filled a slot.
     */
    static String photo(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static Activity open(Class<? extends Activity> screen, int frameIndex) {
        // Every screen is opened claiming two photo slots.
        Intent intent = new Intent().putExtra("frameindex", frameIndex).putExtra("fnumberofPhotoSelection", 2);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the screen's start-up tasks deliver their results before a test touches the view.
        idle();
        return activity;
    }

    static DrawViewForDesignerFrame view(Activity activity) {
        return activity.findViewById(R.id.drawViewForDesigner);
    }

    /** Touches down and up at the centre of the one-based slot of the frame's layout. */
    static void tapSlot(Activity activity, int frameIndex, int slot) {
        // Slot numbers are one-based, so slot 1 reads row 0 of the layout's coordinates.
        float[] s = FrameLayouts.getSlotCoordinates(FrameLayouts.layoutIds[frameIndex])[slot - 1];
        // A zero-size rectangle maps a single point from layout coordinates into the view's, and
        // its left and top become the touch position.
        RectF at = view(activity).mapToViewRect(new RectF(s[0], s[1], s[0], s[1]));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one point and time 0, so the view sees a tap rather than a drag.
            MotionEvent e = MotionEvent.obtain(0, 0, action, at.left, at.top, 0);
            view(activity).dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Taps the slot's add-photo button and picks the photo in the gallery. */
    static void fill(Activity activity, int frameIndex, int slot, String path) {
        tapSlot(activity, frameIndex, slot);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // A tap on an empty slot must open the photo gallery; any other screen fails here.
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", path));
        // Idling delivers the decode task's result, and that is when the photo joins the view.
        idle();
    }

    /**
     * Compares red, green and blue with a tolerance of 40 each and ignores alpha, because JPEG
     * encoding and scaling shift solid colours.
     */
    static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 40);
        assertEquals(Color.green(expected), Color.green(actual), 40);
        assertEquals(Color.blue(expected), Color.blue(actual), 40);
    }

    @Test
    public void eachPhotoFillsTheTappedSlotAndTheFrameIsSavedWithBoth() throws Exception {
        Robolectric.setupContentProvider(CustomProvider.class);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Trips holds one photo and the hidden .thumbnails folder holds two, yet the save must
        // land in Trips, so a hidden folder is not chosen even when it has more files.
        new File(dcim, "Trips").mkdirs();
        new File(dcim, "Trips/a.jpg").createNewFile();
        new File(dcim, ".thumbnails").mkdirs();
        new File(dcim, ".thumbnails/a.jpg").createNewFile();
        new File(dcim, ".thumbnails/b.jpg").createNewFile();
        // Frame 4: landscape 800 x 600, slots centred at (215, 300) and (585, 300).
        Activity activity = open(ActivityDesignerFrameLandscape.class, 4);
        // Slots are filled in reverse order, slot 2 first, so each photo must go to the slot that
        // was tapped, not to the next free one.
        fill(activity, 4, 2, photo("red.png", Color.RED));
        fill(activity, 4, 1, photo("blue.png", Color.BLUE));

        activity.findViewById(R.id.imgViewSave).performClick();
        idle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("savedImagePath"));
        assertEquals(new File(dcim, "Trips"), saved.getParentFile());
        assertTrue(saved.getName().matches("Taj\\d+\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // Only the aspect ratio is checked, to within 0.02, so the saved size may differ from the
        // 800 x 600 layout.
        assertEquals(800f / 600, (float) jpeg.getWidth() / jpeg.getHeight(), 0.02);
        int y = jpeg.getHeight() / 2;
        // Slot centres scale with the image: for a width of 1600, x is 1600 * 215 / 800 = 430 for
        // slot 1 and 1600 * 585 / 800 = 1170 for slot 2.
        assertColor(Color.BLUE, jpeg.getPixel(jpeg.getWidth() * 215 / 800, y));
        assertColor(Color.RED, jpeg.getPixel(jpeg.getWidth() * 585 / 800, y));
        // The middle column lies between the slots, so neither photo covers it and the frame's own
        // colour must show there.
        assertColor(0xFF8D6E63, jpeg.getPixel(jpeg.getWidth() / 2, y));
    }

    @Test
    public void saveIsRefusedWhileASlotIsEmpty() throws Exception {
        // Frame 1 needs two photos, but only one is given below.
        Activity activity = open(ActivityDesignerFramePortrait.class, 1);
        fill(activity, 1, 1, photo("red.png", Color.RED));

        activity.findViewById(R.id.imgViewSave).performClick();
        idle();

        // The refusal shows the save toast and starts no share screen.
        assertEquals(activity.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRemovedPhotoFreesItsSlotForANewOne() throws Exception {
        Activity activity = open(ActivityDesignerFramePortrait.class, 1);
        fill(activity, 1, 2, photo("red.png", Color.RED));
        // Kept so the test can later check that the new photo is a new item, not the removed one.
        Object red = view(activity).getImages().get(0);

        // The slot's button is gone: a tap on the photo opens its menu, not the gallery.
        tapSlot(activity, 1, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 of the photo's menu is the one that removes it.
        shadowOf(menu).clickOnItem(0);
        idle();
        assertTrue(view(activity).getImages().isEmpty());

        // Refilling works only if removal brought the slot's button back, since fill asserts that
        // the gallery is started.
        fill(activity, 1, 2, photo("blue.png", Color.BLUE));
        assertEquals(1, view(activity).getImages().size());
        assertNotSame(red, view(activity).getImages().get(0));
    }

    @Test
    public void aPickedPhotoReachesTheViewOnTheUiThreadOnly() throws Exception {
        String red = photo("red.png", Color.RED);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(
                ActivityDesignerFrameLandscape.class, ActivityDesignerFramePortrait.class)) {
            Activity activity = open(screen, 1);
            // The decode now runs on a thread of its own; the view's items may change only when
            // the main looper runs.
            ShadowPausedAsyncTask.overrideExecutor(r -> {
                // The background part runs on a new thread and is joined, so it has finished
                // before the executor returns, and only its result waits for the main looper.
                Thread t = new Thread(r);
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            tapSlot(activity, 1, 2);
            Intent gallery = shadowOf(activity).getNextStartedActivity();
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", red));
            // The decode has finished, yet the view holds no item until the looper runs.
            assertTrue(view(activity).getImages().isEmpty());
            idle();
            assertEquals(1, view(activity).getImages().size());
            // Restores the inline executor so the next iteration's open() loads the same way the
            // other tests do.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        }
    }
}
