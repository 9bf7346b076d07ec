/*
 * Plays an automatic outline-tracing demo over a bundled image and ignores touches. start loads
 * the image and the stroke paint. The first onDraw that has a clipping rectangle derives the scale
 * and posts a runnable that feeds the next point of AppConstants.OUTLINE_POINTS into the path
 * every 100 ms. After the last point, finishSelection closes the path and hands it to the
 * OnSelectionListener. stepIndex drives this cycle and is set back to -1 to replay it; release
 * stops the cycle and frees the bitmap.
 */
package com.km.photos.famous.helpview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.photos.famous.R;
import com.km.photos.famous.cutpaste.util.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class HelpCutView extends View
{
  private Bitmap bitmap;

  public Rect clippingRect;

  private Paint highlightPaint = new Paint();

  public RectF bitmapBounds = new RectF();

  private float lastX;

  private float lastY;

  private List<Point> points = new ArrayList<Point>();

  private Paint edgePaint = new Paint();

  private Path edgePath;

  PointF anchorPoint = new PointF();

  PointF startPoint = new PointF();

  private RectF pathBounds = new RectF();

  private Handler handler = new Handler();

  /**
   * Thirty density-independent pixels truncated to whole screen pixels, for example 90 px at a
   * density of 3.
   */
  public float strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

  public final int highlightColor = Color.argb(153, 255, 255, 0);

  private int drawColor = 0;

  private OnSelectionListener listener;

  private boolean needsScaleInit = true;

  private float scale = 0;

  public HelpCutView(Context context, AttributeSet attrs, int defStyles)
  {
    super(context, attrs, defStyles);
  }

  public HelpCutView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public HelpCutView(Context context)
  {
    this(context, null);
    this.setBackgroundColor(Color.BLACK);
  }

  public void start()
  {
    if (bitmap == null || edgePath == null)
    {
      needsScaleInit = true;
      // Writes this view's brush width into a static field that is shared through AppConstants.
      AppConstants.DEFAULT_BRUSH_SIZE = (int) strokeWidth;
      this.drawColor = highlightColor;
      bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.help_wildanimal_orignal);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }
      this.edgePath = new Path();
      this.edgePaint.setStrokeWidth(strokeWidth);
      this.edgePaint.setStyle(Paint.Style.STROKE);
      this.edgePaint.setAntiAlias(true);
      this.edgePaint.setDither(true);
      this.edgePaint.setStrokeJoin(Paint.Join.ROUND);
      this.edgePaint.setStrokeCap(Paint.Cap.ROUND);
      this.edgePaint.setColor(this.drawColor);
      invalidate();
    }

  }

  public void setOnActionListener(OnSelectionListener listener)
  {
    this.listener = listener;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    if (bitmap != null)
    {
      float bitmapAspectRatio = (1.0f * bitmap.getWidth() / bitmap.getHeight()) * 1.0F;
      // The image is fitted to the view width first. For example, a 480x640 image in a 1080x1920
      // view gets height 1440 and top (1920 - 1440) / 2 = 240.
      float height = this.getWidth() * 1.0F / bitmapAspectRatio;
      float width = this.getWidth();

      this.bitmapBounds.top = (this.getHeight() - height) / 2;
      this.bitmapBounds.bottom = (this.getHeight() - height) / 2;

      // If the width fit is too tall, the image is fitted to the view height instead and centred
      // horizontally, with top at 0.
      if (height > this.getHeight() * 1.0F)
      {
        height = this.getHeight();
        width = (this.getHeight() * 1.0F * bitmapAspectRatio);
        this.bitmapBounds.left = (this.getWidth() - width) / 2;
        this.bitmapBounds.right = (this.getWidth() - width) / 2;
        this.bitmapBounds.top = 0;
        this.bitmapBounds.bottom = 0;
      }

      this.clippingRect = new Rect((int) this.bitmapBounds.left, (int) this.bitmapBounds.top, (int) (width + this.bitmapBounds.left),
          (int) (this.bitmapBounds.top + height));

      canvas.drawBitmap(bitmap, null, this.clippingRect, null);

      highlightPaint.setColor(Color.BLUE);

    }
    // The clip is applied after the bitmap is drawn, so it only confines the outline stroke to the
    // image area.
    if (this.clippingRect != null && this.clippingRect.width() > 10)
    {

      canvas.clipRect(this.clippingRect);

    }

    if (edgePath != null && edgePaint != null)
    {

      canvas.drawPath(edgePath, edgePaint);

    }
    if (this.needsScaleInit)
    {
      // The demo outline points are defined for a 480 px wide image
      if (this.clippingRect != null)
      {
        // With the 1080 px wide rectangle above, scale is 2.25, so outline point (100, 200) maps
        // to screen point (225, 690).
        this.scale = this.clippingRect.width() / 480.0f;
        // needsScaleInit is cleared right after posting, so later redraws do not start a second
        // stepper.
        handler.post(stepRunnable);
        this.needsScaleInit = false;
      }

    }
  }

  public void finishSelection()
  {
    if (edgePath != null && !edgePath.isEmpty())
    {
      // Draws a final segment back to the first screen point before closing the path.
      edgePath.lineTo(this.startPoint.x, this.startPoint.y);
      edgePath.close();
      edgePath.computeBounds(pathBounds, false);
      // The listener gets a copy of the closed outline, since the path is reset for the next pass.
      Path outline = new Path(edgePath);
      edgePath.reset();
      this.stepIndex = -1;
      // An outline no more than 10 px wide or tall counts as no selection and only shows a toast.
      if (pathBounds.width() > 10 && pathBounds.height() > 10)
      {
        listener.onSelectionMade(pathBounds, outline, points);
      }
      else
      {
        Toast.makeText(this.getContext(), this.getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
      }
    }
    else
    {
      Toast.makeText(this.getContext(), this.getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
    }
  }

  private void startStroke(float x, float y)
  {
    // A non-empty path means a stroke is in progress, so a new start point is treated as one more
    // segment.
    if (!edgePath.isEmpty())
    {
      continueStroke(x, y);
    }
    else
    {
      // points keeps the unscaled outline coordinates, while the path holds screen coordinates.
      points.clear();
      points.add(new Point((int) x, (int) y));
      edgePath.reset();
      edgePath.moveTo((x * scale + clippingRect.left), (y * scale + clippingRect.top));
      lastX = (x * scale + clippingRect.left);
      lastY = (y * scale + clippingRect.top);
      this.startPoint.x = lastX;
      this.startPoint.y = lastY;
    }
  }

  public void setDrawColor(int drawColor)
  {
    this.drawColor = drawColor;
  }

  public int getDrawColor()
  {
    return this.drawColor;
  }

  private void continueStroke(float x, float y)
  {
    float dx = Math.abs(x * scale + clippingRect.left - lastX);
    float dy = Math.abs(y * scale + clippingRect.top - lastY);
    // A point closer than 4 screen px on both axes to the last accepted point is left out of both
    // the path and points.
    if (dx >= 4 || dy >= 4)
    {
      edgePath.lineTo((x * scale + clippingRect.left), (y * scale + clippingRect.top));
      lastX = (x * scale + clippingRect.left);
      lastY = (y * scale + clippingRect.top);
      points.add(new Point((int) x, (int) y));
    }
  }

  public Bitmap getBitmap()
  {
    return bitmap;
  }

  public void setBitmap(Bitmap bitmap)
  {
    this.bitmap = bitmap;
    this.invalidate();
  }

  public Rect getClippingRect()
  {
    return clippingRect;
  }

  public Path getEdgePath()
  {
    return this.edgePath;
  }

  private Runnable stepRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      stepIndex++;
      drawNextOutlinePoint();
      // Re-posts itself indefinitely; release is the only place that removes it.
      handler.postDelayed(this, 100);
    }
  };

  private int stepIndex = -1;

  // Draws the next point of the demo outline, closing the selection after the last one
  public void drawNextOutlinePoint()
  {
    // Index 0 starts the stroke, an index equal to the array length closes it, and closing a
    // non-empty path sets the index back to -1 so the next tick starts over. With N points, one
    // pass takes N + 1 ticks, about (N + 1) × 100 ms.
    if (this.stepIndex == 0)
    {
      this.startStroke(AppConstants.OUTLINE_POINTS[this.stepIndex][0], AppConstants.OUTLINE_POINTS[this.stepIndex][1]);
    }
    else if (this.stepIndex == AppConstants.OUTLINE_POINTS.length)
    {
      this.finishSelection();
    }
    else
    {
      this.continueStroke(AppConstants.OUTLINE_POINTS[this.stepIndex][0], AppConstants.OUTLINE_POINTS[this.stepIndex][1]);
    }
    this.invalidate();

  }

  public void release()
  {
    if (this.bitmap != null && !this.bitmap.isRecycled())
    {
      this.bitmap.recycle();
      this.bitmap = null;
    }
    // Afterwards, start reloads the bitmap, and because it sets needsScaleInit, the next onDraw
    // posts the stepper again.
    handler.removeCallbacks(stepRunnable);
  }

  public void clearSelection()
  {
    if (edgePath != null)
      edgePath.reset();
    // The bitmap and path objects stay in place, so a following start does nothing and the running
    // stepper replays from the first point.
    this.stepIndex = -1;
  }

  @Override
  public boolean onTouchEvent(MotionEvent e)
  {
    // Returning false ignores every touch; the outline comes only from the demo points.
    return false;
  }

  public interface OnSelectionListener
  {

    /**
     * bounds and points are the view's own reused objects, which the next pass overwrites and
     * clears, while edgePath is a separate copy.
     */
    public void onSelectionMade(RectF bounds, Path edgePath, List<Point> points);
  }

}
