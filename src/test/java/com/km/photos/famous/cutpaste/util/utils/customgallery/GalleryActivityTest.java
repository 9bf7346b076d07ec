/*
 * Checks the custom gallery opened with EditScreen's extras. It lists image files from DCIM,
 * Pictures and the app's Cut folder, newest first. A tapped photo's absolute path is returned
 * under "path" with RESULT_OK, and the gallery then finishes. With no photos, a message replaces
 * the grid.
 */
package com.km.photos.famous.cutpaste.util.utils.customgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.km.photos.famous.Fixtures;
import com.km.photos.famous.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private static GalleryActivity open() {
        // EditScreen's extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("editScreen", true).putExtra("isCollage", false);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    @Test
    public void tappedPhotoComesBackAsItsPathAmongPhotosNewestFirst() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The last argument ranks the files: camera, cut and picture follow the descending order
        // of these values.
        File camera = Fixtures.writePhoto(new File(dcim, "Camera/a.jpg"), 3_000_000L);
        // An upper-case extension must still count as a photo.
        File picture = Fixtures.writePhoto(new File(pictures, "b.PNG"), 1_000_000L);
        File cut = Fixtures.writePhoto(new File(root, "picsuite/PhotoCutPaste/Cut/c.png"), 2_000_000L);
        // Left out: other folders, hidden folders, files that are no photos.
        Fixtures.writePhoto(new File(root, "Download/d.jpg"), 4_000_000L);
        Fixtures.writePhoto(new File(dcim, ".thumbnails/t.jpg"), 5_000_000L);
        new FileWriter(new File(pictures, "notes.txt")).close();

        GalleryActivity gallery = open();
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(camera, grid.getAdapter().getItem(0));
        assertEquals(cut, grid.getAdapter().getItem(1));
        assertEquals(picture, grid.getAdapter().getItem(2));

        // Position 1 is the Cut photo, and the result must carry its absolute path.
        grid.performItemClick(null, 1, 1);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(cut.getAbsolutePath(), shadowOf(gallery).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void noPhotosShowsTheEmptyMessage() {
        // This test writes no files, so every scanned folder is empty.
        GalleryActivity gallery = open();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.textNoPhotos).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.gridGallery).getVisibility());
    }
}
