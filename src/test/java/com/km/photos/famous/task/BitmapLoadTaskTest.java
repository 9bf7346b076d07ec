/*
 * Tests BitmapLoadTask against a plain Activity with a listener that appends each delivered
 * bitmap, null included, to loaded. load starts the task, blocks on get() until the background
 * work ends, and then idles the main looper so the listener call can run. The silent flag decides
 * whether a failed load reaches the listener.
 */
package com.km.photos.famous.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.km.photos.famous.R;
import com.km.photos.famous.listeners.OnFrameSelectListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoadTaskTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity and an empty
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Bitmap> loaded = new ArrayList<>();
    private final OnFrameSelectListener listener = loaded::add;

    private void load(String uri, boolean silent) throws Exception {
        BitmapLoadTask task = new BitmapLoadTask(activity, uri, listener, silent);
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLoadedFrameReachesOnBitmapLoaded() throws Exception {
        load("drawable://" + R.drawable.famouspictureframe_1, false);
        assertEquals(1, loaded.size());
        assertEquals(854, loaded.get(0).getWidth());
    }

    @Test
    public void aFailedLoadHandsNullOnlyWhenNotSilent() throws Exception {
        // A silent failure makes no callback at all; a non-silent one delivers exactly one null.
        load("file:///no/such/photo.jpg", true);
        assertTrue(loaded.isEmpty());
        load("file:///no/such/photo.jpg", false);
        assertEquals(1, loaded.size());
        assertNull(loaded.get(0));
    }
}
