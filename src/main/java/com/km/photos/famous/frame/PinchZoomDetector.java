/*
 * Turns two-finger touch gestures into a running scale factor and calls the listener on every
 * two-finger move. onTouchEvent must receive every event of a gesture in order. DOWN records the
 * first pointer; POINTER_DOWN records the second and sets the starting span. MOVE compares the new
 * finger distance with the last one and adjusts scaleFactor. UP and POINTER_UP clear the span and
 * pointer ids. scaleFactor carries over between gestures unless setScaleFactor resets it.
 */
package com.km.photos.famous.frame;

import android.view.MotionEvent;

public class PinchZoomDetector {

	public interface PinchZoomListener{
		void onScale(PinchZoomDetector detector);
	}

	private PinchZoomListener listener;

	private int primaryPointerId;
	private int secondaryPointerId;
	private float firstPointerX;
	private float firstPointerY;
	private float secondPointerX;
	private float secondPointerY;
	private float scaleDelta;

	private float scaleFactor = 1;
	private float previousSpan = 0;
	private float currentSpan = 0;
	/**
	 * With the default of 1, moves can never shrink the scale below its starting size unless
	 * setMinScale lowers this floor.
	 */
	private float minScale = 1;

	private int pointerCount = 0;

	public PinchZoomDetector(PinchZoomListener listener) {
		this.listener = listener;
		this.primaryPointerId = -1;
		this.secondaryPointerId = -1;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public boolean onTouchEvent(MotionEvent event) {
		pointerCount = event.getPointerCount();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				primaryPointerId = event.getPointerId(event.getActionIndex());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				secondaryPointerId = event.getPointerId(event.getActionIndex());
				firstPointerX = event.getX(event.findPointerIndex(primaryPointerId));
				firstPointerY = event.getY(event.findPointerIndex(primaryPointerId));

				secondPointerX = event.getX(event.findPointerIndex(secondaryPointerId));
				secondPointerY = event.getY(event.findPointerIndex(secondaryPointerId));

				// Both spans start at the current finger distance, so the first MOVE measures
				// change from where the fingers came down.
				currentSpan = (float) Math.sqrt(Math.pow(Math.abs(firstPointerX - secondPointerX), 2) + Math.pow(Math.abs(firstPointerY - secondPointerY), 2));
				previousSpan = (float) Math.sqrt(Math.pow(Math.abs(firstPointerX - secondPointerX), 2) + Math.pow(Math.abs(firstPointerY - secondPointerY), 2));
				break;
			case MotionEvent.ACTION_MOVE:
				if (primaryPointerId != -1 && secondaryPointerId != -1 && pointerCount > 1) {

					float firstX = event.getX(event.findPointerIndex(primaryPointerId));
					float firstY = event.getY(event.findPointerIndex(primaryPointerId));

					float secondX = event.getX(event.findPointerIndex(secondaryPointerId));
					float secondY = event.getY(event.findPointerIndex(secondaryPointerId));

					currentSpan = (float) Math.sqrt(Math.pow(Math.abs(firstX - secondX), 2) + Math.pow(Math.abs(firstY - secondY), 2));

					// The scale changes by the span ratio minus one, added or subtracted. Growing
					// from 200 to 220 gives delta 1.1, so scale 1.0 becomes 1.1; shrinking from
					// 220 back to 200 returns it to 1.0. An equal span leaves both values
					// unchanged.
					if(previousSpan < currentSpan) {
						scaleDelta = currentSpan / previousSpan;
						scaleFactor += (scaleDelta - 1);
						previousSpan = currentSpan;
					}else if(previousSpan > currentSpan) {
						scaleDelta = previousSpan / currentSpan;
						scaleFactor -= (scaleDelta - 1);
						previousSpan = currentSpan;
					}

					// The floor is applied after every move, and the listener is called even when
					// the scale did not change.
					scaleFactor = scaleFactor >= minScale ? scaleFactor : minScale;

					if(listener != null)
						listener.onScale(this);
				}
				break;
			case MotionEvent.ACTION_UP:
				primaryPointerId = -1;
				previousSpan = 0;
				currentSpan = 0;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Any non-final finger lifting clears the second id, which stops scaling until
				// another finger comes down. When the first finger lifts, a finger still down
				// becomes the first.
				if (event.getPointerId(event.getActionIndex()) == primaryPointerId)
					primaryPointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
				secondaryPointerId = -1;
				previousSpan = 0;
				currentSpan = 0;
				break;
		}
		// Every event is reported as consumed, whatever its action.
		return true;
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}
}
