/*
 * Composes an editing canvas from four parts: a background bitmap scaled to cover the view and
 * clipped to its own rectangle, layered items in images, eraser overlays in overlays, and freehand
 * brush strokes, with tappable sticker buttons kept centered on the overlays. Touches go to
 * brushes in freehand mode. Otherwise a visible sticker button takes the touch, and anything else
 * goes to GestureTracker, which calls back into getDraggableObjectAtPoint, selectObject,
 * getPositionAndScale, setPositionAndScale and onObjectTapped. setBitmap (or a first onDraw) must
 * compute clipRect before addStickers runs, since addStickers maps frame points through it.
 * flattenDrawing renders the view into a new background, after which overlays are no longer drawn,
 * hit or aligned.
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
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushes.BeadsBrush;
import com.km.drawonphotolib.brushes.BlossomBrush;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushes.BrightBrush;
import com.km.drawonphotolib.brushes.CommonBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DrawableBrush;
import com.km.drawonphotolib.brushes.FurBrush;
import com.km.drawonphotolib.brushes.GemBrush;
import com.km.drawonphotolib.brushes.HeartsBrush;
import com.km.drawonphotolib.brushes.LeavesBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.RandomFlowersBrush;
import com.km.drawonphotolib.brushes.ReverseBrush;
import com.km.drawonphotolib.brushes.SeaBrush;
import com.km.drawonphotolib.brushes.ShapeBrush;
import com.km.drawonphotolib.brushes.SpriteBrush;
import com.km.drawonphotolib.brushes.StarsBrush;
import com.km.drawonphotolib.brushes.TriangleBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.photos.famous.EditScreen;
import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.frame.FrameItem;
import com.km.photos.famous.cutpaste.util.utils.PathStroke;
import com.km.photos.famous.utils.GestureTracker;
import com.km.photos.famous.utils.ImageItem;
import com.km.photos.famous.utils.StickerItem;
import com.km.photos.famous.utils.TransformItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as GestureTracker's listener, so dragging, scaling and tapping of layered items all run
 * through the callbacks below.
 */
public class DrawView extends View implements GestureTracker.GestureListener {
    /**
     * Public; setBrushSize and setDrawColor keep its width and color in step with brushSize and
     * drawColor.
     */
    public Paint strokePaint;
    public Path strokePath;
     private Bitmap bitmap;
    /**
     * Layer list drawn in index order, so later items paint over earlier ones; applyImageRect and
     * placeImageAt act on the last element, and selectObject moves a touched item to the end.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Holds the OverlayBitmapItems made by addStickers; index i is paired with stickers.get(i) by
     * alignStickers.
     */
    private ArrayList<Object> overlays = new ArrayList<Object>();
    private GestureTracker touchHandler = new GestureTracker(this);
    private GestureTracker.TouchEvent touchState = new GestureTracker.TouchEvent();
    private boolean showGuides = true;
    // bit 1: rotation enabled, bit 2: separate x/y scaling
    private int drawMode = 1;
    private Paint guidePaint = new Paint();
    /**
     * flattening is true only while flattenDrawing renders, so onDraw can leave buttons and item
     * layers out; flattened stays true afterwards.
     */
    private boolean flattened, flattening;
    private OnTapListener tapListener;
    /**
     * Only left and top serve as the clip rectangle's origin; bottom and right are written with
     * the same values as top and left.
     */
    public RectF imageBounds = new RectF();
    /**
     * Tap targets created once in onDraw from the frame coordinates, each holding a 1-based
     * position reported to the button listener.
     */
    public ArrayList<ImageOverlay> stickers = new ArrayList<ImageOverlay>();
    /**
     * Set after the first build and never cleared, so later frames never rebuild the buttons.
     */
    private boolean stickersLoaded = false;
    private int drawColor = Color.WHITE;
    private int brushSize = 10;
    private Brush activeBrush;
    public List<Brush> brushStrokes = new ArrayList<Brush>();
    private OnButtonClickListener buttonListener;
    /**
     * Resource id from setStickerSource, passed unchanged as the first argument of onButtonClick.
     */
    private int selectedSticker;
    private Bitmap stickerBitmap;
    private Point screenSize;
    public DrawView(Context context) {
        this(context, null);
        this.context = context;
    }


    /**
     * Kept so DrawableBrush can be built with a Context on touch down.
     */
    Context context;

