package com.km.gallerywithstickerlibrary.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.GridView;

import com.km.photos.famous.Fixtures;
import com.km.photos.famous.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCategoryActivityTest {

    @Test
    public void tickedStickersComeBackAsUrisTheImageLoaderLoads() {
        StickerCategoryActivity picker = Robolectric.setupActivity(StickerCategoryActivity.class);
        GridView grid = Fixtures.find(picker, GridView.class);
        // The picker lists six stickers.
        assertEquals(6, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        // A second tap unticks.
        grid.performItemClick(null, 1, 1);
        Fixtures.find(picker, Button.class).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> uris = shadowOf(picker).getResultIntent().getStringArrayListExtra("StickerpathList");
        assertEquals(Arrays.asList("drawable://" + R.drawable.sticker_1, "drawable://" + R.drawable.sticker_3), uris);
        Bitmap red = ImageLoader.getInstance().loadImageSync(uris.get(0));
        Bitmap blue = ImageLoader.getInstance().loadImageSync(uris.get(1));
        // Exact colours are compared at (60, 60), so each decoded bitmap must be at least 61
        // pixels each way, and the two URIs must not be swapped.
        assertEquals(0xFFE53935, red.getPixel(60, 60));
        assertEquals(0xFF1E88E5, blue.getPixel(60, 60));
    }
}
