/*
 * Runs one drawing thread that waits on the threadManager monitor until the surface, size, pause
 * and exit state allow a frame, then calls the renderer and swaps buffers. Other threads change
 * that state only through the public setters. Each setter writes under the same monitor and calls
 * notifyAll, so the waiting loop wakes up and checks the state again. Right to use the context
 * passes through GLThreadManager, whose currentOwner field lives on this thread object. A frame is
 * drawn only after setSurface and a setSize with positive sizes. surfaceDestroyed blocks until the
 * loop has let go of the surface.
 */
package com.km.photos.famous.lwp.service;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLRenderThread extends Thread {
    
	private GLSurfaceView.Renderer renderer;
    private EglHelper eglHelper;
    private GLSurfaceView.EGLConfigChooser configChooser;
    private GLSurfaceView.EGLContextFactory contextFactory;
    private GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
    private GLSurfaceView.GLWrapper glWrapper;
    
    /**
     * While true, each wake of the loop releases the context and no frame is drawn.
     */
    private boolean paused;
    private boolean hasSurface;
    
    public SurfaceHolder surfaceHolder;
    
    /**
     * Handshake with surfaceDestroyed: set once the loop has reacted to losing the surface, and
     * cleared when a returning surface is about to be drawn on.
     */
    private boolean surfaceReleased;
    
    private final GLThreadManager threadManager = new GLThreadManager();
    private boolean hasEglContext;
    /**
     * Starts true so the first drawn frame creates the window surface.
     */
    private boolean sizeDirty = true;
    private ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();
    public boolean exitRequested = false;
    private int width = 0;
    private int height = 0;
    /**
     * Read and written only inside GLThreadManager methods, which all hold the threadManager
     * monitor.
     */
    private GLRenderThread currentOwner;
    /**
     * When true, the loop breaks out to drain eventQueue instead of drawing.
     */
    private boolean eventsWaiting;
    /**
     * One-shot draw request; in continuous mode the loop draws whether or not it is set.
     */
    private boolean shouldRedraw = true;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    

    GLRenderThread(GLSurfaceView.Renderer renderer, GLSurfaceView.EGLConfigChooser configChooser, 
    		GLSurfaceView.EGLContextFactory contextFactory,
    		GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory, GLSurfaceView.GLWrapper glWrapper) {
        super();
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
    }

    @Override
    public void run() {
        // An interrupt ends the loop without a report, and threadExited in finally still marks the
        // exit and wakes any waiter such as surfaceDestroyed.
        setName("GLThread " + getId());
        try {
            renderLoop();
        } catch (InterruptedException ie) {
        } finally {
            threadManager.threadExited(this);
        }
    }

    /**
     * Callers hold the threadManager monitor, and the hasEglContext check makes a second call do
     * nothing.
     */
    private void releaseEglContext() {
        if (hasEglContext) {
        	hasEglContext = false;
            eglHelper.destroySurface();
            threadManager.releaseOwner(this);
        }
    }

    private void renderLoop() throws InterruptedException {
        /*
         * This is our main activity thread's loop, we go until
         * asked to quit.
         */
        eglHelper = new EglHelper(configChooser, contextFactory, surfaceFactory, glWrapper);
        GL10 gl = null;
        // Both flags start true so the renderer gets its created and changed callbacks before the
        // first frame.
        boolean tellRendererSurfaceCreated = true;
        boolean tellRendererSurfaceChanged = true;
        try {
            while (!shouldExit()) {
                boolean contextAcquired;
                boolean needToCreateSurface;
                boolean runEvents;
                int frameWidth;
                int frameHeight;
                // All shared state is read under the monitor and copied into the locals above, so
                // the renderer and GL calls below run without the lock.
                synchronized (threadManager) {
                    contextAcquired = false;
                    while (true) {
                        if (paused) {
                            releaseEglContext();
                        }
                        if (!hasSurface) {
                            // Runs once per surface loss: it releases the context, marks the
                            // surface released and wakes surfaceDestroyed.
                            if (!surfaceReleased) {
                                releaseEglContext();
                                surfaceReleased = true;
                                threadManager.notifyAll();
                            }
                        } else {
                            // Check if we need to acquire an EGL context.
                            if (!hasEglContext) {
                                // This never blocks; if it fails, the loop falls through to
                                // wait().
                                if (threadManager.tryAcquireOwner(this)) {
                                	hasEglContext = true;
                                    eglHelper.start();
                                    // Forces one frame after a new context, even when the render
                                    // mode only draws on request.
                                    shouldRedraw = true;
                                    contextAcquired = true;
                                }
                            }
                        }

                        // Checked after the release steps, so a lost surface is handled first; the
                        // finally block releases the rest.
                        if (this.exitRequested) {
                            // finished, exit
                            return;
                        }
                        // Run the queued events without drawing a frame.
                        if (this.eventsWaiting) {
                        	this.eventsWaiting = false;
                        	runEvents = true;
                        	needToCreateSurface = false;
                        	// Zero sizes keep this pass from drawing.
                        	frameWidth = 0;
                        	frameHeight = 0;
                            break;
                        }

                        // Ready to draw?
                        if (!paused && hasSurface && hasEglContext
                                && (width > 0) && (height > 0)
                                && (shouldRedraw || 
                                        renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {

                            // Example: unpaused, surface and context held, 1080x1920, continuous
                            // mode, so every pass draws. A size of 0x0 waits instead.
                            needToCreateSurface = sizeDirty;
                            frameWidth = width;
                            frameHeight = height;
                            sizeDirty = false;
                            shouldRedraw = false;
                            // The surface came back after a release: wake surfaceDestroyed's loop
                            // and force the surface to be created again.
                            if (hasSurface && surfaceReleased) {
                                surfaceReleased = false;
                                threadManager.notifyAll();
                                needToCreateSurface = true;
                            }
                            runEvents = false;
                            // draw, don't wait
                            break;
                        } else {
                            // wait() gives up the monitor until a setter's notifyAll; an
                            // InterruptedException ends run().
                            threadManager.wait();
                        }
                    } // end of while (true)
                } // end of synchronized(threadManager)
                /*
                 * Get the next runnable from the event queue and
                 * execute it
                 */
                if (runEvents) {
                    Runnable r;
                    // Events run outside the lock, and exit is checked after each one.
                    while((r = dequeueEvent()) != null) {
                    	r.run();
                    	if (shouldExit()) { return; }
                    }
                    continue;
                }
                // A new context needs a new surface and a fresh onSurfaceCreated.
                if (contextAcquired) {
                	tellRendererSurfaceCreated = true;
                	needToCreateSurface = true;
                }
                if (needToCreateSurface) {
                	gl = (GL10) eglHelper.createSurface(surfaceHolder);
                    tellRendererSurfaceChanged = true;
                }
                if (tellRendererSurfaceCreated) {
                	renderer.onSurfaceCreated(gl, eglHelper.eglConfig);
                    tellRendererSurfaceCreated = false;
                }
                if (tellRendererSurfaceChanged) {
                	renderer.onSurfaceChanged(gl, frameWidth, frameHeight);
                    tellRendererSurfaceChanged = false;
                }
                if ((frameWidth > 0) && (frameHeight > 0)) {
                	renderer.onDrawFrame(gl);
                    eglHelper.swap();
                    // Each frame pauses at least 10 ms, so there are at most about 100 frames per
                    // second.
                    sleep(10);
                }
            }
        } finally {
            /*
             * clean-up everything...
             */
            synchronized (threadManager) {
            	// Runs however the loop ended, including an early return or an exception.
            	releaseEglContext();
            	eglHelper.finish();
            }
        }
    }
    
    private boolean shouldExit() {
        synchronized (threadManager) {
            return exitRequested;
        }
    }
    
    private class GLThreadManager {
        public synchronized void threadExited(GLRenderThread glThread) {
            glThread.exitRequested = true;
            if (currentOwner == glThread) {
            	currentOwner = null;
            }
            notifyAll();
        }

        /*
         * Tries once to acquire the right to use an EGL
         * context. Does not block.
         *
         * @return true if the right to use an EGL context was acquired.
         */
        public synchronized boolean tryAcquireOwner(GLRenderThread thread) {
            // Reentrant: a thread that already owns the right gets true again.
            if (currentOwner == thread || currentOwner == null) {
            	currentOwner = thread;
                notifyAll();
                return true;
            }
            return false;
        }

        public synchronized void releaseOwner(GLRenderThread thread) {
            if (currentOwner == thread) {
            	currentOwner = null;
            }
            // Notifies even when the caller was not the owner, so waiters always check again.
            notifyAll();
        }        
    }

    
    public void setSurface(SurfaceHolder holder) {
    	// Written before the synchronized block, so the render thread sees it once it takes the
    	// monitor.
    	surfaceHolder = holder;
    	synchronized (threadManager) {
        	hasSurface = true;
            threadManager.notifyAll();
        }  	
    }
    
    /**
     * Blocks the caller until the render thread has released its surface, has died, or is exiting.
     * An interrupt is remembered, the wait continues, and the flag is restored on return.
     */
    public void surfaceDestroyed() {
        // Surface will be destroyed when we return
        boolean interrupted = false;
        synchronized (threadManager) {
        	hasSurface = false;
            threadManager.notifyAll();
            // Also stops waiting if the thread has died or is exiting, so this never blocks on a
            // loop that can no longer answer.
            while((!surfaceReleased) && (isAlive()) && (!exitRequested)) {
                try {
                	threadManager.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
    
    public void onPause() {
        synchronized (threadManager) {
            paused = true;
            threadManager.notifyAll();
        }
    }

    public void onResume() {
        synchronized (threadManager) {
        	paused = false;
        	// Requests one frame so an on-request render mode repaints after resume.
        	shouldRedraw = true;
            threadManager.notifyAll();
        }
    }

    public void setSize(int w, int h) {
        synchronized (threadManager) {
            width = w;
            height = h;
            // sizeDirty makes the next frame create the surface and call onSurfaceChanged with the
            // new size.
            sizeDirty = true;
            threadManager.notifyAll();
        }
    }

    public void requestExitAndWait() {
        // don't call this from GLThread thread or it is a guaranteed
        // deadlock!
        synchronized(threadManager) {
        	exitRequested = true;
            threadManager.notifyAll();
        }
        try {
            // join waits for run() to finish; an interrupt is passed back to the caller's flag.
            this.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
    
    private Runnable dequeueEvent() {
        // Locks this, not threadManager; remove(0) keeps first-in first-out order, and null ends
        // the drain loop.
        synchronized(this) {
            if (eventQueue.size() > 0) {
                return eventQueue.remove(0);
            }
        }
        return null;
    }   
}
