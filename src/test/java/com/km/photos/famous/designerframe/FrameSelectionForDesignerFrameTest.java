/*
 * Checks the designer frame picker. Its grid holds six thumbnails, and tapping one starts the
 * portrait or landscape screen that matches that layout. The thumbnail's position is passed as
 * "frameindex" and the layout's slot count as "fnumberofPhotoSelection".
 */
package com.km.photos.famous.designerframe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridLayout;

import com.km.photos.famous.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameSelectionForDesignerFrameTest {

    @Test
    public void aThumbnailOpensTheScreenOfItsLayoutsOrientationWithItsSlotCount() {
        Activity activity = Robolectric.buildActivity(FrameSelectionForDesignerFrame.class).setup().get();
        GridLayout grid = Fixtures.find(activity, GridLayout.class);
        assertEquals(6, grid.getChildCount());

        // Thumbnail 1 is a portrait layout with two slots.
        grid.getChildAt(1).performClick();
        Intent portrait = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDesignerFramePortrait.class.getName(), portrait.getComponent().getClassName());
        assertEquals(1, portrait.getIntExtra("frameindex", -1));
        assertEquals(2, portrait.getIntExtra("fnumberofPhotoSelection", -1));

        // Thumbnail 5 is landscape with three slots, so the count comes from each layout rather
        // than a constant.
        grid.getChildAt(5).performClick();
        Intent landscape = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDesignerFrameLandscape.class.getName(), landscape.getComponent().getClassName());
        assertEquals(5, landscape.getIntExtra("frameindex", -1));
        assertEquals(3, landscape.getIntExtra("fnumberofPhotoSelection", -1));
    }
}
