/*
 * Robolectric tests that the frame picker passes the chosen frame on to the right next screen,
 * picked by the extras it was started with and by the screen's orientation. Every test goes
 * through chooseLastFrame. It starts the picker, pages back once from the first frame, presses the
 * use button and returns the intent that press started. The test then checks that intent's target
 * class and the extras carried along.
 */
package com.km.photos.famous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.km.photos.famous.smartblend.StickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FrameSelectionScreenTest {

    /** Pages back from the first frame (wrapping to the last) and chooses that frame. */
    static Intent chooseLastFrame(Intent extras) {
        FrameSelectionScreen screen = Robolectric.buildActivity(FrameSelectionScreen.class, extras).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        // With ten frames, one step back from the first frame wraps to index 9, the value checked
        // below.
        assertEquals(10, pager.getAdapter().getCount());
        screen.findViewById(R.id.imgView_prevImage).performClick();
        Fixtures.click(screen, R.string.frame_use);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(9, next.getIntExtra("frameindex", -1));
        return next;
    }

    @Test
    public void framesAndCollagesOpenThePortraitEditorInPortrait() {
        Intent edit = chooseLastFrame(new Intent().putExtra("isCollage", true));
        assertEquals(EditScreen.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isCollage", false));
    }

    @Test
    @Config(qualifiers = "land")
    public void framesOpenTheLandscapeEditorInLandscape() {
        Intent edit = chooseLastFrame(new Intent().putExtra("isCollage", false));
        assertEquals(EditLandscapeScreen.class.getName(), edit.getComponent().getClassName());
        // With a default of true, this passes only when the screen puts isCollage into the intent
        // as false.
        assertFalse(edit.getBooleanExtra("isCollage", true));
    }

    @Test
    public void blendAndPasteOpenTheStickerScreen() {
        Intent blend = chooseLastFrame(new Intent().putExtra("blend_photo", true));
        assertEquals(StickerActivity.class.getName(), blend.getComponent().getClassName());
        // As with isCollage, a default of true makes this pass only when paste_photo is sent as
        // false.
        assertFalse(blend.getBooleanExtra("paste_photo", true));
        Intent paste = chooseLastFrame(new Intent().putExtra("paste_photo", true));
        assertEquals(StickerActivity.class.getName(), paste.getComponent().getClassName());
        assertTrue(paste.getBooleanExtra("paste_photo", false));
    }
}
