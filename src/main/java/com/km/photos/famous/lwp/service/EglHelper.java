/*
 * Manages the EGL objects a render thread needs, in two lifetimes. start() creates the display,
 * config and context once and keeps them across pauses; createSurface() replaces the window
 * surface and makes it current, returning the GL to draw with. swap() presents each frame,
 * destroySurface() drops only the surface, and finish() releases everything in reverse order. The
 * expected order is start, createSurface, swaps, then destroySurface or finish, with start again
 * before the next createSurface.
 */
package com.km.photos.famous.lwp.service;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The EGL part of GLSurfaceView for GLRenderThread: display, config and context live until
 * finish(), the window surface is made again for every createSurface().
 */
class EglHelper {
    private final GLSurfaceView.EGLConfigChooser configChooser;
    private final GLSurfaceView.EGLContextFactory contextFactory;
    private final GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
    private final GLSurfaceView.GLWrapper glWrapper;
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    /**
     * Package-private; chosen once in start() and used for both the context and every window
     * surface.
     */
    EGLConfig eglConfig;

    EglHelper(GLSurfaceView.EGLConfigChooser configChooser, GLSurfaceView.EGLContextFactory contextFactory,
            GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory, GLSurfaceView.GLWrapper glWrapper) {
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
    }

    /**
     * Called each time the thread takes the context again (after a pause), so what already
     * exists is kept.
     */
    void start() {
        // The display is null only on the first start or after finish(), so the config is chosen
        // only then.
        if (eglDisplay == null) {
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // eglInitialize writes the major and minor version into the two-int array, which is
            // then discarded.
            if (eglDisplay == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(eglDisplay, new int[2])) {
                throw new RuntimeException("eglInitialize failed: " + egl.eglGetError());
            }
            eglConfig = configChooser.chooseConfig(egl, eglDisplay);
        }
        // The context survives a pause that destroys only the surface and is created again only
        // after finish().
        if (eglContext == null) {
            eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);
            if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                // Reset to null so the next start() tries again instead of keeping EGL_NO_CONTEXT.
                eglContext = null;
                throw new RuntimeException("createContext failed: " + egl.eglGetError());
            }
        }
    }

    GL createSurface(SurfaceHolder holder) {
        // Any previous surface is released first, so a second call for a new holder does not leave
        // the old one alive.
        destroySurface();
        eglSurface = surfaceFactory.createWindowSurface(egl, eglDisplay, eglConfig, holder);
        // A surface that cannot be created or made current throws, and the EGL error code goes
        // into the message.
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE
                || !egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("window surface failed: " + egl.eglGetError());
        }
        GL gl = eglContext.getGL();
        return glWrapper != null ? glWrapper.wrap(gl) : gl;
    }

    boolean swap() {
        // Returns false when the swap fails, for example after the surface or context was lost;
        // what to do then is left to the caller.
        return egl.eglSwapBuffers(eglDisplay, eglSurface);
    }

    void destroySurface() {
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
            // The surface is unbound before it is destroyed, because EGL postpones destroying a
            // surface that is still current.
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
        }
        // Cleared unconditionally, so a surface that was EGL_NO_SURFACE also counts as gone.
        eglSurface = null;
    }

    void finish() {
        // Release runs surface, context, display: the first two belong to the display, so it is
        // terminated last.
        destroySurface();
        if (eglContext != null) {
            contextFactory.destroyContext(egl, eglDisplay, eglContext);
            eglContext = null;
        }
        if (eglDisplay != null) {
            // Nulling the display makes the next start() initialise again and choose a fresh
            // config.
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }
}
