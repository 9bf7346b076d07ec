/*
 * Drives the Facebook cover editor end to end. Photos picked in a multi-selection gallery are laid
 * out as a collage on ViewFacebookCover, and stickers and text images are added at its centre. A
 * texture picked in FrameSelectionScreen_Fb replaces the background, and freehand strokes draw
 * with the chosen brush. Save renders an 851 x 315 JPEG and hands it to ShareActivity. Every click
 * or returned result is followed by an idle so task results reach the view on the main looper, and
 * colours are compared per channel with a tolerance because the saved image is a JPEG.
 */
package com.km.photos.famous.fbcover;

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
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.photos.famous.Fixtures;
import com.km.photos.famous.R;
import com.km.photos.famous.ShareActivity;
import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem;
import com.km.photos.famous.utils.CustomProvider;
import com.km.photos.famous.utils.StickerItem;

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
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookCoverActivityTest {
    /**
     * Each photo is a different solid colour with one dominant channel, so a sampled pixel shows
     * which photo landed in a cell.
     */
    private static final int[] PHOTO_COLORS = {0xFFE01010, 0xFF10C010, 0xFF1010E0};
    private FacebookCoverActivity activity;
    /**
     * The view that all touches and drawing go through; it is looked up after setup so it belongs
     * to this test's activity.
     */
    private ViewFacebookCover cover;

    @Before
    public void setUp() {
        // Tasks run at once on the main thread; their results come with the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(FacebookCoverActivity.class);
        // Start-up tasks deliver their results before the view is looked up.
        idle();
        cover = activity.findViewById(R.id.sticker);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        cover.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Picks three solid photos in the multi-photo gallery. */
    private void addThreePhotos() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int color : PHOTO_COLORS) {
            Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            // Files are named photo0, photo1 and photo2, from the list's size before each add.
            File file = new File(Environment.getExternalStorageDirectory(), "photo" + paths.size() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        click(R.id.imageViewOpenImage);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryMultiSelectionActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery is asked for at most ten photos.
        assertEquals(10, gallery.getIntExtra(GalleryConstants.EXTRA_MAX_COUNT, 0));
        // The paths go back under "arrayImage" in PHOTO_COLORS order, which is the order in which
        // the cells are checked.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("arrayImage", paths));
        idle();
    }

    /** Saves the cover and returns the JPEG that ShareActivity is given. */
    private Bitmap save() {
        // The provider is registered before the save click, and that click must start
        // ShareActivity with the saved file's path.
        Robolectric.setupContentProvider(CustomProvider.class);
        click(R.id.imageViewSave);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return BitmapFactory.decodeFile(share.getStringExtra("savedImagePath"));
    }

    private Bitmap drawCover() {
        // Renders the view at its current size into a fresh bitmap, so what is on screen can be
        // sampled without saving.
        Bitmap b = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(b));
        return b;
    }

    private static void assertColor(int expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red. Alpha is never compared, and each channel
        // may differ by up to 12.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
        }
    }

    @Test
    public void threePhotosMakeACollageSavedAs851x315() throws Exception {
        View bar = activity.findViewById(R.id.layoutBottomBar);
        // The first click shows the bottom bar with a slide animation, and the second hides it.
        activity.findViewById(R.id.imageViewShowToolSDialog).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getAnimation() instanceof TranslateAnimation);
        activity.findViewById(R.id.imageViewShowToolSDialog).performClick();
        assertEquals(View.GONE, bar.getVisibility());

        addThreePhotos();
        assertEquals(3, cover.getImages().size());
        for (Object item : cover.getImages()) {
            assertTrue(item instanceof OverlayBitmapItem);
        }
        // The view keeps the 851:315 shape. With a width of 851 the height must be 315, and the
        // tolerance of 851 allows about one pixel of rounding in the height.
        assertEquals(851 * cover.getHeight(), 315 * cover.getWidth(), 851);

        Bitmap saved = save();
        assertEquals(851, saved.getWidth());
        assertEquals(315, saved.getHeight());
        // One row of three cells, a photo fitted in each.
        for (int i = 0; i < 3; i++) {
            // Samples the middle of each third of the row at y 157, about half of 315. With
            // integer division, x is 141, 425 and 709, from 851 * 1 / 6, 851 * 3 / 6 and 851 * 5 /
            // 6.
            assertColor(PHOTO_COLORS[i], saved.getPixel(851 * (2 * i + 1) / 6, 157));
        }
        // A successful save also finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappedItemDeletedIsGoneFromTheSavedImage() throws Exception {
        addThreePhotos();
        // This is the centre of the first cell, one sixth of the width and half the height, where
        // the red photo lies.
        float x = cover.getWidth() / 6f, y = cover.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Confirms the deletion in the dialog that the tap opened.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonDialogYes).performClick();
        assertEquals(2, cover.getImages().size());

        Bitmap saved = save();
        // With the red photo gone, the first cell of the save must show what the view now draws
        // there. The green photo must keep the middle cell, so deletion does not re-lay the
        // remaining photos.
        int texture = drawCover().getPixel((int) x, (int) y);
        assertColor(texture, saved.getPixel(851 / 6, 157));
        assertColor(PHOTO_COLORS[1], saved.getPixel(851 / 2, 157));
    }

    @Test
    public void texturePickChangesTheBackground() {
        click(R.id.imageViewTexture);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        FrameSelectionScreen_Fb frames = Robolectric.buildActivity(FrameSelectionScreen_Fb.class, pick).setup().get();
        GridView grid = Fixtures.find(frames, GridView.class);
        // The picker offers ten textures.
        assertEquals(10, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 3);
        // The picked position is returned as "frameindex".
        assertEquals(3, shadowOf(frames).getResultIntent().getIntExtra("frameindex", -1));

        // Sampled before the result is delivered, to prove that the background actually changes.
        int before = drawCover().getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(frames).getResultIntent());
        idle();
        // Preview 3 is the fourth frame.
        Bitmap frame = Bitmap.createScaledBitmap(Dimens.decodeBitmap(activity, R.drawable.famouspictureframe_4),
                cover.getWidth(), cover.getHeight(), true);
        // The new centre pixel must match the fourth frame drawable stretched to the view's size.
        int after = drawCover().getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
        assertNotEquals(before, after);
        assertColor(frame.getPixel(cover.getWidth() / 2, cover.getHeight() / 2), after);
    }

    /** Clicks the tool and answers the screen it starts with the given result. */
    private void pick(int tool, Intent result) {
        // Delivers the result to whatever screen the tool started, without checking which one,
        // then idles so the added item appears.
        click(tool);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void stickersAndTextAreAddedInTheMiddleButSaveWantsAPhoto() throws Exception {
        ArrayList<String> stickers = new ArrayList<>();
        stickers.add("drawable://" + activity.getResources().getIdentifier("sticker_1", "drawable", activity.getPackageName()));
        pick(R.id.imageViewSticker, new Intent().putStringArrayListExtra("StickerpathList", stickers));
        File text = new File(Environment.getExternalStorageDirectory(), "text.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            // A blank 30 x 10 PNG is given as the text image.
            Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(R.id.imageViewAddText, new Intent().putExtra("textimgurl", text.getPath()));
        assertEquals(2, cover.getImages().size());
        for (Object item : cover.getImages()) {
            // Both items must be centred within a pixel of the view's middle.
            assertEquals(cover.getWidth() / 2f, ((StickerItem) item).getCenterX(), 1);
            assertEquals(cover.getHeight() / 2f, ((StickerItem) item).getCenterY(), 1);
        }

        // With only a sticker and text on the cover, save is refused: the toast shows and no share
        // screen starts.
        click(R.id.imageViewSave);
        assertEquals(activity.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void photosAndStickersJoinTheCoverOnlyOnTheUiThread() throws Exception {
        // Each task's background work runs on a thread of its own; the item count is read when it ends.
        ArrayList<Integer> counts = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            Thread thread = new Thread(work);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Read after the thread ends but before the main looper runs, so it counts only items
            // from results already delivered.
            counts.add(cover.getImages().size());
        });
        addThreePhotos();
        ArrayList<String> stickers = new ArrayList<>();
        stickers.add("drawable://" + activity.getResources().getIdentifier("sticker_1", "drawable", activity.getPackageName()));
        pick(R.id.imageViewSticker, new Intent().putStringArrayListExtra("StickerpathList", stickers));
        // The background threads left the view's list alone; the items came with the UI thread.
        assertEquals("[0, 3]", counts.toString());
        assertEquals(4, cover.getImages().size());
        // The sticker comes after the photos, at index 3.
        assertTrue(cover.getImages().get(3) instanceof StickerItem);
    }

    private View panelView(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches by text or by content description and returns the last match; it throws if
        // nothing matches.
        activity.drawDialog.getView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(found.size() - 1);
    }

    @Test
    public void eachStrokeIsANewBrushOfThePickedStyle() {
        click(R.id.imageViewDrawFreehand);
        // The brush style spinner is set to normal before the colour bars are moved.
        Fixtures.find(activity, Spinner.class).setSelection(BrushStyles.NORMAL);
        String[] bars = {"Red", "Green", "Blue", "Opacity"};
        // Red and green go to 0 and blue and opacity to 255, which makes the brush opaque blue.
        for (int i = 0; i < 4; i++) {
            ((SeekBar) panelView(bars[i])).setProgress(i < 2 ? 0 : 255);
        }
        // OK applies the chosen brush.
        panelView("OK").performClick();

        float y = cover.getHeight() / 2f, w = cover.getWidth();
        // The middle pixel before any drawing, kept to check later that nothing joined the two
        // strokes.
        int mid = drawCover().getPixel((int) (w / 2), (int) y);
        // Each stroke goes down, moves and lifts on its own. For a width of 1000 the strokes run
        // from 100 to 300 and from 700 to 900, and the checks sample 200, 800 and the untouched
        // 500.
        for (float[] stroke : new float[][]{{w * 0.1f, w * 0.3f}, {w * 0.7f, w * 0.9f}}) {
            touch(MotionEvent.ACTION_DOWN, stroke[0], y);
            touch(MotionEvent.ACTION_MOVE, stroke[1], y);
            touch(MotionEvent.ACTION_UP, stroke[1], y);
        }
        Bitmap drawn = drawCover();
        assertColor(Color.BLUE, drawn.getPixel((int) (w * 0.2f), (int) y));
        assertColor(Color.BLUE, drawn.getPixel((int) (w * 0.8f), (int) y));
        // Two brushes: the strokes are not joined.
        assertEquals(mid, drawn.getPixel((int) (w / 2), (int) y));
    }
}
