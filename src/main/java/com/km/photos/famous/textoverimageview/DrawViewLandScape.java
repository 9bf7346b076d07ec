/*
 * Composes an editing canvas from a base bitmap scaled to cover the view, overlay items, tappable
 * frame buttons, movable image and sticker items, and freehand brush strokes. In freehand mode
 * touches go to the current brush. Otherwise a hit on a visible button goes to
 * OnButtonClickListener, and every other event goes to a GestureTracker. The tracker calls back
 * getDraggableObjectAtPoint, selectObject, getPositionAndScale, setPositionAndScale and
 * onObjectTapped. loadLayoutButtons lays secondary overlays on frame points and needs imageRect
 * from setBitmap or an earlier draw; alignButtons then keeps button i centred on overlay i.
 * flattenToBitmap bakes the overlays and strokes into the base bitmap once, and after that
 * secondary overlays are no longer drawn, hit tested or aligned.
 */
package com.km.photos.famous.textoverimageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushes.BlurBrush;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DashedBrush;
import com.km.drawonphotolib.brushes.DottedBrush;
import com.km.drawonphotolib.brushes.FurBrush;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.InkBrush;
import com.km.drawonphotolib.brushes.LineBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.RibbonBrush;
import com.km.drawonphotolib.brushes.ShadowBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.StampBrush;
import com.km.drawonphotolib.brushes.WebBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.photos.famous.EditLandscapeScreen;
import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.frame.FrameItem;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem.OverlayCallback;
import com.km.photos.famous.cutpaste.util.utils.PathStroke;
import com.km.photos.famous.utils.GestureTracker;
import com.km.photos.famous.utils.GestureTracker.TouchEvent;
import com.km.photos.famous.utils.ImageItem;
import com.km.photos.famous.utils.StickerItem;
import com.km.photos.famous.utils.TransformItem;

import java.util.ArrayList;
import java.util.List;

