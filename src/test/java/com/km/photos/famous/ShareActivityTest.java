/*
 * Robolectric test that the share button hands the saved photo to other apps as a content Uri from
 * the app's provider, not as a file path. It checks for a chooser wrapping an ACTION_SEND intent.
 * The photo is first written into DCIM and the screen is started with its path. The Uri found in
 * the send intent is then opened through the content resolver to prove it reaches the same image.
 */
package com.km.photos.famous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.km.photos.famous.utils.CustomProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @Test
    public void shareButtonSendsTheSavedImageAsAContentUri() throws Exception {
        // The system creates the manifest's provider at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(CustomProvider.class);
        File saved = Fixtures.writePhoto(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/saved.jpg"), 1_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("savedImagePath", saved.getAbsolutePath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        share.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The read grant lets whichever app is picked open the content Uri.
        assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // This authority must match the one CustomProvider was registered under, or the resolver
        // below can't reach it.
        assertEquals("com.km.photos.famous.provider", uri.getAuthority());
        // The Uri opens the saved file through the app's provider.
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            // The decoded size has to match the photo written above.
            assertEquals(40, shared.getWidth());
            assertEquals(30, shared.getHeight());
        }
    }
}