    // 设置各项参数值
    public DrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    // 设置各项参数值
    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        // All constructors end here, so strokePaint, eraserPaint, strokePath and the stroke lists
        // exist whichever constructor the layout inflater uses.
        super(context, attrs, defStyle);
        this.context = context;
        this.strokePaint = new Paint();
        this.strokePaint.setStrokeWidth(this.brushSize);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setColor(this.drawColor);

        this.eraserPaint = new Paint();
        // DST_OUT keeps the destination only where the source is transparent, so anything drawn
        // with this paint removes the pixels beneath its opaque parts.
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));


          strokePath = new Path();
        this.drawnStrokes = new ArrayList<>();
        this.redoStrokes = new ArrayList<>();
    }

    // 保存Item到链表中
    public void addImage(Object item) {
        // Items are accepted as Object; onDraw draws only ImageItem, StickerItem and
        // OverlayBitmapItem, so other types stay in the list without being painted.
        images.add(item);

    }

    // 保存Item到链表中
    public void addOverlay(Object item) {
        overlays.add(item);
    }

    /**
     * Sizes the item just added by addImage, so images must not be empty (index -1 throws). A null
     * rect only reloads an OverlayBitmapItem; any other last item must be an ImageItem for the
     * cast to hold.
     */
    public void applyImageRect(Context context, RectF rect) {
        Resources r = context.getResources();
        int shapeIndex = images.size();

        if (rect == null) {
            if (images.get(shapeIndex - 1) instanceof OverlayBitmapItem) {
                ((OverlayBitmapItem) images.get(shapeIndex - 1)).load(r);
            }
        } else {
            if (images.get(shapeIndex - 1) instanceof OverlayBitmapItem) {
                ((OverlayBitmapItem) images.get(shapeIndex - 1)).place(r, rect, false);
            } else {
                ((ImageItem) images.get(shapeIndex - 1)).place(r, rect);
            }
        }
    }

    /**
     * Same as applyImageRect but for the newest overlay; addStickers calls it right after each
     * addOverlay.
     */
    public void applyOverlayRect(Context context, RectF rect) {
        Resources r = context.getResources();
        int shapeIndex = overlays.size();

        if (rect == null) {
            if (overlays.get(shapeIndex - 1) instanceof OverlayBitmapItem) {
                ((OverlayBitmapItem) overlays.get(shapeIndex - 1)).load(r);
            }
        } else {
            if (overlays.get(shapeIndex - 1) instanceof OverlayBitmapItem) {
                ((OverlayBitmapItem) overlays.get(shapeIndex - 1)).place(r, rect, true);
            } else {
                ((ImageItem) overlays.get(shapeIndex - 1)).place(r, rect);
            }
        }
    }

    /**
     * With topLayer the last item moves only if it is a sticker. Otherwise the walk runs from
     * index 0 and stops at the first selected item or the last one. Example: for [selected
     * ImageItem, StickerItem] it stops at index 0 and moves nothing.
     */
    public void placeImageAt(Context context, boolean topLayer, int[] topLeft) {
        Resources r = context.getResources();
        int shapeIndex = images.size();
        if (topLayer) {
            if (images.get(shapeIndex - 1) instanceof StickerItem) {
                ((StickerItem) images.get(shapeIndex - 1)).placeAt(r, topLeft);
            }
        } else {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) instanceof StickerItem) {
                    if (((StickerItem) images.get(i)).isSelected() || images.size() == i + 1) {
                        ((StickerItem) images.get(i)).placeAt(r, topLeft);
                        return;
                    }
                } else {
                    // Only a sticker takes the position.
                    if (((TransformItem) images.get(i)).isSelected() || images.size() == i + 1) {
                        return;
                    }
                }
            }
        }
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    /**
     * Paint order: OverlayBitmapItems from images, background, overlays, sticker buttons,
     * ImageItem and StickerItem layers, finished strokes, the stroke in progress, then guides, so
     * each group covers the ones before it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rectangle from setBitmap or the previous frame also bounds the first item loop,
        // which runs before this frame's layout.
        if (clipRect != null) {
            canvas.save();
            canvas.clipRect(clipRect);
        }
        int size = images.size();
        for (int i = 0; i < size; i++) {
            // An exception from one OverlayBitmapItem is swallowed so the rest of the frame still
            // draws.
            try {
                if (images.get(i) instanceof OverlayBitmapItem) {
                    ((OverlayBitmapItem) images.get(i)).draw(canvas);

                }

            } catch (Exception e) {

            }
        }

        if (bitmap != null) {
            // Width-to-height ratio; a bitmap whose height is 0 gives an infinite ratio here.
            float ratio = (1.0f * bitmap.getWidth() / bitmap.getHeight()) * 1.0f;


            float scaledWidth = getWidth() * 1.0f;
            float scaledHeight = scaledWidth / ratio;


            scaledWidth = getWidth();


            // Width fit first. Example: a 1000x2000 bitmap (ratio 0.5) in a 1080x1920 view gives
            // height 2160 and top = (1920 - 2160) / 2 = -120, so the image overflows top and
            // bottom equally.
            imageBounds.top = (getHeight() - scaledHeight) / 2;
            imageBounds.bottom = (getHeight() - scaledHeight) / 2;
            imageBounds.left = 0;
            imageBounds.right = 0;

            // Cover fit, as in setBitmap: the image fills the view height only when its width-fit
            // height falls short of it.
            // Example: a 1000x500 bitmap (ratio 2) in a 1080x800 view gives a width of 1600 and
            // left = (1080 - 1600) / 2 = -260. The image spills past both sides and the clip keeps
            // it to its own rectangle.
            if (scaledHeight < getHeight() * 1.0f) {
                scaledHeight = getHeight();
                scaledWidth = getHeight() * 1.0f * ratio;
                imageBounds.left = (getWidth() - scaledWidth) / 2;
                imageBounds.right = (getWidth() - scaledWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }

            // The int casts truncate the float bounds, so the rectangle can sit up to a pixel
            // short of the exact fit.
            clipRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (imageBounds.left + scaledWidth), (int) (imageBounds.top + scaledHeight));
            canvas.clipRect(clipRect);
            // A null source rectangle stretches the whole bitmap into clipRect.
            canvas.drawBitmap(bitmap, null, clipRect, null);

            // Buttons are built only once a background exists, because their positions are scaled
            // from clipRect.
            if (!stickersLocked && !stickersLoaded) {

                // Each row is read as left, top, width, height in frame units.
                float[][] coords = EditScreen.getFrameCoordinates();
                for (int i = 0; i < coords.length; i++) {

                    float coordLeft = coords[i][0];
                    float coordTop = coords[i][1];
                    float coordWidth = coords[i][2];
                    float coordHeight = coords[i][3];

                    // Example: clip width 1080 and frame width 720 give ratioX 1.5; with coordLeft
                    // 100 and Dimens.scale 2 the button's x is clipRect.left + 100 / 2 * 1.5 =
                    // clipRect.left + 75.
                    float ratioX = clipRect.width() / coordWidth;
                    float ratioY = (float) clipRect.width() / (float) bitmap.getWidth();


                    ImageOverlay io = new ImageOverlay(stickerBitmap,
                            clipRect.left + (coordLeft / Dimens.scale * ratioX),
                            clipRect.top + (coordTop / Dimens.scale * ratioX), ratioY);

                    // 1-based position, so the first button reports 1 to onButtonClick while
                    // hideSticker and showSticker use 0-based indexes.
                    io.position = i + 1;
                    io.total = coords.length;
                    stickers.add(io);
                }
                stickersLoaded = true;
                // Moves each button whose index has an overlay onto that overlay's center,
                // replacing the position computed above.
                alignStickers();
            }
        }

        // After flattening, the overlays are already part of the background bitmap, so drawing
        // them again would apply them twice.
        if (!flattened) {
            size = overlays.size();
            for (int i = 0; i < size; i++) {
                if (overlays.get(i) instanceof ImageItem) {
                    ((ImageItem) overlays.get(i)).draw(canvas);
                } else if (overlays.get(i) instanceof OverlayBitmapItem) {
                    ((OverlayBitmapItem) overlays.get(i)).draw(canvas);
                }
            }
        }

        // Kept out during flattening so the buttons are not baked into the new background.
        if (!stickersLocked && !flattening) {
            for (int i = 0; i < stickers.size(); i++) {
                if (!stickers.get(i).hidden) {
                    stickers.get(i).draw(canvas);
                }
            }
        }

        // Together with the checks above, the flattened bitmap holds the background,
        // OverlayBitmapItems and brush strokes but no ImageItem or StickerItem layers.
        if (!flattening) {


            size = images.size();
            for (int i = 0; i < size; i++) {
                if (images.get(i) instanceof ImageItem) {
                    ((ImageItem) images.get(i)).draw(canvas);
                } else if (images.get(i) instanceof StickerItem) {
                    ((StickerItem) images.get(i)).draw(canvas);
                }
            }
        }

        // Finished strokes come first so the stroke being drawn stays on top.
        for (Brush b : brushStrokes)
            b.draw(canvas);
        if (activeBrush != null)
            activeBrush.draw(canvas);
        if (showGuides) {
            drawGuides(canvas);
        }
        // Pairs with the save made at the top of this method when clipRect was already set.
        if (clipRect != null) {
            canvas.restore();
        }
    }


    public Rect clipRect = null;

    /**
     * Marks at most two pointers with circles of radius pressure * 40 (pressure 0.5 gives 20) and
     * joins two pointers with a line.
     */
    private void drawGuides(Canvas canvas) {
        if (touchState.isDown()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float x[] = touchState.getXs();
            float y[] = touchState.getYs();
            float r[] = touchState.getPressures();
            int s = touchState.getPointerCount();
            s = Math.min(s, 2);
            for (int i = 0; i < s; i++) {
                canvas.drawCircle(x[i], y[i], r[i] * 20f * 2, guidePaint);
            }
            if (s == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
            }
        }
    }

    /**
     * Public flag; while true, buttons are neither created nor drawn.
     */
    public boolean stickersLocked = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // getAction is compared without masking, so secondary-finger events carry other values and
        // match none of the cases below.
        if (freeHandMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    // 创建一个新的笔触图形实例和设置相关的属性
                    if (brushStyle == BrushStyles.COMMON) {
                        activeBrush = new CommonBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.FUR) {
                        activeBrush = new FurBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.TRIANGLE) {
                        activeBrush = new TriangleBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.BEADS) {
                        activeBrush = new BeadsBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.BRIGHT) {
                        // BrightBrush and CrayonBrush are the ones given the view size.
                        activeBrush = new BrightBrush(getWidth(), getHeight());
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.CRAYON) {
                        activeBrush = new CrayonBrush(getWidth(), getHeight());
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.NEON) {
                        activeBrush = new NeonBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        // Only the neon brush receives the stored opacity.
                        activeBrush.setOpacity(brushOpacity);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.GEM) {
                        activeBrush = new GemBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);

                    } else if (brushStyle == BrushStyles.BLOSSOM) {
                        activeBrush = new BlossomBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.SPRITE) {
                        activeBrush = new SpriteBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.SEA) {
                        activeBrush = new SeaBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.REVERSE) {
                        activeBrush = new ReverseBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.RANDOM_FLOWERS) {
                        activeBrush = new RandomFlowersBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.HEARTS) {
                        activeBrush = new HeartsBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        // The stamp-style brushes (hearts, leaves, stars, shapes, drawable) also
                        // take the stored shape.
                        activeBrush.setShape(brushShape);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.LEAVES) {
                        activeBrush = new LeavesBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.setShape(brushShape);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.STARS) {
                        activeBrush = new StarsBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.setShape(brushShape);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.SHAPES) {
                        activeBrush = new ShapeBrush();
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.setShape(brushShape);
                        activeBrush.handleTouch(event);
                    } else if (brushStyle == BrushStyles.DRAWABLE) {
                        activeBrush = new DrawableBrush(context);
                        activeBrush.setColor(brushColor);
                        activeBrush.setSize(brushSize);
                        activeBrush.setShape(brushShape);
                        activeBrush.setStrokeCap(Paint.Cap.ROUND);
                        activeBrush.handleTouch(event);
                    }
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    if (activeBrush != null)
                        activeBrush.handleTouch(event);
                }
                break;

                case MotionEvent.ACTION_UP: {
                    if (activeBrush != null) {
                        // The brush goes into the list before its last event is passed on, so the
                        // UP point still reaches the same object now held in brushStrokes.
                        brushStrokes.add(activeBrush);

                        activeBrush.handleTouch(event);
                        activeBrush = null;
                    }
                    break;
                }
            }

            // Consuming every event keeps the whole gesture coming to this view.
            invalidate();
            return true;
        } else {

            // A DOWN inside a visible button reports selectedSticker and the button's position and
            // is consumed, so GestureTracker never sees that gesture start; hidden buttons let the
            // touch through. buttonListener must be set before this path runs.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                for (int i = 0; i < stickers.size(); i++) {
                    ImageOverlay io = stickers.get(i);
                    if (io != null && io.contains(x, y)) {

                        if (!io.hidden) {
                            buttonListener.onButtonClick(selectedSticker, io.position);
                            return true;
                        }

                    }
                }
            }

            return touchHandler.onTouchEvent(event);

        }
    }

    /**
     * stickerIndex receives the id from setStickerSource and overlayIndex the button's 1-based
     * position.
     */
    public interface OnButtonClickListener {
        void onButtonClick(int stickerIndex, int overlayIndex);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonListener = listener;
    }

    /**
     * Searches images from the top of the stack in three passes: ImageItem first, then
     * StickerItem, then OverlayBitmapItem. An ImageItem under a sticker still wins at a shared
     * point. Overlays are tried last and only before flattening.
     */
    @Override
    public Object getDraggableObjectAtPoint(GestureTracker.TouchEvent event) {
        float x = event.getX();
        float y = event.getY();
        int size = images.size();
        for (int i = size - 1; i >= 0; --i) {
            Object o = images.get(i);
            if (o instanceof ImageItem) {
                if (((ImageItem) o).contains(x, y)) {
                    return o;
                }
            }
        }

        for (int i = size - 1; i >= 0; --i) {
            Object o = images.get(i);
            if (o instanceof StickerItem) {
                if (((StickerItem) o).contains(x, y)) {
                    return o;
                }
            }
        }
        for (int i = size - 1; i >= 0; --i) {
            Object o = images.get(i);
            if (o instanceof OverlayBitmapItem) {
                if (((OverlayBitmapItem) o).contains(x, y)) {
                    return o;
                }
            }
        }

        if (!flattened) {
            size = overlays.size();
            for (int i = size - 1; i >= 0; --i) {
                Object o = overlays.get(i);
                if (o instanceof OverlayBitmapItem) {
                    if (((OverlayBitmapItem) o).contains(x, y)) {
                        return o;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void selectObject(Object tag, GestureTracker.TouchEvent event) {
        // Stored so drawGuides can show the touch points.
        touchState.set(event);
        // Moving the tag to the end makes it draw last and be hit first among its type; overlays
        // keep their order.
        if (tag != null && !overlays.contains(tag)) {
            images.remove(tag);
            images.add(tag);
        }
        invalidate();

    }

    /**
     * Bit 2 of drawMode chooses separate x/y scaling over a uniform one, and bit 1 enables
     * rotation. With the default 1, scaleX 1.2 and scaleY 0.8 give a uniform scale of (1.2 + 0.8)
     * / 2 = 1.0 with rotation on. Any tag that is not an ImageItem or StickerItem is cast to
     * OverlayBitmapItem.
     */
    @Override
    public void getPositionAndScale(Object tag, OverlayBitmapItem.OverlayCallback callback) {
        if (tag instanceof ImageItem) {
            ImageItem p = ((ImageItem) tag);
            callback.set(p.getCenterX(), p.getCenterY(), (drawMode & 2) == 0,
                    (p.getScaleX() + p.getScaleY()) / 2, (drawMode & 2) != 0,
                    p.getScaleX(), p.getScaleY(), (drawMode & 1) != 0,
                    p.getAngle());
        } else if (tag instanceof StickerItem) {
            StickerItem p = ((StickerItem) tag);
            callback.set(p.getCenterX(), p.getCenterY(), (drawMode & 2) == 0,
                    (p.getScaleX() + p.getScaleY()) / 2, (drawMode & 2) != 0,
                    p.getScaleX(), p.getScaleY(), (drawMode & 1) != 0,
                    p.getAngle());
        } else {
            OverlayBitmapItem p = ((OverlayBitmapItem) tag);
            callback.set(p.getCenterX(), p.getCenterY(), (drawMode & 2) == 0,
                    (p.getScaleX() + p.getScaleY()) / 2, (drawMode & 2) != 0,
                    p.getScaleX(), p.getScaleY(), (drawMode & 1) != 0,
                    p.getAngle());
        }
    }

    @Override
    public boolean setPositionAndScale(Object tag, OverlayBitmapItem.OverlayCallback callback,
                     GestureTracker.TouchEvent event) {
        touchState.set(event);
        boolean updated = false;
        if (tag instanceof OverlayBitmapItem) {
            updated = ((OverlayBitmapItem) tag).setPosition(callback);
            // Moving an overlay pulls its sticker button along so the button stays centered on it.
            alignStickers();
        } else if (tag instanceof StickerItem)
            updated = ((StickerItem) tag).setPosition(callback);
        else
            updated = ((ImageItem) tag).setPosition(callback);

        // Redraws only when the item reports a change.
        if (updated) {
            invalidate();
        }

        return updated;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Runs the same cover-fit layout as onDraw so clipRect is ready before the first draw, which
     * addStickers needs. Before layout the view size is 0, so the rectangle comes out empty until
     * onDraw recomputes it. A null bitmap leaves clipRect as it was. Always returns 0.
     */
    public int setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
        if (bitmap != null) {

            float ratio = (1.0f * bitmap.getWidth() / bitmap.getHeight()) * 1.0f;
            float scaledWidth = getWidth() * 1.0f;
            float scaledHeight = scaledWidth / ratio;

            scaledWidth = getWidth();

            imageBounds.top = (getHeight() - scaledHeight) / 2;
            imageBounds.bottom = (getHeight() - scaledHeight) / 2;
            if (scaledHeight < getHeight() * 1.0f) {
                scaledHeight = getHeight();
                scaledWidth = getHeight() * 1.0f * ratio;
                imageBounds.left = (getWidth() - scaledWidth) / 2;
                imageBounds.right = (getWidth() - scaledWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }
            clipRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (imageBounds.left + scaledWidth), (int) (imageBounds.top + scaledHeight));
        }
        return 0;
    }

    /**
     * stickerBitmap is used when onDraw builds the buttons, and the id is passed back through
     * onButtonClick.
     */
    public void setStickerSource(int stickerResId, Bitmap res, Point screenSize) {
        selectedSticker = stickerResId;
        stickerBitmap = res;
        this.screenSize = screenSize;
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    @Override
    public void onObjectTapped(Object tag, GestureTracker.TouchEvent event) {
        // Taps on overlays are ignored; any other tap needs tapListener to be set.
        if (!overlays.contains(tag)) {
            tapListener.onObjectTapped(tag, event);
        }
    }

    public interface OnTapListener {
        void onObjectTapped(Object tag, GestureTracker.TouchEvent event);
    }

    public void removeImage(Object item) {
        images.remove(item);
        invalidate();
    }

    /**
     * 0-based index into stickers; an index outside the list throws.
     */
    public void hideSticker(int stickerIndex) {
        stickers.get(stickerIndex).hidden = true;
    }

    public void showSticker(int stickerIndex) {
        stickers.get(stickerIndex).hidden = false;
    }

    private boolean freeHandMode;
    private int brushStyle;
    private int brushColor;
    private int brushShape;
    private float brushOpacity;

    /**
     * Chooses which branch of onTouchEvent handles touches.
     */
    public void setFreHandDrawMode(boolean handDraw) {
        freeHandMode = handDraw;

    }

    /**
     * New brushes pick up brushSize on the next DOWN; strokes already drawn keep their own size.
     */
    public void setBrushSize(int seekBarSize) {
        brushSize = seekBarSize;
        strokePaint.setStrokeWidth(brushSize);
        invalidate();

    }

    public void setDrawColor(int color) {
        drawColor = color;
        strokePaint.setColor(drawColor);
        invalidate();
    }

    private Paint eraserPaint;

    /**
     * After this the background is null, so onDraw skips the image layout and sticker building
     * until setBitmap is called again.
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        System.gc();
    }

    /**
     * When overlays already exist, only their bitmap is swapped. Otherwise one eraser overlay is
     * made per frame point, and clipRect must already be set.
     */
    public void addStickers(Bitmap stickerBitmap, FrameItem item) {
        if (overlays != null && overlays.size() > 0) {
            setOverlayBitmap(stickerBitmap);
        } else {
            for (int i = 0; i < item.getPoints().size(); i++) {
                OverlayBitmapItem eraser = new OverlayBitmapItem(stickerBitmap, getResources());
                eraser.setSelected(false);
                eraser.setPaint(eraserPaint);
                addOverlay(eraser);
                // Example: clip width 1080 and frame width 720 give scale 1.5; a point centered at
                // (200, 300) with a 100x100 bitmap gives (150, 250, 250, 350), which scales to
                // (225, 375, 375, 525) and is then shifted by the clip origin.
                float scale = ((clipRect.width() / (float) item.getWidth()));
                int clipRectLeft = clipRect.left;
                int clipRectTop = clipRect.top;
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                // Integer halving of the bitmap size drops a pixel from odd widths or heights.
                RectF mRectF = new RectF(item.getPoints().get(i).getCenterX() - stickerBitmap.getWidth() / 2, item.getPoints().get(i).getCenterY() - stickerBitmap.getHeight() / 2,
                        item.getPoints().get(i).getCenterX() + stickerBitmap.getWidth() / 2, item.getPoints().get(i).getCenterY() + stickerBitmap.getHeight() / 2);
                matrix.mapRect(mRectF);
                mRectF.offset(clipRectLeft, clipRectTop);


                applyOverlayRect(getContext(), mRectF);
            }
            invalidate();

            alignStickers();


        }
    }


    /**
     * Every entry is cast to OverlayBitmapItem, which is what addStickers puts in the list.
     */
    public void setOverlayBitmap(Bitmap bitmap) {
        if (overlays != null && overlays.size() > 0) {
            for (int i = 0; i < overlays.size(); i++) {
                (((OverlayBitmapItem) overlays.get(i))).setBitmap(bitmap);
            }
        }
        invalidate();
    }

    /**
     * Cached so a request outside the list returns the last computed bounds, or null if none was
     * computed yet.
     */
    private RectF lastRect;

    public RectF getOverlayBounds(int shapeIndex) {
        if (overlays != null && overlays.size() > shapeIndex) {
            OverlayBitmapItem item = (OverlayBitmapItem) overlays.get(shapeIndex);
            float angle = item.getAngle();
            RectF bounds = new RectF(item.getMinX(), item.getMinY(), item.getMaxX(), item.getMaxY());

            Matrix m = new Matrix();
            // setRotate takes degrees, so the stored angle is multiplied by 360. mapRect then
            // gives the axis-aligned box of the rotated rectangle; a 100x50 box turned 90 degrees
            // becomes 50x100 about the same center.
            m.setRotate(angle * 360, bounds.centerX(), bounds.centerY());
            m.mapRect(bounds);

            lastRect = bounds;
            return lastRect;
        }

        return lastRect;
    }

    /**
     * Renders the view through onDraw into a view-sized bitmap and makes it the background, so the
     * next layout covers the whole view. Anything outside clipRect stays transparent because the
     * clip also applies on this canvas. After the first call, later calls do nothing.
     */
    public void flattenDrawing() {
        if (!flattened) {
            flattening = true;
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            draw(c);
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
            this.bitmap = bitmap;
            flattened = true;
            flattening = false;
        }
    }

    // moves each sticker button onto the center of its overlay
    private void alignStickers() {
        if (!flattened) {
            int length = overlays.size();
            for (int i = 0; i < length; i++) {
                // Pairs buttons and overlays by index; overlays without a button are skipped, and
                // extra buttons stay where onDraw put them.
                if (stickers.size() > i) {
                    stickers.get(i).bounds.offset(((OverlayBitmapItem) overlays.get(i)).getCenterX() - stickers.get(i).bounds.centerX(),
                            (((OverlayBitmapItem) overlays.get(i)).getCenterY()) - stickers.get(i).bounds.centerY());

                }
            }
        }
    }

    /**
     * Copies the brush's settings so the next freehand DOWN builds a fresh brush of the same
     * style. The given object is drawn as the stroke in progress until then. A non-Brush argument
     * fails the cast.
     */
    public void setDrawingObject(Object object) {
        activeBrush = (Brush) object;
        brushColor = activeBrush.getColor();
        brushSize = activeBrush.getSize();
        brushOpacity = activeBrush.getOpacity();
        brushShape = activeBrush.getShape();
        brushStyle = activeBrush.getStyle();
    }


    /**
     * Created empty by the constructor together with redoStrokes, so callers never see null.
     */
    public ArrayList<PathStroke> drawnStrokes;

    private ArrayList<PathStroke> redoStrokes;
 }
