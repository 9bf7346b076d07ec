package com.km.photos.famous;

import static com.km.photos.famous.EditScreenTest.FRAME;
import static com.km.photos.famous.EditScreenTest.PHOTO;
import static com.km.photos.famous.EditScreenTest.assertColour;
import static com.km.photos.famous.EditScreenTest.at;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.Button;

import com.km.photos.famous.textoverimageview.DrawViewLandScape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class EditLandscapeScreenTest {

    @Before
    public void setUp() {
        new EditScreenTest().setUp();
    }

    @Test
    public void bothCollageSlotsFilledFromTheGalleryAreSaved() throws Exception {
        EditLandscapeScreen edit = EditScreenTest.open(EditLandscapeScreen.class, true);
        DrawViewLandScape view = edit.findViewById(R.id.drawView);
        // Collage frame 0 has its slots around (140, 150) and (720, 340).
        float[] first = at(view.imageRect, 140, 150), second = at(view.imageRect, 720, 340);
        float[] between = at(view.imageRect, 427, 240);
        EditScreenTest.fillSlot(edit, view, first);
        EditScreenTest.fillSlot(edit, view, second);

        Bitmap saved = EditScreenTest.save(edit);
        assertColour(PHOTO, saved, first);
        assertColour(PHOTO, saved, second);
        assertColour(FRAME, saved, between);
    }

    @Test
    public void theDrawingPanelOffersOnlyStylesTheViewDrawsSoEveryStrokeIsKept() {
        EditLandscapeScreen edit = EditScreenTest.open(EditLandscapeScreen.class, false);
        DrawViewLandScape view = edit.findViewById(R.id.drawView);
        edit.findViewById(R.id.tv_drawonimage).performClick();
        Fixtures.find(edit, Button.class).performClick();
        for (int y = 20; y <= 60; y += 40) {
            EditScreenTest.touch(view, MotionEvent.ACTION_DOWN, new float[]{10, y});
            EditScreenTest.touch(view, MotionEvent.ACTION_MOVE, new float[]{60, y + 10});
            EditScreenTest.touch(view, MotionEvent.ACTION_UP, new float[]{60, y + 10});
        }
        assertEquals(2, view.finishedStrokes.size());
    }
}
