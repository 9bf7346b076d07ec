/*
 * Runs a looping help demo. HelpCutView traces an outline on a sample image; when it reports a
 * selection, this screen shows a result image, swaps it after one second, and restarts the trace
 * one second later. The two handlers hold those delayed steps, so restart and onPause cancel them
 * before anything new is posted. onResume always restarts, which also reinitialises the view after
 * onPause has released its bitmap.
 */
package com.km.photos.famous.helpview;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.photos.famous.R;

import java.util.List;

public class HelpActivity extends Activity implements HelpCutView.OnSelectionListener
{

  private LinearLayout finalLayout;

  private LinearLayout animationLayout;

  private ImageView finalImage;

  private HelpCutView cutView;

  private Handler animationHandler;

  private Handler selectionHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help_screen);
    if (com.ads.core.AdManager.isAdLoaded(getApplication()))
    {
      com.ads.core.AdManager.showAd(this);
    }
    this.bindViews();

  }

  private void bindViews()
  {
    finalLayout = (LinearLayout) this.findViewById(R.id.linearFinalImage);
    animationLayout = (LinearLayout) this.findViewById(R.id.layoutAnimation);

    finalImage = (ImageView) this.findViewById(R.id.imageViewFinal);
    cutView = (HelpCutView) this.findViewById(R.id.sticker);
    // The view calls onSelectionMade once its traced outline closes with enough area.
    cutView.setOnActionListener(this);

  }

  public void restart()
  {

    if (cutView != null)
      cutView.clearSelection();

    if (this.animationHandler != null)
    {
      animationHandler.removeCallbacks(restartRunnable);
      // Each handler is nulled after its callback is removed, so every cycle posts through fresh
      // handlers.
      this.animationHandler = null;
    }
    if (this.selectionHandler != null)
    {
      selectionHandler.removeCallbacks(animationRunnable);
      this.selectionHandler = null;
    }
    animationLayout.setVisibility(View.VISIBLE);
    finalLayout.setVisibility(View.GONE);
    // start only reloads the view when its bitmap or path is gone, as after onPause; otherwise the
    // stepper that is already running just continues.
    cutView.start();
  }

  @Override
  public void onSelectionMade(RectF bounds, Path path, List<Point> points)
  {

    animationLayout.setVisibility(View.GONE);
    finalLayout.setVisibility(View.VISIBLE);
    finalImage.setImageResource(R.drawable.help_wildanimal_transprant);
    selectionHandler = new Handler();
    // Timeline: selection at t, second image at t + 1 s, restart at t + 2 s.
    selectionHandler.postDelayed(animationRunnable, 1000);
  }

  private Runnable animationRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      finalImage.setImageResource(R.drawable.help_wildanimal_wildanimal);
      animationHandler = new Handler();
      animationHandler.postDelayed(restartRunnable, 1000);

    }
  };

  private Runnable restartRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      restart();
    }
  };

  @Override
  protected void onResume()
  {
    this.restart();
    super.onResume();
  }

  @Override
  protected void onPause()
  {
    // Recycles the demo bitmap and stops the stepping runnable and the pending image phases;
    // onResume restarts the demo.
    cutView.release();
    if (animationHandler != null)
      animationHandler.removeCallbacks(restartRunnable);
    if (selectionHandler != null)
      selectionHandler.removeCallbacks(animationRunnable);
    super.onPause();
  }

  @Override
  public void onBackPressed()
  {
    if (com.ads.core.AdManager.isAdLoaded(getApplication()))
    {
      com.ads.core.AdManager.showAd(this);
    }
    super.onBackPressed();
  }
}
