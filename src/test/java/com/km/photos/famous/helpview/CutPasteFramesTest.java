/*
 * Checks where each button of the CutPasteFrames hub leads, depending on what is on storage.
 * Fixtures.clearCutOuts runs before and after every test, so files left by one test never steer
 * another. With nothing saved, the edit, paste and creations buttons all start Start, with a flag
 * that says which step follows. With a cut-out in AppConstants.CUT_DIR and a file in the output
 * folder, the buttons go straight to the editor, the frame screen and the list.
 */
package com.km.photos.famous.helpview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.km.photos.famous.Fixtures;
import com.km.photos.famous.FrameSelectionScreen;
import com.km.photos.famous.R;
import com.km.photos.famous.cutpaste.util.utils.AppConstants;
import com.km.photos.famous.cutpaste.util.utils.CutActivity;
import com.km.photos.famous.cutpaste.util.utils.EditGalleryActivity;
import com.km.photos.famous.cutpaste.util.utils.ImageListActivity;
import com.km.photos.famous.cutpaste.util.utils.Start;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutPasteFramesTest {

    private CutPasteFrames hub;

    @Before
    public void setUp() {
        Fixtures.clearCutOuts();
        hub = Robolectric.setupActivity(CutPasteFrames.class);
    }

    @After
    public void tearDown() {
        Fixtures.clearCutOuts();
    }

    /**
     * getNextStartedActivity consumes the intent, so each click is read exactly once, and the
     * intent is returned for extra checks.
     */
    private Intent open(int button, Class<? extends Activity> expected) {
        Fixtures.click(hub, button);
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void withNothingCutEveryEditingButtonStartsAtTheCut() {
        assertTrue(open(R.string.cp_advanced_edit, Start.class).getBooleanExtra("isTrim", false));
        assertTrue(open(R.string.paste_title, Start.class).getBooleanExtra("isPaste", false));
        open(R.string.cp_my_creations, Start.class);
    }

    @Test
    public void savedCutOutsAreEditedPastedAndListed() throws Exception {
        Fixtures.writePhoto(new File(AppConstants.CUT_DIR, "a_trimmed.png"), 1000L);
        // The output folder is external storage plus the image_path string, the same path the
        // creations button lists.
        String output = Environment.getExternalStorageDirectory() + hub.getString(R.string.image_path);
        Fixtures.writePhoto(new File(output + "20240101000000.png"), 1000L);
        open(R.string.cp_advanced_edit, EditGalleryActivity.class);
        assertTrue(open(R.string.paste_title, FrameSelectionScreen.class).getBooleanExtra("paste_photo", false));
        open(R.string.cp_my_creations, ImageListActivity.class);

        // Start, opened for paste, goes on to the frames by itself once a cut-out exists.
        Start start = Robolectric.buildActivity(Start.class, new Intent().putExtra("isPaste", true)).setup().get();
        Intent frames = shadowOf(start).getNextStartedActivity();
        assertEquals(FrameSelectionScreen.class.getName(), frames.getComponent().getClassName());
        assertTrue(frames.getBooleanExtra("paste_photo", false));
        assertTrue(start.isFinishing());
    }

    @Test
    public void foldersThatCannotBeListedCountAsEmpty() throws Exception {
        // A file where a folder should be exists but lists as null.
        Fixtures.writePhoto(new File(AppConstants.CUT_DIR), 1000L);
        String output = Environment.getExternalStorageDirectory() + hub.getString(R.string.image_path);
        // Dropping the last six characters of the output path names the creations folder itself;
        // writing a plain file there makes that folder unlistable as well.
        File creations = new File(output.substring(0, output.length() - 6));
        Fixtures.writePhoto(creations, 1000L);
        assertTrue(open(R.string.cp_advanced_edit, Start.class).getBooleanExtra("isTrim", false));
        assertTrue(open(R.string.paste_title, Start.class).getBooleanExtra("isPaste", false));
        open(R.string.cp_my_creations, Start.class);
        // Only the creations file is deleted here, so CUT_DIR is still a file when Start is built
        // below.
        creations.delete();

        Start start = Robolectric.buildActivity(Start.class, new Intent().putExtra("isPaste", true)).setup().get();
        // With CUT_DIR unlistable, Start finds no cut-out, so it stays open instead of forwarding.
        assertFalse(start.isFinishing());
    }

    @Test
    public void cutPicksAPhotoAndOpensTheCutScreen() {
        Intent gallery = open(R.string.cut_title, GalleryActivity.class);
        // The gallery is started for result with request code 200; receiveResult below answers
        // that same intent.
        assertEquals(200, shadowOf(hub).getNextStartedActivityForResult().requestCode);
        assertTrue(gallery.getBooleanExtra("isCutSelected", false));

        // RESULT_OK with a "path" extra makes the hub start CutActivity, with that path as "url"
        // and iscut set.
        shadowOf(hub).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/p.jpg"));
        Intent cut = shadowOf(hub).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("/sdcard/p.jpg", cut.getStringExtra("url"));
        assertTrue(cut.getBooleanExtra("iscut", false));
    }
}
