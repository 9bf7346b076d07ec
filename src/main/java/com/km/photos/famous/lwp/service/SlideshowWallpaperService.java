/*
 * Provides a live wallpaper drawn with OpenGL ES. Each engine owns a GLRenderThread running a
 * WallpaperRenderer and forwards the wallpaper lifecycle to it: visibility becomes resume or
 * pause, surface creation, resizing and destruction are passed on, and engine destruction waits
 * for the thread to exit. EglFactory supplies the EGL config, context and window surface through
 * the GLSurfaceView interfaces the thread expects.
 */
package com.km.photos.famous.lwp.service;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Live wallpaper: each engine draws the WallpaperRenderer slideshow on its own GLRenderThread.
 */
public class SlideshowWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new SlideshowEngine();
    }

    class SlideshowEngine extends Engine {
        /**
         * Each engine gets its own thread, so a preview and the home-screen wallpaper render
         * independently.
         */
        private GLRenderThread renderThread;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // One object acts as config chooser, context factory and surface factory; the null
            // wrapper means the GL is used as EGL returns it.
            EglFactory factory = new EglFactory();
            renderThread = new GLRenderThread(new WallpaperRenderer(SlideshowWallpaperService.this, true),
                    factory, factory, factory, null);
            // The thread starts before any surface exists and receives one later through
            // setSurface.
            renderThread.start();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Hidden wallpapers pause the thread, so no frames are drawn while nothing is
                // visible.
                renderThread.onResume();
            } else {
                renderThread.onPause();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            renderThread.setSurface(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            renderThread.setSize(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The thread is told before super, while the holder's surface is still valid.
            renderThread.surfaceDestroyed();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            // Blocks until the render thread has stopped, so no drawing outlives the engine.
            renderThread.requestExitAndWait();
            super.onDestroy();
        }
    }

    /**
     * GLSurfaceView's default chooser and factories are private: an RGB888 config with a depth
     * buffer (the renderer tests depth), an OpenGL ES 1 context and a plain window surface.
     */
    static class EglFactory implements GLSurfaceView.EGLConfigChooser, GLSurfaceView.EGLContextFactory,
            GLSurfaceView.EGLWindowSurfaceFactory {

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Requests at least 8 bits per colour channel and a 16-bit depth buffer; alpha is not
            // requested.
            int[] attributes = { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only one matching config is asked for; a failed call or zero matches throws.
            if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
                throw new IllegalArgumentException("no EGL config matches");
            }
            return configs[0];
        }

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Shares resources with no other context; the null attribute list sets no client
            // version, so EGL creates an ES 1 context.
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }

        @Override
        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
            // The null attribute list gives the default window surface.
            return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            egl.eglDestroySurface(display, surface);
        }
    }
}
