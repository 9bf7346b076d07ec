/*
 * Drives the multi-select gallery with twelve photos on external storage and checks the limit on
 * ticked photos. Each photo's modification time grows with its index, so the expected list is
 * built newest first. The activity is started with the extras below, then eleven cells are tapped.
 * The limit message must show as a toast, and pressing the Button must return the first ten paths
 * in grid order.
 */
package com.km.gallerywithstickerlibrary.multiselection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.GridView;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.photos.famous.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryMultiSelectionActivityTest {

    @Test
    public void returnsAtMostTheMaxCountOfTickedPathsAndSaysSoPastIt() throws Exception {
        List<String> newestFirst = new ArrayList<>();
        // i runs from 11 down to 0 with time 1,000,000 × (i + 1), so p11 is newest. The folders
        // alternate, so the grid must merge both folders and order them by time, not by folder.
        for (int i = 11; i >= 0; i--) {
            String folder = i % 2 == 0 ? "DCIM/Camera" : "Download";
            newestFirst.add(Fixtures.writePhoto(new File(Environment.getExternalStorageDirectory(), folder + "/p" + i + ".jpg"),
                    1_000_000L * (i + 1)).getAbsolutePath());
        }
        // FacebookCoverActivity's extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryMultiSelectionActivity.class)
                .putExtra(GalleryConstants.EXTRA_LIMIT_MESSAGE, "Maximum 10 photos")
                .putExtra(GalleryConstants.EXTRA_MULTI_SELECT, true)
                .putExtra(GalleryConstants.EXTRA_MAX_COUNT, 10)
                .putExtra(GalleryConstants.IS_FACEBOOK_COVER, true);
        GalleryMultiSelectionActivity gallery = Robolectric.buildActivity(GalleryMultiSelectionActivity.class, intent).setup().get();
        GridView grid = Fixtures.find(gallery, GridView.class);
        // The grid must list all twelve photos from both folders.
        assertEquals(12, grid.getAdapter().getCount());

        // Eleven taps on positions 0 to 10. The eleventh goes past the maximum of 10 and must only
        // raise the toast, without being ticked.
        for (int i = 0; i < 11; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("Maximum 10 photos", ShadowToast.getTextOfLatestToast());
        Fixtures.find(gallery, Button.class).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // subList(0, 10) is p11 down to p2, the ten photos tapped in newest-first grid order.
        assertEquals(newestFirst.subList(0, 10), shadowOf(gallery).getResultIntent().getStringArrayListExtra("arrayImage"));
    }
}
