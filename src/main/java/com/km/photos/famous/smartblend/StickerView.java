/*
 * Displays a base photo fitted and centred in the view, with TransformItems drawn over it and
 * clipped to the photo's on-screen area. The view is its own GestureListener: the tracker asks it
 * for the top item under a finger, reads and writes that item's position and scale, and reports
 * taps to the TapListener. getTextureBitmap renders the same items onto a copy of the photo at
 * full resolution by inverting the view mapping.
 */
package com.km.photos.famous.smartblend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.photos.famous.textoverimageview.DrawViewLandScape;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem.OverlayCallback;
import com.km.photos.famous.utils.GestureTracker;
import com.km.photos.famous.utils.GestureTracker.TouchEvent;
import com.km.photos.famous.utils.StickerItem;
import com.km.photos.famous.utils.TransformItem;

import java.util.ArrayList;

/**
 * The blend canvas: the base photo fitted into the view, with photo overlays, stickers and text
 * items (TransformItems, in view coordinates) on top, moved and scaled through GestureTracker.
 */
public class StickerView extends View implements GestureTracker.GestureListener {
	/**
	 * Declared as Object, but every entry must be a TransformItem because drawing casts each one;
	 * later entries draw on top and are hit first.
	 */
	private final ArrayList<Object> images = new ArrayList<Object>();
	/**
	 * Constructed with this view, so the tracker calls back into the GestureListener methods
	 * below.
	 */
	private final GestureTracker tracker = new GestureTracker(this);
	/** Maps the photo's pixels into the view. */
	private final Matrix photoMatrix = new Matrix();
	/**
	 * Bitmap filtering smooths the photo when the matrix scales it.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private DrawViewLandScape.TapListener listener;
	private Bitmap photo;

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnActionListener(DrawViewLandScape.TapListener listener) {
		this.listener = listener;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
		// Fits immediately; before layout the view is 0 x 0, and onSizeChanged fits again once it
		// has a size.
		fitPhoto();
	}

	private void fitPhoto() {
		if (photo != null) {
			// CENTER keeps the aspect ratio: a 1000 x 500 photo in a 400 x 400 view scales by 0.4
			// to 400 x 200 and sits at y 100..300.
			photoMatrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		fitPhoto();
	}

	public void addImage(Object image) {
		// Adds without redrawing.
		images.add(image);
	}

	public void removeImage(Object image) {
		images.remove(image);
		invalidate();
	}

	public ArrayList<Object> getImages() {
		return images;
	}

	public boolean hasImages() {
		return !images.isEmpty();
	}

	/** Puts the last added sticker unscaled with its top-left at {x, y}. */
	public void placeImageAt(Context context, boolean topLayer, int[] topLeft) {
		// Takes the newest item, so the list must not be empty or this throws.
		Object last = images.get(images.size() - 1);
		// Items that are not stickers are left unplaced.
		if (last instanceof StickerItem) {
			((StickerItem) last).placeAt(context.getResources(), topLeft);
		}
	}

	/** Fits the last added item into the rect. */
	public void placeImageIn(Context context, RectF rect) {
		((TransformItem) images.get(images.size() - 1)).place(context.getResources(), rect);
	}

	public void recycleImages() {
		images.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (photo == null) {
			return;
		}
		// The photo's on-screen rectangle, e.g. (0, 100, 400, 300) for the example above.
		RectF shown = new RectF(0, 0, photo.getWidth(), photo.getHeight());
		photoMatrix.mapRect(shown);
		canvas.save();
		// Items are clipped to the photo, so whatever shows on screen matches what
		// getTextureBitmap can capture.
		canvas.clipRect(shown);
		canvas.drawBitmap(photo, photoMatrix, paint);
		for (Object image : images) {
			((TransformItem) image).draw(canvas);
		}
		canvas.restore();
	}

	/** The photo at its own size with the items drawn where they show on it. Touches no view. */
	public Bitmap getTextureBitmap() {
		// A mutable copy at the photo's own pixel size; the displayed photo is left unchanged.
		Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Matrix toPhoto = new Matrix();
		// The inverse maps view coordinates back to photo pixels: with scale 0.4 and offset 100,
		// an item at view (200, 200) lands at photo (500, 250).
		photoMatrix.invert(toPhoto);
		canvas.concat(toPhoto);
		// Iterates over a copy, so a change to the list during rendering does not disturb the
		// loop.
		for (Object image : new ArrayList<Object>(images)) {
			((TransformItem) image).draw(canvas);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return tracker.onTouchEvent(event);
	}

	@Override
	public Object getDraggableObjectAtPoint(TouchEvent event) {
		// Searches from the end, so the topmost item wins when items overlap.
		for (int i = images.size() - 1; i >= 0; i--) {
			if (((TransformItem) images.get(i)).contains(event.getX(), event.getY())) {
				return images.get(i);
			}
		}
		return null;
	}

	@Override
	public void selectObject(Object item, TouchEvent event) {
		// Only redraws; the picked item keeps its place in the list.
		invalidate();
	}

	@Override
	public void getPositionAndScale(Object item, OverlayCallback cb) {
		((TransformItem) item).getState(cb);
	}

	@Override
	public boolean setPositionAndScale(Object item, OverlayCallback cb, TouchEvent event) {
		// Redraws even when setPosition reports no change.
		boolean changed = ((TransformItem) item).setPosition(cb);
		invalidate();
		return changed;
	}

	@Override
	public void onObjectTapped(Object item, TouchEvent event) {
		// A tap is ignored when no listener is set.
		if (listener != null) {
			listener.onObjectTapped(item, event);
		}
	}
}
