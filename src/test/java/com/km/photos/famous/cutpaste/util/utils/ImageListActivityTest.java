/*
 * Checks the list of saved creations: image files written to the app's output folder appear in a
 * grid ordered by modification time, each titled from the stamp in its name, and a tapped cell
 * starts ImageDisplayScreen with that file's path in "imgPath". Background tasks run inline, so a
 * scan's result reaches the grid only when the main looper is idled. The second test relies on
 * that gap to tap while a rescan is still pending.
 */
package com.km.photos.famous.cutpaste.util.utils;

import static com.km.photos.famous.cutpaste.util.utils.CutActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.photos.famous.Fixtures;
import com.km.photos.famous.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageListActivityTest {

    @Test
    public void creationsAreListedNewestFirstAndOpenFullSize() throws Exception {
        // The background part of each task runs inline on the calling thread, so only the delivery
        // of its result waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File folder = new File(Environment.getExternalStorageDirectory() + "/picsuite/PhotoCutPaste/Output");
        folder.mkdirs();
        // The stamps are not in calendar order, so only a sort by modification time gives the
        // order asserted below.
        String[] stamps = {"20240105093000", "20231224180500", "20240301120000"};
        for (int i = 0; i < stamps.length; i++) {
            File file = new File(folder, "image_" + stamps[i] + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Widths 40, 41 and 42 tell the three files apart once one is opened.
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each later index is one minute newer, so index 2 is newest and must be listed first.
            file.setLastModified(1_700_000_000_000L + i * 60_000L);
        }

        ImageListActivity list = Robolectric.setupActivity(ImageListActivity.class);
        idle();
        GridView grid = list.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        // Expected titles in listing order: the files of index 2, 1 and 0, each formatted from the
        // digits in its name.
        String[] titles = {"Mar 01 12:00 PM", "Dec 24 06:05 PM", "Jan 05 09:30 AM"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((ImageEntry) grid.getAdapter().getItem(i)).getTitle());
        }

        // Position 0 is the newest file, index 2, whose bitmap is 42 pixels wide.
        grid.performItemClick(null, 0, 0);
        Intent show = shadowOf(list).getNextStartedActivity();
        assertEquals(new File(folder, "image_20240301120000.png").getPath(), show.getStringExtra("imgPath"));
        // The display screen is built from the very intent the list started, so the extra alone
        // must be enough to load the image.
        ImageDisplayScreen screen = Robolectric.buildActivity(ImageDisplayScreen.class, show).setup().get();
        // The image view is taken as the first child of the content root.
        ImageView image = (ImageView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(42, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void shortNamesAreListedAndATapDuringARescanOpensTheCellShown() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File folder = new File(Environment.getExternalStorageDirectory() + "/picsuite/PhotoCutPaste/Output");
        folder.mkdirs();
        // A name without the stamp pattern must still be listed.
        Fixtures.writePhoto(new File(folder, "a.png"), 1_700_000_000_000L);
        ImageListActivity list = Robolectric.setupActivity(ImageListActivity.class);
        idle();
        GridView grid = list.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());

        // The rescan has read the folder, but its grid is not shown yet.
        Fixtures.writePhoto(new File(folder, "image_20240301120000.png"), 1_700_000_060_000L);
        // No idle follows, so the queued result that would put the newer file at position 0 is not
        // delivered.
        list.onResume();
        grid.performItemClick(null, 0, 0);
        // The tap must resolve against the list the grid shows, not the one the pending scan read;
        // otherwise it would open the new file.
        assertEquals(new File(folder, "a.png").getPath(), shadowOf(list).getNextStartedActivity().getStringExtra("imgPath"));
    }
}
