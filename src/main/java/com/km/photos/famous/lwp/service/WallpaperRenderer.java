/*
 * Renders a timed slideshow of the loaded bitmaps in OrientationPrefs.bitmaps through a
 * TextureQuad. The constructor reads the display size, fills the catalog lists and loads bitmaps
 * if none are loaded, then starts on the first bitmap. Each frame, when enabled, clears the
 * screen, places the quad in front of the camera, moves to the next bitmap if the interval from
 * WallpaperPrefs has passed or a reset is requested, then uploads and draws the texture.
 */
package com.km.photos.famous.lwp.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.Display;
import android.view.WindowManager;

import com.km.photos.famous.lwp.bean.WallpaperCatalog;
import com.km.photos.famous.utils.OrientationPrefs;
import com.km.photos.famous.utils.WallpaperPrefs;

import java.lang.ref.WeakReference;
import java.util.Collections;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperRenderer implements GLSurfaceView.Renderer {
	private Context context;
	private TextureQuad quad;
	/**
	 * Starting at 0 makes diff larger than any normal interval, so the first frame switches at
	 * once.
	 */
	private long lastSwitchTime = 0;
	public int screenWidth;
	public int screenHeight;
	
	private boolean slideshowEnabled;
	
	private WeakReference<Bitmap> currentBitmapRef=null;
	private Bitmap currentBitmap =null;

	/**
	 * Index of the next bitmap to show.
	 */
	private int bitmapIndex=0;
	
	
	public WallpaperRenderer(Context context, boolean enabled) {
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		this.slideshowEnabled = enabled;
		
		// Loads only when no bitmaps are loaded; a wider-than-tall screen is passed as true. The
		// get(0) below needs at least one bitmap.
		if(OrientationPrefs.bitmaps == null || OrientationPrefs.bitmaps.size() <=0) {
			if(WallpaperCatalog.pictureFrameList == null || WallpaperCatalog.pictureFrameList.size() <=0)
			Collections.addAll(WallpaperCatalog.pictureFrameList, WallpaperCatalog.pictureFrameUris);
			
			if(WallpaperCatalog.wallpaperList == null || WallpaperCatalog.wallpaperList.size() <=0)
			Collections.addAll(WallpaperCatalog.wallpaperList, WallpaperCatalog.wallpaperUris);
			
			
			OrientationPrefs.loadBitmaps(context, screenWidth>screenHeight);
		}
		
		// This strong field keeps the bitmap reachable while the quad holds only a weak reference.
		currentBitmap = OrientationPrefs.bitmaps.get(0);
		currentBitmapRef = new WeakReference<Bitmap>(currentBitmap);
		
		quad = new TextureQuad(currentBitmapRef);
	}
	
	@Override
	 public void onDrawFrame(GL10 gl) {
		
		// When disabled, the frame is neither cleared nor drawn.
		if(slideshowEnabled) {
		          gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		          gl.glLoadIdentity();
		          // Moves the quad 2.9 units away, inside the 0.1 to 100 depth range set in
		          // onSurfaceChanged.
		          gl.glTranslatef(0.0f, -0.0f, -2.9f);

		            
		        long currentTime = System.currentTimeMillis();
		        long diff = currentTime - lastSwitchTime;
		        long switchInterval = WallpaperPrefs.getSwitchInterval(context);
		        if (diff >= switchInterval || WallpaperPrefs.isResetRequested(context)) {
		                // Example with 3 bitmaps: indexes 0, 1 and 2 are shown in turn. At 3 the
		                // index resets to 0 without touching lastSwitchTime, so the next frame
		                // still passes the time check and shows bitmap 0.
		                if(bitmapIndex < OrientationPrefs.bitmaps.size()) {
		                	if(WallpaperPrefs.isResetRequested(context)) {
		        		    	bitmapIndex=0;
		        		    	WallpaperPrefs.setResetRequested(context, false);
		            		}
		        		    
		        		    // If get fails, currentBitmap keeps the previous bitmap.
		        		    try {
		        		         currentBitmap = OrientationPrefs.bitmaps.get(bitmapIndex);
		        		    }catch(Exception e) {
		        		    	
		        		    }
		        		    currentBitmapRef = new WeakReference<Bitmap>(currentBitmap);
		        		    if(currentBitmapRef!=null) {
		        	        	quad.setBitmapRef(currentBitmapRef);
		        	            lastSwitchTime = currentTime;
		        		    }
		        		    bitmapIndex ++;
		                } else {
		                	bitmapIndex =0;
		                }
		        }
		        // The texture is uploaded every frame because draw deletes it.
		        quad.loadTexture(gl, context);
		        quad.draw(gl);
		}	              
	 }

	 @Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Keeps the aspect division below from dividing by zero.
		if (height == 0) { 
             height = 1;
        }

        gl.glViewport(0, 0, width, height);
 
        // select the projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);
 
        // reset the projection matrix
        gl.glLoadIdentity();
 
        // calculate the aspect ratio of the window
        if(height>width) {
        	GLU.gluPerspective(gl, 45.0f, (float)(width) / (float)(height),0.1f, 100.0f);
        } else {
        	GLU.gluPerspective(gl, 45.0f, (float)(height) / (float)(width),0.1f, 100.0f);
        }
        
 
        // select the modelview matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);
 
        // reset the modelview matrix
        gl.glLoadIdentity();
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_TEXTURE_2D);            //Enable Texture Mapping
	    gl.glShadeModel(GL10.GL_SMOOTH);            //Enable Smooth Shading
	    gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);    //Black Background
	    gl.glClearDepthf(1.0f);                     //Depth Buffer Setup
	    gl.glEnable(GL10.GL_DEPTH_TEST);            //Enables Depth Testing
	    gl.glDepthFunc(GL10.GL_LEQUAL);             //The Type Of Depth Testing To Do
	    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);        
	}

	public void setSlideshowEnabled(boolean slideshowEnabled) {
		// Takes effect on the next frame.
		this.slideshowEnabled = slideshowEnabled;
	}
	
}