public class DrawViewLandScape extends View implements
		GestureTracker.GestureListener {
	Context context;

	public Paint brushPaint;
	private Paint eraserPaint;
	public Path drawPath;
	public ArrayList<PathStroke> paths;
	private ArrayList<PathStroke> pendingStrokes;
	
	/**
	 * List order is the drawing order, so the last item is on top. Hit testing scans from the end,
	 * and selectObject moves a dragged item to the end.
	 */
	private ArrayList<Object> objects = new ArrayList<Object>();
	/**
	 * Overlays created by loadLayoutButtons. Index i pairs with buttons.get(i) in alignButtons, so
	 * selection never reorders this list.
	 */
	private ArrayList<Object> secondaryObjects = new ArrayList<Object>();
	/**
	 * The tracker reports gestures back to this view through the GestureListener callbacks below.
	 */
	private GestureTracker touchTracker = new GestureTracker(this);
	private TapListener tapListener;
	/**
	 * Last pointer snapshot. selectObject and setPositionAndScale refresh it, and drawTouchPoints
	 * reads it.
	 */
	private TouchEvent pointerState = new TouchEvent();
	private boolean showTouchPoints = true;
	/**
	 * Bit flags read in getPositionAndScale. With the default of 1, the first and third mode
	 * arguments are true and the second is false.
	 */
	private int drawMode = 1;
	private Paint touchPaint = new Paint();
	private Point screenSize;
	private Bitmap texture;
	private int brushColor;
	private float brushSpacing;
	private int brushLevel;
	private int brushType;
	private Brush currentBrush;
	/**
	 * Set only by flattenToBitmap, and never cleared in this class.
	 */
	private boolean flattened;

	public DrawViewLandScape(Context context) {
		this(context, null);
		this.context = context;
	}

	public DrawViewLandScape(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}
	
	public DrawViewLandScape(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// brushSize and drawColor are declared further down, but all field initializers run before
		// this constructor body, so the paint starts at width 10 and white.
		brushPaint = new Paint();
		brushPaint.setStrokeWidth(brushSize);
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setColor(drawColor);

		eraserPaint = new Paint();
		// DST_OUT clears destination pixels wherever the source drawn with this paint is opaque;
		// loadLayoutButtons hands this paint to each secondary overlay.
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		drawPath = new Path();

		paths = new ArrayList<PathStroke>();
		pendingStrokes = new ArrayList<PathStroke>();
	}
	
	public void addObject(Object added) {
		objects.add(added);
	}
	
	public void addSecondaryObject(Object added) {
		secondaryObjects.add(added);
	}

	/**
	 * Finishes setup of the newest primary object, so it must follow addObject; an empty list
	 * makes get(index - 1) throw. With a null rect only an OverlayBitmapItem is loaded and other
	 * types are left as they are. With a rect, anything that is not an OverlayBitmapItem is cast
	 * to ImageItem.
	 */
	public void applyTopObject(Context context, RectF rectF) {
		Resources r = context.getResources();
		int index = objects.size();
		if (rectF == null) {
			if (objects.get(index - 1) instanceof OverlayBitmapItem)
				((OverlayBitmapItem) objects.get(index - 1)).load(r);
		} else {
			if (objects.get(index - 1) instanceof OverlayBitmapItem)
				((OverlayBitmapItem) objects.get(index - 1)).place(r,
						rectF, false);
			else
				((ImageItem) objects.get(index - 1)).place(r, rectF);
		}
	}

	/**
	 * Same as applyTopObject, but for the last secondary object, and it passes true to place.
	 */
	public void applySecondaryObject(Context context, RectF rectF) {
		Resources r = context.getResources();
		// As above, an empty secondary list makes get(index - 1) throw.
		int index = secondaryObjects.size();
		if (rectF == null) {
			if (secondaryObjects.get(index - 1) instanceof OverlayBitmapItem)
				((OverlayBitmapItem) secondaryObjects.get(index - 1))
						.load(r);
		} else {
			if (secondaryObjects.get(index - 1) instanceof OverlayBitmapItem)
				((OverlayBitmapItem) secondaryObjects.get(index - 1)).place(
						r, rectF, true);
			else
				((ImageItem) secondaryObjects.get(index - 1))
						.place(r, rectF);
		}
	}

	/**
	 * With topLayer true only the top object is considered, only if it is a sticker, and an empty
	 * list throws. Otherwise the scan stops at the first object that is selected or is last. A
	 * StickerItem there takes topLeft, while any other type must be a TransformItem and ends the
	 * scan with nothing placed. For example, [selected ImageItem, StickerItem] places nothing.
	 */
	public void applyToImage(Context context, boolean topLayer, int[] topLeft) {
		Resources r = context.getResources();
		int index = objects.size();
		if (topLayer) {
			if (objects.get(index - 1) instanceof StickerItem) {
				((StickerItem) objects.get(index - 1)).placeAt(r, topLeft);
			}
		} else {
			for (int i = 0; i < objects.size(); i++) {
				if (objects.get(i) instanceof StickerItem) {
					if (((StickerItem) objects.get(i)).isSelected()
							|| objects.size() == i + 1) {
						((StickerItem) objects.get(i)).placeAt(r, topLeft);
						break;
					}
				} else {
					// Only a sticker takes the position.
					if (((TransformItem) objects.get(i)).isSelected()
							|| objects.size() == i + 1) {
						break;
					}

				}
			}
		}
	}
	
	public void setOnTapListener(TapListener l) {
		tapListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// imageRect comes from setBitmap or an earlier frame; while it is still null, this frame
		// gets no clip up front.
		boolean clippingEnabled = (imageRect != null);
		if (clippingEnabled) {
			canvas.save();
			canvas.clipRect(imageRect);
		}


		// Overlay items in the primary list are drawn first, so everything drawn afterwards, the
		// base bitmap included, lands on top of them. A failure in one overlay is logged and the
		// rest still draw.
		for (int i = 0; i < objects.size(); i++) {
			try {
				if (objects.get(i) instanceof OverlayBitmapItem) {
					((OverlayBitmapItem) objects.get(i)).draw(canvas);
				}
			} catch (Exception e) {
				Log.v("KM", "Error drawing");
			}
		}
		if (baseBitmap != null) {
			// Cover scaling fits the view width, and if that leaves the image shorter than the
			// view it fits the height instead, centring either way. A 400x300 bitmap in a 1000x600
			// view gives 1000x750 at (0,-75); an 800x200 bitmap gives 2400x600 at (-700,0).
			float ratio = baseBitmap.getHeight() * 1.0f / baseBitmap.getWidth()
					* 1.0f;
			
			float newHeight = ratio * getWidth();
			float newWidth = getWidth();
			if (newHeight < getHeight()) {
				newHeight = getHeight();
				newWidth = getHeight() * (baseBitmap.getWidth() * 1.0f / baseBitmap.getHeight() * 1.0f);
			}

			imageRect = new Rect((int) ((getWidth() - newWidth) / 2),
					(int) ((getHeight() - newHeight) / 2),
					(int) ((getWidth() + newWidth) / 2),
					(int) ((getHeight() + newHeight) / 2));
			// Both operands are int, so the quotient is truncated before it is stored: 1000 / 400
			// gives 2.0.
			if (imageRect != null && baseBitmap != null)
				scaleRatio = (imageRect.width())
						/ baseBitmap.getWidth();
			// The compound assignment narrows the float back to int, moving the left and top edges
			// inward by that many pixels.
			imageRect.left += scaleRatio;
			imageRect.top += scaleRatio;
			// This clip intersects any earlier one, so everything drawn after this point stays
			// inside the image area.
			canvas.clipRect(imageRect);
			canvas.drawBitmap(baseBitmap, null, imageRect, null);
			// Buttons are built once, on the first frame that has a base bitmap while buttons are
			// shown. buttonsCreated stops later frames from rebuilding them, even if
			// setButtonImage changes the bitmap.
			if (!buttonsHidden && !buttonsCreated) {
				float[][] framepoints = EditLandscapeScreen.buildFramePoints();
				// Each row gives a centre x, a centre y and a width in frame units. Centres are
				// divided by Dimens.scale, scaled by the image width over the frame width, and
				// offset from the image's top-left.
				for (int j = 0; j < framepoints.length; j++) {
					float centerX = framepoints[j][0];
					float centerY = framepoints[j][1];
					float width = framepoints[j][2];
					float height = framepoints[j][3];
					float width_ratio = (imageRect.width()) / width;
					float scaleRatio = (imageRect.width() * 1.0f / baseBitmap
							.getWidth());
					ImageOverlay io = new ImageOverlay(buttonBitmap,
							imageRect.left + (centerX / Dimens.scale)
									* width_ratio,
							imageRect.top + (centerY / Dimens.scale)
									* width_ratio, scaleRatio);
					// Positions are 1-based and are what onButtonClick receives, while hideButton
					// and showButton take 0-based list indices.
					io.position = j + 1;
					io.total = framepoints.length;
					buttons.add(io);
				}
				buttonsCreated = true;
				alignButtons();
			}
		}
		// Once flattened, the secondary overlays are part of the base bitmap, so they are not
		// drawn again.
		if (!flattened) {
			int secondarycount = secondaryObjects.size();
			for (int i = 0; i < secondarycount; i++) {
				if(secondaryObjects.get(i) instanceof ImageItem) {
					((ImageItem)secondaryObjects.get(i)).draw(canvas);
				}else if(secondaryObjects.get(i) instanceof OverlayBitmapItem){
					((OverlayBitmapItem)secondaryObjects.get(i)).draw(canvas);
				}
			}
		}

		// Buttons, and the image and sticker items below, are left out while flattenToBitmap
		// renders, so they never end up baked into the base bitmap.
		if (!buttonsHidden && !drawingToBitmap) {
			for (int i = 0; i < buttons.size(); i++) {
				if (!buttons.get(i).hidden) {
					buttons.get(i).draw(canvas);
				}
			}
		}
		if (!drawingToBitmap) {
			final int objectCount = objects.size();
			for (int i = 0; i < objectCount; i++) {
				if (objects.get(i) instanceof ImageItem) {
					((ImageItem) objects.get(i)).draw(canvas);
				} else if (objects.get(i) instanceof StickerItem) {
					((StickerItem) objects.get(i)).draw(canvas);
				}
			}
		}

		// The stroke in progress is drawn after the finished ones, so it appears on top.
		for (Brush path : finishedStrokes) {
			path.draw(canvas);
		}

		if (currentBrush != null) {
			currentBrush.draw(canvas);
		}
		if (showTouchPoints) {
			drawTouchPoints(canvas);
		}

		if (imageRect != null) {
			canvas.restore();
		}

	}

	/**
	 * A debug method for displaying touch points and lines.
	 */
	private void drawTouchPoints(Canvas canvas) {
		// Pressure sets the circle radius, so pressure 0.5 gives 20 px. At most the first two
		// pointers are shown, joined by a line when both are down.
		if (!pointerState.isDown()) {
			return;
		}
		touchPaint.setColor(Color.GREEN);
		touchPaint.setStrokeWidth(1);
		touchPaint.setStyle(Paint.Style.STROKE);
		touchPaint.setAntiAlias(true);
		float[] xs = pointerState.getXs();
		float[] ys = pointerState.getYs();
		float[] pressures = pointerState.getPressures();
		int n = Math.min(pointerState.getPointerCount(), 2);
		for (int i = 0; i < n; i++) {
			float r = pressures[i] * 20 * 2;
			canvas.drawCircle(xs[i], ys[i], r, touchPaint);
		}
		if (n == 2) {
			touchPaint.setStrokeWidth(2);
			canvas.drawLine(xs[0], ys[0], xs[1], ys[1], touchPaint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// In freehand mode every event goes to the brush and is consumed. getAction is compared
		// unmasked, so secondary-pointer down and up events match no case and only trigger a
		// redraw.
		if (freeHandMode) {
			switch (event.getAction()) {
			// Each down starts a new brush of brushType with brushColor and brushSize. Stamp also
			// takes spacing, and spray, glow, shadow, blur and pattern take level. An unmatched
			// type leaves currentBrush as it was, which is null after any finished stroke unless
			// setDrawingObject set one.
			case MotionEvent.ACTION_DOWN:
				if (brushType == BrushStyles.LINE) {
					currentBrush = new LineBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.DOTTED) {
					currentBrush = new DottedBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.DASHED) {
					currentBrush = new DashedBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.RIBBON) {
					currentBrush = new RibbonBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.FUR) {
					currentBrush = new FurBrush(getWidth(), getHeight());
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.WEB) {
					currentBrush = new WebBrush(getWidth(), getHeight());
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.STAMP) {
					currentBrush = new StampBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setSpacing(brushSpacing);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.PENCIL) {
					currentBrush = new PencilBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.CRAYON) {
					currentBrush = new CrayonBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.CHALK) {
					currentBrush = new ChalkBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.MARKER) {
					currentBrush = new MarkerBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.INK) {
					currentBrush = new InkBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.NEON) {
					currentBrush = new NeonBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.SPRAY) {
					currentBrush = new SprayBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setLevel(brushLevel);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.GLOW) {
					currentBrush = new GlowBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setLevel(brushLevel);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.SHADOW) {
					currentBrush = new ShadowBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setLevel(brushLevel);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.BLUR) {
					currentBrush = new BlurBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setLevel(brushLevel);
					currentBrush.handleTouch(event);
				} else if (brushType == BrushStyles.PATTERN) {
					currentBrush = new PatternBrush(context);
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setLevel(brushLevel);
					currentBrush.setStrokeCap(Paint.Cap.ROUND);
					currentBrush.handleTouch(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentBrush != null)
					currentBrush.handleTouch(event);
				break;
			case MotionEvent.ACTION_UP:

				// The brush joins finishedStrokes before it gets the up event. Clearing
				// currentBrush keeps it from being drawn a second time as the stroke in progress.
				if (currentBrush != null) {
					finishedStrokes.add(currentBrush);
					currentBrush.handleTouch(event);
					currentBrush = null;
				}

				break;
			}
			invalidate();
			return true;
		}

		// Outside freehand mode, a down on a visible button goes to the click listener and is
		// consumed, so the gesture tracker never sees it; buttonClickListener must be set by then.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();

			for (int i = 0; i < buttons.size(); i++) {
				ImageOverlay io = buttons.get(i);
				if (io != null && io.contains(x, y) && !io.hidden) {
					Log.e("View", "button 1 clicked");
					buttonClickListener.onButtonClick(buttonGroup, io.position);
					return true;
				}
			}
		}

		return touchTracker.onTouchEvent(event);
	}
	
	private OnButtonClickListener buttonClickListener;
	public void setOnButtonClickListener(OnButtonClickListener l) {
		buttonClickListener = l;
	}
	@Override
	public Object getDraggableObjectAtPoint(TouchEvent event) {
		Log.e("test", "getDraggableObjectAtPoint");
		float x = event.getX();
		float y = event.getY();

		// Hit testing goes by type before depth: any ImageItem under the point wins over a sticker
		// above it, then stickers, then primary overlays, each scanned from the top of the list
		// down. Secondary overlays are tried last and only before flattening, and null means
		// nothing was hit.
		for (int i = objects.size() - 1; i >= 0; i--) {
			Object object = objects.get(i);
			if (object instanceof ImageItem) {
				Log.e("test", "getDraggableObjectAtPoint TextObject");
				if (((ImageItem) object).contains(x, y)) {
					return object;
				}
			}
		}

		for (int i = objects.size() - 1; i >= 0; i--) {
			Object object = objects.get(i);
			if (object instanceof StickerItem) {
				if (((StickerItem) object).contains(x, y)) {
					Log.e("test", "getDraggableObjectAtPoint Image");
					return object;
				}
			}
		}

		for (int i = objects.size() - 1; i >= 0; i--) {
			Object object = objects.get(i);
			if (object instanceof OverlayBitmapItem) {
				if (((OverlayBitmapItem) object).contains(x, y)) {
					Log.e("test", "getDraggableObjectAtPoint Image");
					return object;
				}
			}
		}
		
		if(!flattened) {
			for (int i = secondaryObjects.size() - 1; i >= 0; i--) {
				Object object = secondaryObjects.get(i);
				if (object instanceof OverlayBitmapItem) {
					if (((OverlayBitmapItem) object).contains(x, y)) {
						Log.e("test", "getDraggableObjectAtPoint Image");
						return object;
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public void selectObject(Object selectedObject, TouchEvent event) {
		pointerState.set(event);
		// Moving the object to the end of the list puts it on top for drawing and hit testing.
		// Secondary objects are not moved, which keeps their indices paired with the buttons, and
		// a null selection is ignored.
		if(selectedObject != null && !secondaryObjects.contains(selectedObject)) {
			objects.remove(selectedObject);
	 		objects.add(selectedObject);
		}
 		
		
		
		invalidate();
	}
	
	@Override
	public void getPositionAndScale(Object selectedObject, OverlayCallback cb) {
		
		// Anything that is neither an ImageItem nor a StickerItem is cast to OverlayBitmapItem.
		// The size argument is the mean of the x and y scales, so 1.2 and 0.8 give 1.0.
		if (selectedObject instanceof ImageItem) {
			final ImageItem item = (ImageItem) selectedObject;
			cb.set((item.getCenterX()), (item.getCenterY()),
					(drawMode & 2) == 0,
					(item.getScaleX() + item.getScaleY()) / 2,
					(drawMode & 2) != 0,
					item.getScaleX(), item.getScaleY(),
					(drawMode & 1) != 0, item.getAngle());
		} else if(selectedObject instanceof StickerItem){
			final StickerItem item = (StickerItem) selectedObject;
			cb.set((item.getCenterX()),(item.getCenterY()),
					(drawMode & 2) == 0,
					(item.getScaleX() + item.getScaleY()) / 2,
					(drawMode & 2) != 0 ,
					item.getScaleX(), item.getScaleY(),
					(drawMode & 1) != 0, item.getAngle());
		}else {
			final OverlayBitmapItem item = (OverlayBitmapItem) selectedObject;
			cb.set((item.getCenterX()), (item.getCenterY()),
					(drawMode & 2) == 0,
					(item.getScaleX() + item.getScaleY()) / 2,
					(drawMode & 2) != 0,
					item.getScaleX(), item.getScaleY(),
					(drawMode & 1) != 0, item.getAngle());
		}
	}

	@Override
	public boolean setPositionAndScale(final Object selectedObject,
			final OverlayCallback cb, TouchEvent event) {
		pointerState.set(event);

		// Moving an overlay realigns the buttons so each one stays centred on its paired secondary
		// overlay. Any type other than an overlay or a sticker is cast to ImageItem. The view
		// redraws only when the item reports a change, and that flag is returned to the tracker.
		boolean changed = false;
		if (selectedObject instanceof OverlayBitmapItem) {
			changed = ((OverlayBitmapItem) selectedObject).setPosition(cb);
			alignButtons();
		}else if (selectedObject instanceof StickerItem) {
			changed = ((StickerItem) selectedObject).setPosition(cb);
		} else {
			changed = ((ImageItem) selectedObject).setPosition(cb);
		}
		if (changed) {
			invalidate();
		}
		return changed;
	}

	private Bitmap baseBitmap;
	/**
	 * Written only by setBitmap, as a step toward imageRect.
	 */
	public RectF imageBounds = new RectF();
	public ArrayList<ImageOverlay> buttons = new ArrayList<ImageOverlay>();
	private Bitmap buttonBitmap;
	private boolean buttonsCreated = false;
	/**
	 * Passed back unchanged as the group argument of onButtonClick.
	 */
	private int buttonGroup;

	public Bitmap getBitmap() {
		return baseBitmap;
	}

	private int drawColor = Color.WHITE;

	public int setBitmap(Bitmap bitmap) {
		baseBitmap = bitmap;

		invalidate();

		// Computes imageRect ahead of the first draw with the same cover rule as onDraw, which
		// replaces it on every frame that has a bitmap. An 800x200 bitmap in a 1000x600 view takes
		// the height branch: nw is 2400 and left is -700, giving (-700,0,1700,600). In the width
		// branch left is not reassigned, so from its initial 0 a 400x300 bitmap gives
		// (0,-75,1000,675).
		if (bitmap != null) {
			float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f;
			float nh = getWidth() * 1.0f / ratio;
			float nw = getWidth();
			imageBounds.top = (getHeight() - nh) / 2;
			imageBounds.bottom = (getHeight() - nh) / 2;
			if (nh < getHeight() * 1.0f) {
				nh = getHeight();
				nw = getHeight() * 1.0f * ratio;
				imageBounds.left = (getWidth() - nw) / 2;
				imageBounds.right = (getWidth() - nw) / 2;
				imageBounds.top = 0;
				imageBounds.bottom = 0;

				Log.e("View", this.getHeight() + " height : newHeight" + nh);
			}
			imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top,
					(int) (imageBounds.left + nw), (int) (imageBounds.top + nh));
		}
		return 0;
	}
	/**
	 * Stores the group reported with clicks and the bitmap used when the buttons are built on a
	 * later draw.
	 */
	public void setButtonImage(int group, Bitmap bitmap, Point screenSize) {
		buttonGroup = group;
		this.buttonBitmap = bitmap;
		this.screenSize = screenSize;

		invalidate();
	}

	private int brushSize = 10;
	/**
	 * Completed strokes in the order they were drawn; onDraw paints them in list order, so later
	 * strokes land on top.
	 */
	public List<Brush> finishedStrokes = new ArrayList<Brush>();

	public static interface TapListener {
		void onObjectTapped(Object item, TouchEvent e);

		void onShapeDrawn(RectF boundingRect, Path shapePath,
				List<Point> shapePoints);
	}

	/**
	 * When true, buttons are neither built nor drawn.
	 */
	public boolean buttonsHidden = false;

	/**
	 * Null until setBitmap or the first draw with a bitmap. loadLayoutButtons reads it without a
	 * null check, so one of those must come first.
	 */
	public Rect imageRect = null;

	/**
	 * Returns the live primary list, so changes made to it affect drawing and hit testing.
	 */
	public ArrayList<Object> getImages() {
		return objects;
	}

	@Override
	public void onObjectTapped(Object object, TouchEvent pointerResult) {
		// Taps on secondary overlays are swallowed. Every other tap goes to tapListener, which
		// must be set.
		if(!secondaryObjects.contains(object)) {
			tapListener.onObjectTapped(object, pointerResult);
		}
		
	}

	/**
	 * Only the primary list is searched, so secondary overlays cannot be removed here.
	 */
	public void removeObject(Object object) {
		objects.remove(object);
		invalidate();
	}

	/**
	 * Indices are 0-based into buttons. The list is empty until the first draw builds it, so an
	 * earlier call throws.
	 */
	public void hideButton(int index) {
		buttons.get(index).hidden = true;
	}

	public void showButton(int i) {
		buttons.get(i).hidden = false;
	}

	private float scaleRatio;
	private boolean freeHandMode = false;

	public void setFreHandDrawMode(boolean b) {
		freeHandMode = b;
	}

	/**
	 * Besides the paint, brushSize sets the size of every brush created on the next ACTION_DOWN.
	 */
	public void setBrushSize(int size) {
		brushSize = size;
		brushPaint.setStrokeWidth(brushSize);
		invalidate();
	}

	/**
	 * Only brushPaint changes here; new brushes take their color from brushColor, which
	 * setDrawingObject sets.
	 */
	public void setDrawColor(int color) {
		drawColor = color;
		brushPaint.setColor(drawColor);
		invalidate();
	}

	/**
	 * With the bitmap gone, onDraw skips both the base image and button creation.
	 */
	public void recycleBitmap() {
		if (baseBitmap != null) {
			baseBitmap.recycle();
			baseBitmap = null;
		}
		System.gc();
	}
	
	public void setTexture(Bitmap bitmapforCrop) {
		texture = bitmapforCrop;
	}

	/**
	 * If secondary overlays already exist, only their bitmap is swapped; otherwise one overlay is
	 * built per frame point. imageRect is required, so setBitmap or a draw must come first.
	 */
	public void loadLayoutButtons(Bitmap bitmapToDraw, FrameItem frameItem) {
		if(secondaryObjects != null && secondaryObjects.size() > 0) {
			applyTextureToOverlays(bitmapToDraw);
		} else {
			// Each overlay is added before applySecondaryObject is called, because that method
			// always acts on the newest secondary object.
			for (int i = 0; i < frameItem.getPoints().size(); i++) {
				OverlayBitmapItem overlay = new OverlayBitmapItem(
						bitmapToDraw, getResources());
				overlay.setSelected(false);
				overlay.setPaint(eraserPaint);
				addSecondaryObject(overlay);
	
				// The rect is the bitmap's size centred on the frame point in frame units. Scaling
				// about the origin scales the centre and the size alike, and the offset then moves
				// the rect into view space. With frame width 500 and image width 1000 the ratio is
				// 2, so a 40x20 bitmap at (100,50) maps (80,40,120,60) to (160,80,240,120) before
				// the shift by left and top.
				float width_ratio = (imageRect.width())
						/ (float)frameItem.getWidth() ;
				int left = imageRect.left;
				int top = imageRect.top;
				Matrix matrix = new Matrix();
				matrix.setScale(width_ratio, width_ratio);
				RectF rect = new RectF(frameItem.getPoints().get(i)
						.getCenterX() - (bitmapToDraw.getWidth() / 2), frameItem
						.getPoints().get(i).getCenterY()
						- (bitmapToDraw.getHeight() / 2), frameItem.getPoints()
						.get(i).getCenterX()
						+ (bitmapToDraw.getWidth() / 2), frameItem.getPoints()
						.get(i).getCenterY()
						+ (bitmapToDraw.getHeight() / 2));
					matrix.mapRect(rect);
	
				rect.offset(left, top);
				applySecondaryObject(getContext(), rect);
	
			}
			invalidate();
			alignButtons();
		}
	}
	
	public void applyTextureToOverlays(Bitmap texture) {
		// Every secondary object must be an OverlayBitmapItem, and all of them receive the same
		// bitmap.
		if(secondaryObjects != null && secondaryObjects.size() > 0) {
			for(int i = 0;i<secondaryObjects.size();i++) {
				((OverlayBitmapItem)secondaryObjects.get(i)).setBitmap(texture);
			}
		}
		invalidate();
	}
	
	private RectF rotatedRect;
	/**
	 * The angle is multiplied by 360, so it is treated as turns: 0.25 rotates 90 degrees. mapRect
	 * returns the axis-aligned box around the rotated rect, so a 100x50 box at angle 0.25 comes
	 * back 50x100 about the same centre. An out-of-range index returns the previous result, or
	 * null if there is none.
	 */
	public RectF getRotatedBounds(int index) {
		if(secondaryObjects != null && secondaryObjects.size() > index) {
			OverlayBitmapItem item = ((OverlayBitmapItem)secondaryObjects.get(index));
			float rotatedAngle = item.getAngle();
			float rectLeft = item.getMinX();
			float rectTop  = item.getMinY();
			float rectRight = item.getMaxX();
			float rectBottom = item.getMaxY();
			RectF bounds = new RectF(rectLeft , rectTop, rectRight , rectBottom);
			Matrix matrix = new Matrix();
			matrix.setRotate(rotatedAngle*360.0f, bounds.centerX(), bounds.centerY());
			matrix.mapRect(bounds);
			rotatedRect = bounds;
		}
		return rotatedRect;
	}
	
	private boolean drawingToBitmap = false;
	/**
	 * Renders the whole view once into a view-sized bitmap, which needs a laid-out view because
	 * createBitmap rejects zero sizes. The new bitmap replaces and recycles the old base, and
	 * setting flattened makes later calls do nothing. The bitmap matches the view size, so the
	 * cover rule in onDraw later draws it across the whole view.
	 */
	public void flattenToBitmap() {
		if(!flattened) {
			drawingToBitmap = true;
			Bitmap b = Bitmap.createBitmap(getWidth(),
					getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			draw(c);
			if(baseBitmap != null && !baseBitmap.isRecycled()) {
				baseBitmap.recycle();
			}
			baseBitmap = b;
			flattened = true;
			drawingToBitmap = false;
		}
	}
	
	/**
	 * Moves button i so its centre matches secondary overlay i, using only indices present in both
	 * lists. A button centred at (50,50) whose overlay is at (80,70) is offset by (30,20).
	 */
	private void alignButtons() {
		if(!flattened) {
			int secondaryObjectCount = secondaryObjects.size();
			for (int i = 0; i < secondaryObjectCount; i++) {
				if (buttons.size() > i){
					buttons.get(i).bounds.offset(
						((OverlayBitmapItem)secondaryObjects.get(i)).getCenterX()
								- buttons.get(i).bounds.centerX(),
						((OverlayBitmapItem)secondaryObjects.get(i)).getCenterY()
								- buttons.get(i).bounds.centerY());
				}
			}
		}
	}
	
	/**
	 * The object must be a Brush. Its color, size, spacing, level and style become the settings
	 * for brushes created on later downs. It also becomes currentBrush and is drawn each frame
	 * until a down or an up replaces it.
	 */
	public void setDrawingObject(Object object) {
		currentBrush = (Brush) object;
		brushColor = currentBrush.getColor();
		brushSize = currentBrush.getSize();
		brushSpacing = currentBrush.getSpacing();
		brushLevel = currentBrush.getLevel();
		brushType = currentBrush.getStyle();
	}
	

	/**
	 * group is the value given to setButtonImage, and index is the 1-based button position.
	 */
	public interface OnButtonClickListener {
		void onButtonClick(int group, int index);
	}
}
