/*
 * Checks BitmapLoader.decodeSampledBitmap on a 400x300 PNG it writes to external storage, then on
 * a path that does not exist.
 */
package com.km.photos.famous.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    @Test
    public void aPhotoIsDecodedWithinTheAskedSizeAndAMissingOneGivesNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap photo = BitmapLoader.decodeSampledBitmap(context, file.getPath(), 150, 150);
        // Asking for 150x150 gives 100x75, a quarter of each side; half size (200x150) would still
        // be wider than 150.
        assertEquals(100, photo.getWidth());
        assertEquals(75, photo.getHeight());
        // When the asked size equals the image size, nothing is subsampled.
        assertEquals(400, BitmapLoader.decodeSampledBitmap(context, file.getPath(), 400, 300).getWidth());
        // A missing file gives null rather than an exception.
        assertNull(BitmapLoader.decodeSampledBitmap(context, file.getPath() + ".missing", 150, 150));
    }
}
