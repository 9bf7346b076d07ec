/*
 * Draws a collage clipped to a centred square: a background bitmap fitted to cover the square,
 * layered frame, image and sticker items, movable image overlays each outlined by a dashed shape
 * path, and freehand brush strokes. Touches are routed by mode. In zoom mode they pan and
 * pinch-scale the background within the square. In freehand mode each gesture builds a brush from
 * the settings copied by setDrawingObject. Otherwise a tap on a visible overlay reports its
 * position to OnButtonClickListener, and the remaining touches go to GestureTracker, which calls
 * back the drag and transform methods here. setBackgroundBitmap reads the laid-out view size, and
 * the first overlay creation in onDraw reads clipRect, backgroundBitmap and svgPath, so those
 * setters run after layout and before a crop is drawn.
 */
package com.km.photos.famous.shapecollagescreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushes.BlurBrush;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CircleBrush;
import com.km.drawonphotolib.brushes.DashBrush;
import com.km.drawonphotolib.brushes.DotBrush;
import com.km.drawonphotolib.brushes.EmbossBrush;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.HeartBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.NormalBrush;
import com.km.drawonphotolib.brushes.OutlineBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.ShadowBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.SquareBrush;
import com.km.drawonphotolib.brushes.StarBrush;
import com.km.drawonphotolib.brushes.StickerBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem.OverlayCallback;
import com.km.photos.famous.utils.GestureTracker;
import com.km.photos.famous.utils.ImageItem;
import com.km.photos.famous.utils.StickerItem;
import com.km.photos.famous.utils.GestureTracker.GestureListener;
import com.km.photos.famous.utils.GestureTracker.TouchEvent;
import com.km.photos.famous.textoverimageview.ImageOverlay;
import com.km.photos.famous.cutpaste.util.utils.PathStroke;
import com.km.photos.famous.frame.PinchZoomDetector;
import com.km.photos.famous.frame.PinchZoomDetector.PinchZoomListener;

import java.util.ArrayList;
import java.util.List;

