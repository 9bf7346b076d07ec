/*
 * Robolectric tests that drive StickerActivity through its buttons and check the JPEG it saves,
 * pixel by pixel. start builds the screen and drains the main looper. save presses the save button
 * and checks that ShareActivity was launched with a path equal to the first recorded media insert,
 * then decodes that file. One test blends a gallery photo over frame 0 at the slider's opacity.
 * The other, in paste mode, lists a cut-out, places it and drags it. assertColor compares RGB
 * only, allowing for JPEG loss.
 */
package com.km.photos.famous.smartblend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.km.photos.famous.Fixtures;
import com.km.photos.famous.R;
import com.km.photos.famous.ShareActivity;
import com.km.photos.famous.cutpaste.util.utils.AppConstants;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.frame.FrameTemplates;
import com.km.photos.famous.utils.CustomProvider;
import com.km.photos.famous.utils.StickerItem;

import org.junit.After;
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
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityTest {

    /**
     * Static so that the static save helper can read it; setUp replaces it before every test with
     * the list Fixtures.recordMediaInserts returns.
     */
    private static List<ContentValues> mediaRows;

    @Before
    public void setUp() {
        // Runs AsyncTask background work on the calling thread, so after a click only the
        // main-looper results remain, and idle() delivers those.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers CustomProvider with Robolectric before any activity is built, so the screen's
        // queries can reach it.
        Robolectric.setupContentProvider(CustomProvider.class);
        mediaRows = Fixtures.recordMediaInserts();
        // FrameSelectionScreen fills the template list before it opens this screen.
        if (FrameTemplates.imagePaths.isEmpty()) {
            // The list is a static field that outlives one test, so it is filled only while empty;
            // otherwise every setUp would append the drawable uris again.
            Collections.addAll(FrameTemplates.imagePaths, FrameTemplates.drawableUris);
        }
    }

    @After
    public void tearDown() {
        // Runs after every test, so a cut-out written in one test does not show up in the next
        // one's paste menu.
        Fixtures.clearCutOuts();
    }

    static void idle() {
        // The main looper is paused under Robolectric, so posted work (AsyncTask results, toasts,
        // layout posts) lands only when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static StickerActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards runs whatever those steps posted.
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Saves and returns the JPEG handed to ShareActivity. */
    static Bitmap save(Activity activity) {
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        idle();
        // Takes the intent that the save path started; it is null if nothing was started, and then
        // the next line throws.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // A successful save both starts the share screen and finishes this one.
        assertTrue(activity.isFinishing());
        String path = share.getStringExtra("savedImagePath");
        // The saved file must be the one registered in the media store, and it must be the first
        // row inserted during this test.
        assertEquals(path, mediaRows.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Alpha is not compared, and each channel may differ by up to 4 to absorb JPEG rounding.
     */
    static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 4);
        assertEquals(Color.green(expected), Color.green(actual), 4);
        assertEquals(Color.blue(expected), Color.blue(actual), 4);
    }

    @Test
    public void galleryPhotoIsLaidOverTheFrameAtTheSliderOpacity() throws Exception {
        StickerActivity blend = start(new Intent().putExtra("frameindex", 0));
        // Saving before any photo is placed only shows a toast and starts nothing.
        blend.findViewById(R.id.imageButtonIcSave).performClick();
        assertEquals(blend.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());
        // Without the paste_photo extra, the cut-out menu button is hidden.
        assertEquals(View.GONE, blend.findViewById(R.id.tv_texture).getVisibility());

        blend.findViewById(R.id.tv_GalleryImage).performClick();
        Intent pick = shadowOf(blend).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        // The expected blend below assumes that this photo's pixels are 0xFF3366CC.
        File photo = Fixtures.writePhoto(new File(Environment.getExternalStorageDirectory(), "blend.jpg"), 1000L);
        // Hands the picked path back as if GalleryActivity had returned it.
        shadowOf(blend).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        ((SeekBar) blend.findViewById(R.id.seekBarOpacity)).setProgress(200);

        Bitmap saved = save(blend);
        Bitmap frame = Dimens.decodeBitmap(blend, R.drawable.famouspictureframe_1);
        // The output keeps the frame's own size, so pixel (427, 240) is the frame's centre.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        // The photo lies at the view's centre, which shows the frame's centre.
        int f = frame.getPixel(427, 240), p = 0xFF3366CC;
        assertColor(Color.rgb((200 * Color.red(p) + 55 * Color.red(f)) / 255,
                (200 * Color.green(p) + 55 * Color.green(f)) / 255,
                (200 * Color.blue(p) + 55 * Color.blue(f)) / 255), saved.getPixel(427, 240));
        // (10, 10) lies outside the photo, so only the frame shows there.
        assertColor(frame.getPixel(10, 10), saved.getPixel(10, 10));
    }

    @Test
    public void pasteListsTheCutOutsAndPlacesTheTappedOneWhereItIsDragged() throws Exception {
        // Cleared here as well as in tearDown, so the menu holds exactly the one cut-out counted
        // below.
        Fixtures.clearCutOuts();
        File dir = new File(AppConstants.CUT_DIR);
        dir.mkdirs();
        Bitmap cut = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cut_trimmed.png"))) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // paste_photo makes tv_texture show a menu of cut-outs read from AppConstants.CUT_DIR.
        StickerActivity paste = start(new Intent().putExtra("frameindex", 0).putExtra("paste_photo", true));
        LinearLayout menu = paste.findViewById(R.id.textureMenuLayout);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        paste.findViewById(R.id.tv_texture).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(1, menu.getChildCount());
        ImageView thumb = (ImageView) menu.getChildAt(0);
        // The thumbnail is filled in some time after the click, so this polls up to 500 times at
        // 20 ms (about 10 s), idling the looper each round.
        for (int i = 0; i < 500 && thumb.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(thumb.getDrawable());

        thumb.performClick();
        StickerView view = paste.findViewById(R.id.sticker);
        // Tapping the thumbnail puts the cut-out on the canvas as the first image.
        assertTrue(view.getImages().get(0) instanceof StickerItem);
        // Placed centred and in the upper third, then dragged by (40, 20).
        float x = view.getWidth() / 2, y = view.getHeight() / 3 + 5;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 40, y + 20);
        touch(view, MotionEvent.ACTION_UP, x + 40, y + 20);

        Bitmap saved = save(paste);
        // s is the scale that fits the 854x480 frame inside the view; fx and fy undo the centring
        // offset and that scale. For a 1000x480 view, s is 1, the x offset is 73, and view x 540
        // maps to frame x 467.
        float s = Math.min(view.getWidth() / 854f, view.getHeight() / 480f);
        int fx = (int) ((x + 40 - (view.getWidth() - 854 * s) / 2) / s);
        int fy = (int) ((y + 20 - (view.getHeight() - 480 * s) / 2) / s);
        assertColor(Color.GREEN, saved.getPixel(fx, fy));
        // A point 12 view px up and to the right of the drop point is still on the green cut-out.
        assertColor(Color.GREEN, saved.getPixel(fx + (int) (12 / s), fy - (int) (12 / s)));
        // A point 20 view px to the left falls off the cut-out and shows 0xFFC62828 from behind
        // it.
        assertColor(0xFFC62828, saved.getPixel(fx - (int) (20 / s), fy));
    }

    static void touch(View view, int action, float x, float y) {
        // A single-pointer event with zero times and no meta state, sent through the view's normal
        // dispatch and recycled after use.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
