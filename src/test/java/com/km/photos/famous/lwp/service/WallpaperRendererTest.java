/*
 * Runs WallpaperRenderer without a GPU by handing it a GL10 proxy that logs each method name. A
 * Robolectric shadow of GLUtils adds each uploaded Bitmap to the same list, so one list shows the
 * order of uploads and draw calls. Building the renderer fills the static OrientationPrefs.bitmaps
 * with one texture per catalog entry, sized by orientation; setUp clears that list. The renderer
 * tests check which picture each frame uploads as time passes and when a reset is requested. The
 * last test checks GLRenderThread.surfaceDestroyed on a caller thread that has been interrupted.
 */
package com.km.photos.famous.lwp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.km.photos.famous.lwp.bean.WallpaperCatalog;
import com.km.photos.famous.utils.OrientationPrefs;
import com.km.photos.famous.utils.WallpaperPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperRendererTest.RecordingGLUtils.class)
public class WallpaperRendererTest {

    /** Records the bitmap of each texture upload into the same list as the GL calls. */
    @Implements(GLUtils.class)
    public static class RecordingGLUtils {
        /**
         * Static because shadow methods are static; setUp points it at the current test's list
         * before each test.
         */
        static List<Object> calls;

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            calls.add(bitmap);
        }
    }

    private final List<Object> calls = new ArrayList<Object>();
    /**
     * Every GL10 call records its method name and returns null, which suits the void GL methods
     * the renderer calls.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> {
                calls.add(method.getName());
                return null;
            });
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        RecordingGLUtils.calls = calls;
        OrientationPrefs.bitmaps.clear();
    }

    /** The bitmap uploaded in one frame, which must then be drawn. */
    private Bitmap drawFrame(WallpaperRenderer renderer) {
        // Clearing first means the search below sees only this frame's calls.
        calls.clear();
        renderer.onDrawFrame(gl);
        // get() throws if no Bitmap was uploaded, so every frame must upload a texture.
        Object upload = calls.stream().filter(c -> c instanceof Bitmap).findFirst().get();
        // indexOf gives -1 when glDrawArrays is missing, so this also fails if nothing is drawn
        // after the upload.
        assertTrue(calls.indexOf("glDrawArrays") > calls.indexOf(upload));
        return (Bitmap) upload;
    }

    @Test
    public void showsFirstPictureSwitchesAfterTheIntervalAndRestartsOnReset() throws Exception {
        WallpaperPrefs.setSwitchInterval(context, 1000);
        WallpaperRenderer renderer = new WallpaperRenderer(context, true);
        List<Bitmap> pictures = OrientationPrefs.bitmaps;
        assertEquals(WallpaperCatalog.wallpaperList.size(), pictures.size());
        // In the default portrait configuration the textures are 512 wide and 1024 tall.
        assertEquals(512, pictures.get(0).getWidth());
        assertEquals(1024, pictures.get(0).getHeight());
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);

        assertSame(pictures.get(0), drawFrame(renderer));
        assertSame(pictures.get(0), drawFrame(renderer));
        // Sleeping 1100 ms passes the 1000 ms interval set above, so the next frame switches to
        // the second picture.
        Thread.sleep(1100);
        assertSame(pictures.get(1), drawFrame(renderer));

        WallpaperPrefs.setResetRequested(context, true);
        // A pending reset sends the next frame back to the first picture, and the renderer clears
        // the flag.
        assertSame(pictures.get(0), drawFrame(renderer));
        assertFalse(WallpaperPrefs.isResetRequested(context));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeScreenShowsThePictureFramesAsWideTextures() {
        new WallpaperRenderer(context, true);
        assertEquals(WallpaperCatalog.pictureFrameList.size(), OrientationPrefs.bitmaps.size());
        assertEquals(1024, OrientationPrefs.bitmaps.get(0).getWidth());
        assertEquals(512, OrientationPrefs.bitmaps.get(0).getHeight());
    }

    @Test
    public void surfaceDestroyedOnAnInterruptedThreadWaitsForTheReleaseAndKeepsTheFlag() throws Exception {
        GLRenderThread thread = new GLRenderThread(null, null, null, null, null);
        // Daemon threads keep a stuck thread from holding the JVM open if the test fails.
        thread.setDaemon(true);
        // The private threadManager is read by reflection so the caller can hold its monitor while
        // starting the thread.
        Field field = GLRenderThread.class.getDeclaredField("threadManager");
        field.setAccessible(true);
        Object manager = field.get(thread);
        boolean[] interruptedAfter = new boolean[1];
        // Started under the monitor, the render thread can release the surface only once the
        // caller waits.
        Thread caller = new Thread(() -> {
            synchronized (manager) {
                thread.start();
                // The caller interrupts itself before surfaceDestroyed, so the wait inside it
                // begins with the interrupt flag already set.
                Thread.currentThread().interrupt();
                thread.surfaceDestroyed();
            }
            // Thread.interrupted() both reads and clears the flag; true means surfaceDestroyed
            // left the interrupt set instead of swallowing it.
            interruptedAfter[0] = Thread.interrupted();
        });
        caller.setDaemon(true);
        caller.start();
        // The join waits at most 5 s; a caller still alive afterwards means surfaceDestroyed never
        // returned.
        caller.join(5000);
        assertFalse(caller.isAlive());
        assertTrue(interruptedAfter[0]);
        thread.requestExitAndWait();
    }
}