public class ShapeCollageView extends View implements PinchZoomListener,
		GestureListener {
	private Path svgPath;
	private Paint dashPaint;
	private Brush currentBrush;
	public ArrayList<PathStroke> strokes;
	private Context context;
	public Path drawPath;
	private int drawColor = Color.WHITE;
	private int brushSize = 10;
	/**
	 * Mixed list of PhotoFrameItem, ImageItem and StickerItem; onDraw paints in index order, so
	 * later entries appear on top, and hit testing scans from the end to find the topmost entry
	 * first.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	private GestureTracker touchHandler = new GestureTracker(this);
	/**
	 * Copy of the latest pointer state from the gesture callbacks, read by drawOverlayGuides to
	 * draw the touch circles.
	 */
	private TouchEvent touchPointer = new TouchEvent();
	private boolean drawGuides = true;
	// Bit 0 enables rotation, bit 1 switches from uniform to separate x/y scaling
	private int flags = 1;
	private Paint overlayPaint = new Paint();
	public RectF imageRect = new RectF();
	/**
	 * Drawn between the background and foreground item layers; the list index used by
	 * hide/showOverlay differs from each overlay's position field, which is the id reported on
	 * tap.
	 */
	public ArrayList<ImageOverlay> overlays = new ArrayList<ImageOverlay>();
	private boolean freeHandMode;
	/**
	 * Each freehand gesture is appended on ACTION_UP and the whole list is redrawn in order on
	 * every frame.
	 */
	public List<Brush> finishedStrokes = new ArrayList<Brush>();
	private Bitmap backgroundBitmap;
	private boolean zoomMode;
	/**
	 * Current on-screen rectangle of the background bitmap, moved by panning and pinching;
	 * savedBounds is the baseline that pinch scaling is applied to.
	 */
	private RectF imageBounds;
	private RectF savedBounds;
	/**
	 * Centred square that clips everything drawn from the background up to the strokes.
	 */
	private Rect clipRect;
	private PinchZoomDetector zoomController;
	private float zoomScale = 1.0f;
	/**
	 * Set by onScale and cleared on ACTION_UP, so panning stays off for the rest of any gesture
	 * that included a pinch.
	 */
	private boolean scaling;
	private float lastX;
	private float lastY;
	/**
	 * These four plus brushSize are copied from setDrawingObject and applied to each new brush at
	 * ACTION_DOWN.
	 */
	private int brushColor;
	private int brushStyle;
	private float brushSpacing;
	private int brushDensity;

	public ShapeCollageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// From API 11 the view is forced onto a software layer, so every brush and path effect
		// goes through the software canvas.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		initPaints();
	}

	public ShapeCollageView(Context context) {
		this(context, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		initPaints();
	}

	public ShapeCollageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		initPaints();
	}

	/**
	 * Builds the stroke paint from the current brushSize and drawColor (defaults 10 and white), a
	 * new path and stroke list, and the pinch detector, which reports back to this view through
	 * onScale.
	 */
	private void initPaints() {
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(brushSize);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(drawColor);
		drawPath = new Path();
		strokes = new ArrayList<PathStroke>();
		zoomController = new PinchZoomDetector(this);
		zoomController.setMinScale(0);
	}

	/**
	 * Together with sourceBitmap, this supplies the first overlay, which is created lazily in
	 * onDraw.
	 */
	RectF cropRect;
	private boolean initialImageAdded = false;

	private Bitmap sourceBitmap;
	/**
	 * When true, onDraw neither creates nor draws overlays or their dashed outline, so a capture
	 * shows only the background, items and strokes.
	 */
	public boolean isCapturing = false;

	/**
	 * Takes effect only if the initial overlay has not been created yet, because onDraw builds it
	 * once.
	 */
	public void setCropBitmap(RectF rect, Bitmap sBitmap) {
		cropRect = rect;
		sourceBitmap = sBitmap;
	}

	/**
	 * position is the index into overlays; a hidden overlay is neither drawn nor hit-tested in
	 * onTouchEvent.
	 */
	public void hideOverlay(int position) {
		overlays.get(position).hidden = true;
	}

	public void showOverlay(int position) {
		overlays.get(position).hidden = false;
	}

	public void addItem(Object item) {
		items.add(item);
	}

	/**
	 * Acts only on the last item, which is the most recently added item or the most recently
	 * selected frame, because selectObject moves frames to the end. The list must not be empty. A
	 * null rect reloads a frame, a rect with a path loads a frame into that shape, and a rect
	 * alone places an image or frame. Items of other types are left as they are.
	 */
	public void applyToItem(Context context, RectF resourceRect, Path resourcePath) {
		Resources resources = context.getResources();
		int last = items.size() - 1;
		if (resourceRect == null) {
			if (items.get(last) instanceof PhotoFrameItem) {
				((PhotoFrameItem) items.get(last)).load(resources);
			}
		} else if (resourcePath != null) {
			if (items.get(last) instanceof PhotoFrameItem) {
				((PhotoFrameItem) items.get(last)).load(resources, resourceRect, resourcePath);
			}
		} else {
			if (items.get(last) instanceof ImageItem) {
				((ImageItem) items.get(last)).place(resources, resourceRect);
			} else if (items.get(last) instanceof PhotoFrameItem) {
				((PhotoFrameItem) items.get(last)).place(resources, resourceRect);
			}
		}
	}

	/**
	 * Does something only when mode is true, and then only to the last item: a frame is reloaded,
	 * or a sticker is placed using value.
	 */
	public void applyFill(Context context, boolean mode, int[] value) {
		Resources resources = context.getResources();
		int last = items.size() - 1;
		if (mode) {
			if (items.get(last) instanceof PhotoFrameItem) {
				((PhotoFrameItem) items.get(last)).load(resources);
			} else if (items.get(last) instanceof StickerItem) {
				((StickerItem) items.get(last)).placeAt(resources, value);

			}
		}
	}

	private OnTapListener onTapListener;

	public static interface OnTapListener {
		void onObjectTapped(Object item, TouchEvent point, int containerOffset);
	}

	public void setOnTapListener(OnTapListener l) {
		onTapListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paint order: background bitmap, background frames and images, overlays with outline,
		// foreground frames and stickers, finished strokes, the stroke in progress, and finally
		// the touch guides outside the clip.
		int t = items.size();

		if (clipRect != null) {
			canvas.save();
			canvas.clipRect(clipRect);
		}
		if (backgroundBitmap != null) {
			canvas.save();
			canvas.clipRect(clipRect);
			// A null source rect draws the whole bitmap stretched into imageBounds, which usually
			// extends past the square; the clip hides the excess.
			canvas.drawBitmap(backgroundBitmap, null, imageBounds, null);
			canvas.restore();
		}
		// Background items go below the overlays, foreground items above them
		for (int i = 0; i < t; i++) {
			// ImageItems are always drawn in this lower pass and StickerItems only in the upper
			// one.
			if (items.get(i) instanceof PhotoFrameItem) {
				if (!((PhotoFrameItem) items.get(i)).isForeground()) {
					((PhotoFrameItem) items.get(i)).draw(canvas);
				}
			} else if (items.get(i) instanceof ImageItem) {
				((ImageItem) items.get(i)).draw(canvas);
			}

		}
		if (!isCapturing) {
			if (!initialImageAdded && cropRect != null) {
				float imageCenterX = cropRect.centerX();
				float imageCenterY = cropRect.centerY();
				// The first overlay is centred on cropRect and scaled by clip width over bitmap
				// width; for example, a 1080-pixel square and a 2160-pixel-wide bitmap give 0.5.
				float centeredImageFactor = (float) clipRect.width()
						/ (float) backgroundBitmap.getWidth();
				final ImageOverlay mImageOverlay = new ImageOverlay(
						sourceBitmap, imageCenterX, imageCenterY,
						centeredImageFactor);
				// position is the id passed to OnButtonClickListener when this overlay is tapped.
				mImageOverlay.position = 1;
				mImageOverlay.total = 1;
				overlays.add(mImageOverlay);
				initialImageAdded = true;
			}
			// White 5-pixel outline that alternates 10-pixel dashes with 5-pixel gaps.
			dashPaint = new Paint();
			dashPaint.setStyle(Paint.Style.STROKE);
			dashPaint.setAntiAlias(true);
			dashPaint.setStrokeWidth(5);
			dashPaint.setColor(Color.WHITE);
			dashPaint.setPathEffect(new DashPathEffect(new float[] { 10, 5 }, 0));
			if (!isCapturing) {
				for (int i = 0; i < overlays.size(); i++) {
					if (!overlays.get(i).hidden) {
						ImageOverlay overlay = overlays.get(i);
						overlay.draw(canvas);
						// The same shape outline is drawn after each visible overlay so it stays
						// above the overlay image.
						canvas.drawPath(svgPath, dashPaint);
					}

				}
			}
		}
		// The second pass draws foreground frames and stickers above the overlays.
		for (int i = 0; i < t; i++) {
			if (items.get(i) instanceof PhotoFrameItem) {
				if (((PhotoFrameItem) items.get(i)).isForeground()) {
					((PhotoFrameItem) items.get(i)).draw(canvas);
				}
			} else if (items.get(i) instanceof StickerItem) {
				((StickerItem) items.get(i)).draw(canvas);
			}

		}

		for (Brush finishedStroke : finishedStrokes) {
			finishedStroke.draw(canvas);
		}
		if (currentBrush != null) {
			currentBrush.draw(canvas);
		}
		if (clipRect != null) {
			canvas.restore();
		}
		// Runs after the restore, so the guides are not limited to the square.
		if (drawGuides) {
			drawOverlayGuides(canvas);
		}

	}

	/**
	 * Draws up to two circles, each with a radius of pressure times 40 (for example, pressure 0.5
	 * gives 20 pixels), and a line between them when two pointers are down.
	 */
	private void drawOverlayGuides(Canvas canvas) {
		if (touchPointer.isDown()) {
			overlayPaint.setColor(Color.GREEN);
			overlayPaint.setStrokeWidth(1);
			overlayPaint.setStyle(Paint.Style.STROKE);
			overlayPaint.setAntiAlias(true);
			final float[] x = touchPointer.getXs();
			final float[] y = touchPointer.getYs();
			final float[] diameters = touchPointer.getPressures();
			final int count = Math.min(touchPointer.getPointerCount(), 2);
			for (int i = 0; i < count; i++) {
				canvas.drawCircle(
						x[i],
						y[i],
						diameters[i]
								* 20.0f
								* 2f, overlayPaint);
			}
			if (count == 2) {
				overlayPaint.setStrokeWidth(2);
				canvas.drawLine(x[0], y[0], x[1], y[1], overlayPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {

		// Zoom mode takes precedence over freehand mode and consumes every event.
		if (zoomMode) {
			zoomController.onTouchEvent(event);
			handleZoomDrag(event);
			return true;
		}
		if (freeHandMode) {
			// getAction() is compared without masking, so secondary-pointer events match no case
			// and only cause a redraw.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Each style gets color and size; only blur also gets spacing, and only star,
				// heart, circle, square and sticker get density. A style that matches none of
				// these leaves currentBrush unchanged.
				if (brushStyle == BrushStyles.NORMAL) {
					currentBrush = new NormalBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.NEON) {
					currentBrush = new NeonBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.OUTLINE) {
					currentBrush = new OutlineBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.GLOW) {
					currentBrush = new GlowBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.SPRAY) {
					currentBrush = new SprayBrush(getWidth(), getHeight());
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.PATTERN) {
					currentBrush = new PatternBrush(getWidth(), getHeight());
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.BLUR) {
					currentBrush = new BlurBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setSpacing(brushSpacing);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.DASH) {
					currentBrush = new DashBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.DOT) {
					currentBrush = new DotBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.EMBOSS) {
					currentBrush = new EmbossBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.SHADOW) {
					currentBrush = new ShadowBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.SKETCH) {
					currentBrush = new SketchBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.CHALK) {
					currentBrush = new ChalkBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.STAR) {
					currentBrush = new StarBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setDensity(brushDensity);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.HEART) {
					currentBrush = new HeartBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setDensity(brushDensity);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.CIRCLE) {
					currentBrush = new CircleBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setDensity(brushDensity);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.SQUARE) {
					currentBrush = new SquareBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setDensity(brushDensity);
					currentBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.STICKER) {
					currentBrush = new StickerBrush(context);
					currentBrush.setColor(brushColor);
					currentBrush.setSize(brushSize);
					currentBrush.setDensity(brushDensity);
					currentBrush.setStrokeCap(Paint.Cap.ROUND);
					currentBrush.handleTouch(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentBrush != null) {
					currentBrush.handleTouch(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (currentBrush != null) {
					// The brush is listed before it receives the UP event, but it is the same
					// object, so its final point is kept; clearing currentBrush stops onDraw
					// drawing it twice.
					finishedStrokes.add(currentBrush);
					currentBrush.handleTouch(event);
					currentBrush = null;
				}
				break;
			}

			invalidate();
			return true;
		} else {
			// Visible overlays are hit-tested in list order; the first hit reports its position
			// and consumes the gesture, so the button listener must be set before overlays can be
			// tapped.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				float x = event.getX();
				float y = event.getY();
				ImageOverlay mOverlay = null;
				for (int i = 0; i < overlays.size(); i++) {
					mOverlay = overlays.get(i);
					if (mOverlay != null && mOverlay.contains(x, y)) {
						if (!mOverlay.hidden) {
							onButtonClickListener.onButtonClick(mOverlay.position);
							return true;
						}
					}
				}

			}

			// GestureTracker then drives the drag through getDraggableObjectAtPoint, selectObject
			// and the position callbacks below.
			return touchHandler.onTouchEvent(event);
		}
	}

	public interface OnButtonClickListener {

		void onButtonClick(int id);
	}

	private OnButtonClickListener onButtonClickListener;
	/**
	 * Scratch matrix reused by onScale to scale savedBounds into imageBounds.
	 */
	Matrix matrix = new Matrix();

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		onButtonClickListener = listener;
	}

	@Override
	public Object getDraggableObjectAtPoint(TouchEvent pointer) {
		float x = pointer.getX();
		float y = pointer.getY();
		int t = items.size() - 1;
		for (int i = t; i >= 0; i--) {
			Object item = items.get(i);
			if (item instanceof PhotoFrameItem) {
				if (((PhotoFrameItem) item).isForeground()
						&& ((PhotoFrameItem) item).contains(x, y)) {
					return item;
				}
			} else if (item instanceof StickerItem) {
				if (((StickerItem) item).contains(x, y)) {
					return item;
				}
			}

		}

		for (int i = t; i >= 0; i--) {
			Object item = items.get(i);
			if (item instanceof PhotoFrameItem) {
				if (!((PhotoFrameItem) item).isForeground()
						&& ((PhotoFrameItem) item).contains(x, y)) {
					return item;
				}
			} else if (item instanceof ImageItem) {
				if (((ImageItem) item).contains(x, y)) {
					return item;
				}
			}

		}
		return null;
	}

	@Override
	public void selectObject(Object item, TouchEvent pointer) {
		touchPointer.set(pointer);
		// Moving a frame to the end of the list puts it on top within its layer and makes it the
		// first one found by getDraggableObjectAtPoint.
		if (null != item && item instanceof PhotoFrameItem) {
			items.remove(item);
			items.add(item);
		}
		invalidate();

	}

	@Override
	public void getPositionAndScale(Object item, OverlayCallback l) {
		if (item instanceof PhotoFrameItem) {
			PhotoFrameItem ph = (PhotoFrameItem) item;
			// With flags at 1, uniform scaling and rotation are on and the uniform scale is the
			// mean of both axes; for example, scale 1.2 by 0.8 reports 1.0.
			l.set(ph.getCenterX(), ph.getCenterY(), (flags & 2) == 0,
					(ph.getScaleX() + ph.getScaleY()) / 2, (flags & 2) != 0,
					ph.getScaleX(), ph.getScaleY(), (flags & 1) != 0, ph.getAngle());
		} else if (item instanceof StickerItem) {
			StickerItem ph = (StickerItem) item;
			l.set(ph.getCenterX(), ph.getCenterY(), (flags & 2) == 0, (ph.getScaleX() + ph.getScaleY()) / 2,
					(flags & 2) != 0, ph.getScaleX(), ph.getScaleY(),
					(flags & 1) != 0, ph.getAngle());
		} else if (item instanceof ImageItem) {
			ImageItem ph = (ImageItem) item;
			l.set(ph.getCenterX(), ph.getCenterY(), (flags & 2) == 0, (ph.getScaleX() + ph.getScaleY()) / 2,
					(flags & 2) != 0, ph.getScaleX(), ph.getScaleY(),
					(flags & 1) != 0, ph.getAngle());
		}
	}

	@Override
	public boolean setPositionAndScale(Object item, OverlayCallback l,
			TouchEvent pointer) {
		touchPointer.set(pointer);
		// The view redraws only when the item accepts the new transform, and the result is
		// returned to GestureTracker.
		boolean result = false;
		if (item instanceof PhotoFrameItem) {
			result = ((PhotoFrameItem) item).setPosition(l);
		} else if (item instanceof StickerItem) {
			result = ((StickerItem) item).setPosition(l);
		} else if (item instanceof ImageItem) {
			result = ((ImageItem) item).setPosition(l);

		}
		if (result) {
			invalidate();
		}
		return result;
	}

	/**
	 * Computes a letterboxed rect that fits the bitmap inside the view: full width first, then
	 * full height if it would be too tall. For a 1080x1920 view and a 2000x1000 bitmap, the aspect
	 * is 2 and the height 540, giving top 690 and bottom 1230. For a 1000x2000 bitmap the height
	 * would be 2160, so the width becomes 960 with left 60. heightImage holds that width in the
	 * second case.
	 */
	public void setBitmap(Bitmap bitampImage) {
		float aspectRatio = bitampImage.getWidth() * 1.0f
				/ bitampImage.getHeight() * 1f;
		float heightImage = getWidth() * 1f / aspectRatio;
		imageRect.top = (getHeight() - heightImage) / 2;
		imageRect.bottom = (getHeight() + heightImage) / 2;
		imageRect.left = 0;
		imageRect.right = getWidth();
		if (heightImage > getHeight() * 1f) {
			heightImage = getHeight() * 1f * aspectRatio;
			imageRect.left = (getWidth() - heightImage) / 2;
			imageRect.right = (getWidth() + heightImage) / 2;
			imageRect.top = 0;
			imageRect.bottom = getHeight();
		}
	}

	/**
	 * Returns the live list, so changes made by the caller affect drawing and hit testing
	 * directly.
	 */
	public ArrayList<Object> getImages() {
		return items;
	}

	@Override
	public void onObjectTapped(Object item, TouchEvent pointer) {
		if (onTapListener != null) {
			// containerOffset is always -1 from this view.
			onTapListener.onObjectTapped(item, pointer, -1);
		}
	}

	public void removeItem(Object item) {
		items.remove(item);
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The background bitmap is recycled here, so the bitmap passed to setBackgroundBitmap is
		// unusable by its owner after detach.
		if (null != backgroundBitmap) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		System.gc();
		super.onDetachedFromWindow();
	}

	public void setFreHandDrawMode(boolean freeHandMode) {
		this.freeHandMode = freeHandMode;
	}

	/**
	 * brushSize is also the size given to each new freehand brush; setDrawColor, by contrast,
	 * changes only strokePaint, since brush color comes from setDrawingObject.
	 */
	public void setBrushSize(int brushSize) {
		this.brushSize = brushSize;
		strokePaint.setStrokeWidth(this.brushSize);
		invalidate();

	}

	public Paint strokePaint;

	public void setDrawColor(int drawColor) {
		this.drawColor = drawColor;
		strokePaint.setColor(this.drawColor);
		invalidate();
	}

	public void setSvgPath(Path svgPath) {
		this.svgPath = svgPath;
	}

	/**
	 * While true, touches pan and pinch the background instead of drawing or dragging items.
	 */
	public void setZoomBackground(boolean b) {
		zoomMode = b;
	}

	public boolean isZoomMode() {
		return zoomMode;
	}

	public void setBackgroundBitmap(Bitmap backgroundBitmap) {
		// Reads the view's current size, so it must be called after layout. It recomputes the
		// square, fits the bitmap to cover it, stores that as the pinch baseline and resets the
		// scale to 1.
		this.backgroundBitmap = backgroundBitmap;
		Rect imageBounds = new Rect(0, 0, this.backgroundBitmap.getWidth(),
				this.backgroundBitmap.getHeight());
		clipRect = getSquareRectCenterOfScreen();
		this.imageBounds = fitRect(imageBounds, clipRect);
		savedBounds = new RectF(this.imageBounds);
		zoomScale = 1.0f;
		zoomController.setScaleFactor(zoomScale);
	}

	// Scales the image so that it covers the container, centred on it
	private RectF fitRect(Rect image, Rect container) {
		// For a 1080 square and a 2000x1000 image, the aspect is 2, so w is 2160 and h 1080,
		// centred with left at 540 pixels before the square's left edge. For a 1000x2000 image, w
		// would be 540, which is narrower than the square, so it becomes 1080 wide by 2160 high.
		float imageAspectRatio = image.width() / (float) image.height();
		int h = container.height();
		int w = (int) (container.height() * imageAspectRatio);
		if (container.width() > w) {
			w = container.width();
			h = (int) (container.width() * (image.height() / (float) image
					.width()));
		}
		RectF r = new RectF(0, 0, w, h);
		r.offsetTo(container.centerX() - r.centerX(),
				container.centerY() - r.centerY());
		return r;
	}

	private Rect getSquareRectCenterOfScreen() {
		// The side is the smaller view dimension; a 1080x1920 view gives a 1080 square at left 0,
		// top 420.
		Rect r;
		if (getWidth() < getHeight()) {
			r = new Rect(0, 0, getWidth(), getWidth());
			r.offsetTo(getWidth() / 2 - r.centerX(), getHeight() / 2
					- r.centerY());
		} else {
			r = new Rect(0, 0, getHeight(), getHeight());
			r.offsetTo(getWidth() / 2 - r.centerX(), getHeight() / 2
					- r.centerY());
		}
		return r;
	}

	@Override
	public void onScale(PinchZoomDetector detector) {
		scaling = true;
		float left = imageBounds.left;
		float top = imageBounds.top;
		float right = imageBounds.right;
		float bottom = imageBounds.bottom;
		zoomScale = detector.getScaleFactor();
		matrix.reset();
		matrix.postScale(zoomScale, zoomScale, savedBounds.centerX(),
				savedBounds.centerY());
		matrix.mapRect(imageBounds, savedBounds);
		// Reject a zoom that would leave part of the clip area uncovered
		if (!imageBounds.contains(clipRect.left, clipRect.top, clipRect.right,
				clipRect.bottom)) {
			imageBounds.set(left, top, right, bottom);
		}
		invalidate();

	}

	private void handleZoomDrag(MotionEvent event) {
		// Pans each axis separately and undoes only the axis that would uncover the square, so the
		// image can still slide along an edge it is pinned against. savedBounds follows each pan
		// so the next pinch starts from the panned position.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaling) {
				imageBounds.offset(event.getX() - lastX, 0);
				if (!imageBounds.contains(clipRect.left, clipRect.top,
						clipRect.right, clipRect.bottom)) {
					imageBounds.offset(lastX - event.getX(), 0);
				}
				imageBounds.offset(0, event.getY() - lastY);
				if (!imageBounds.contains(clipRect.left, clipRect.top,
						clipRect.right, clipRect.bottom)) {
					imageBounds.offset(0, lastY - event.getY());
				}
				savedBounds.set(imageBounds);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Stores the final bounds and resets the detector factor to 1, so the next pinch
			// scales from the current zoom instead of from the original fit.
			savedBounds.set(imageBounds);
			scaling = false;
			zoomController.setScaleFactor(1.0f);
			break;
		}
		invalidate();
	}

	public void setDrawingObject(Object drawingObject) {
		// The argument must be a Brush. It becomes currentBrush and is drawn on top until the next
		// freehand ACTION_DOWN replaces it or an ACTION_UP moves it into finishedStrokes.
		currentBrush = (Brush) drawingObject;
		brushColor = currentBrush.getColor();
		brushSize = currentBrush.getSize();
		brushSpacing = currentBrush.getSpacing();
		brushDensity = currentBrush.getDensity();
		brushStyle = currentBrush.getStyle();
	}
}
