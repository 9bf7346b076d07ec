/*
 * Draws one bitmap as a textured rectangle with the OpenGL ES 1.0 fixed pipeline. The constructor
 * copies corner positions and texture coordinates into direct native-order buffers. loadTexture
 * makes a texture and uploads the bitmap. draw binds it, draws a four-vertex strip and deletes the
 * texture, so loadTexture must run again before every draw. The bitmap is held through a
 * WeakReference, so a collected bitmap leaves the texture without an image.
 */
package com.km.photos.famous.lwp.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextureQuad {

	         /**
	          * Corners in strip order: bottom-left, top-left, bottom-right, top-right, giving a
	          * 1.4 by 2.4 rectangle centred at the origin.
	          */
	         private float vertices[] = { 
	                -0.7f, -1.2f, 0.0f,
	                -0.7f, 1.2f, 0.0f, 
	                0.7f, -1.2f, 0.0f, 
	                0.7f, 1.2f, 0.0f };
	       /**
	        * Matched to the corners in order, with t=0 on the top corners, so the first uploaded
	        * bitmap row appears at the top.
	        */
	       private float texCoords[] = { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f };
	      private FloatBuffer vertexBuffer;
	       private FloatBuffer texCoordBuffer;
	       private int[] textureIds;
	       private WeakReference<Bitmap> bitmapRef;
	       public TextureQuad(WeakReference<Bitmap> bitmapRef)
	       {
	               // Four bytes per float; GL pointer calls need direct native-order buffers, and
	               // position(0) makes GL read from the start.
	               ByteBuffer vertBuff = ByteBuffer.allocateDirect(vertices.length * 4);
	              vertBuff.order(ByteOrder.nativeOrder());
	              vertexBuffer = vertBuff.asFloatBuffer();
	              vertexBuffer.put(vertices);
	              vertexBuffer.position(0);

	              ByteBuffer tBuff = ByteBuffer.allocateDirect(texCoords.length * 4);
	              tBuff.order(ByteOrder.nativeOrder());
	              texCoordBuffer = tBuff.asFloatBuffer();
	              texCoordBuffer.put(texCoords);
	              texCoordBuffer.position(0);
	              textureIds = new int[1];

	              this.bitmapRef = bitmapRef;
	          
	      } 


	       public void loadTexture(GL10 gl, Context context)
	       {
	               // Makes a new texture name on every call; draw deletes it again.
	               gl.glGenTextures(1, textureIds, 0);

	               gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
	               gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
	               gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	               
	               if(bitmapRef.get() != null) {
	                       GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmapRef.get(), 0);
	                       
	               }


	       }

	       /**
	        * Draws 12/3 = 4 vertices as a strip, which makes two triangles.
	        */
	       public void draw(GL10 gl) {
	               // bind the previously generated texture
	               gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

	               // Point to our buffers
	               gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	               gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

	               // Set the face rotation
	              gl.glFrontFace(GL10.GL_CW);

	               // Point to our vertex buffer
	               gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	               gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

	               // Draw the vertices as triangle strip
	               gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

	               //Disable the client state before leaving
	               gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	               gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	               
	               //Delete the texture
	               gl.glDeleteTextures(1, this.textureIds, 0);

	       }
	       
	       public void setBitmapRef(WeakReference<Bitmap> bitmapRef) {
               // Takes effect at the next loadTexture.
               this.bitmapRef = bitmapRef;
       }
	       
}
