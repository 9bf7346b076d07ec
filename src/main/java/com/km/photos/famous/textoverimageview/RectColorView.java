/*
 * Fills its whole canvas with one color, white until setColor changes it and requests a redraw.
 */
package com.km.photos.famous.textoverimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class RectColorView extends View {

	private int color = Color.WHITE;

	public RectColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RectColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectColorView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The fill comes before super.onDraw, so anything View itself draws lands on top.
		canvas.drawColor(color);
		super.onDraw(canvas);
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
}
