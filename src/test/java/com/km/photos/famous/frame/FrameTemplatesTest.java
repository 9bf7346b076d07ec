package com.km.photos.famous.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.km.photos.famous.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTemplatesTest {

    @Test
    public void firstFrameUriLoadsTheFirstFrameThroughTheImageLoader() {
        assertEquals("drawable://" + R.drawable.famouspictureframe_1, FrameTemplates.drawableUris[0]);
        Bitmap frame = ImageLoader.getInstance().loadImageSync(FrameTemplates.drawableUris[0]);
        assertNotNull(frame);
        // The first frame's placeholder is a solid red.
        assertEquals(0xFFC62828, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }
}
