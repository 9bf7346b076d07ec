/*
 * Pages through the frame templates in a ViewPager that wraps around at both ends and shows the
 * neighbouring frames in the previous and next image views. A tap without a scroll opens
 * ShapeCollageActivity for the current frame. The static FrameTemplates.imagePaths is filled from
 * drawableUris when empty and cleared in onDestroy. buildFrames turns it into FrameItems sized
 * from canvasSizes.
 */
package com.km.photos.famous.shapecollagescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.photos.famous.R;
import com.km.photos.famous.flickr.FlickrActivity;
import com.km.photos.famous.frame.FrameItem;
import com.km.photos.famous.frame.FrameTemplates;
import com.km.photos.famous.lwp.WallpaperMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameSelectionForShapeCollageScreen extends Activity {
	
	private ViewPager viewPager;
    private List<FrameItem> frames;
    /**
     * Saved in onPause and used by onResume and openShapeCollage.
     */
    int currentIndex;
    ShapeCollagePagerAdapter adapter;
    private TextView titleView;
    private ImageView nextImageView, prevImageView;
    private ImageLoader imageLoader;
    private boolean shapeCollage;
    /**
     * onActivityResult acts only on this request code.
     */
    private final int resultRequestCode = 100;
    
    /**
     * Last page reported by onPageSelected; the wrap logic uses it.
     */
    private int selectedPage;
    private int scrollState;
    
    boolean paused;
    /**
     * Cleared on ACTION_DOWN and set by onPageScrolled; still false at ACTION_UP means a tap.
     */
    private boolean userScrolling;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_selection);
        
        titleView  = (TextView)findViewById(R.id.frame_title);
        titleView.setText(getResources().getString(R.string.frame_selection_shape_collage_screen_title));
        imageLoader = ImageLoader.getInstance();
        viewPager= (ViewPager)findViewById(R.id.pager);
        nextImageView = (ImageView)findViewById(R.id.imgView_nextImage);
        prevImageView = (ImageView)findViewById(R.id.imgView_prevImage);
        
		shapeCollage = getIntent().getBooleanExtra("isShapeCollage", false);   
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			   @Override
			   public void onPageSelected(int position) {
				   
				   selectedPage = position;
				   
			   }
			   @Override
			   public void onPageScrollStateChanged(int state) {
				   // Runs before scrollState is updated, so isSettling sees the previous state.
				   // Example: on page 0 the user drags right, the pager goes from dragging
				   // straight to idle, and the pager jumps to the last page.
				   wrapOnIdle(state);
				   
				   scrollState = state;
			   }

			   private void wrapOnIdle(int state) {
			        if (state == ViewPager.SCROLL_STATE_IDLE) {
			            wrapAroundIfIdle();
			        }
			    }

			    private void wrapAroundIfIdle() {
			        if (!isSettling()) {
			            wrapToOtherEnd();
			        }
			    }

			    private boolean isSettling() {
			        return scrollState == ViewPager.SCROLL_STATE_SETTLING;
			    }
			    
				private void wrapToOtherEnd(){
					// Index of the last page; 10 pages give 9.
					int fragmentCount = viewPager.getAdapter().getCount() - 1;
					if (selectedPage == 0) {
						viewPager.setCurrentItem(fragmentCount, false);
					} else if (selectedPage == fragmentCount) {
						viewPager.setCurrentItem(0, false);
					}
				}
			   
			   @Override
			   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				   userScrolling = true;
				   // Also fires during programmatic page changes, so the previews follow every
				   // move.
				   updatePreviews();
			   }
		});
		
		viewPager.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                	userScrolling = false;
	                    break;
	                case MotionEvent.ACTION_UP:
	                	if (!userScrolling) {
	                		// performClick runs the click listener below, which opens the collage.
	                		v.performClick();
	                    	userScrolling = false;
	                    }
	                    break;
	            }
	            return false; // Returning false lets the ViewPager handle the touch as well
	        }
	    });
		
		viewPager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openShapeCollage();
			}
		});
		
			// Fills the static path list from the built-in URIs only when it is empty.
			if(FrameTemplates.imagePaths.size() <= 0 ){
			Collections.addAll(FrameTemplates.imagePaths, FrameTemplates.drawableUris);
		}
			Log.v("test" , "mFrame_BG.size"+FrameTemplates.imagePaths.size());
        frames = buildFrames(this);
        setupPager();
         
        if(com.ads.core.AdManager.isAdLoaded(getApplication())) {
    		com.ads.core.AdManager.showAd(this);
    	} 
        	
    }
    
    /**
     * Needs canvasSizes to have at least as many rows as imagePaths, each holding width then
     * height.
     */
    public static List<FrameItem> buildFrames(Context context) {
        List<FrameItem> frames = new ArrayList<FrameItem>();
        FrameItem frame = new FrameItem();
        
        if(FrameTemplates.imagePaths.size() <= 0 ){
        	Collections.addAll(FrameTemplates.imagePaths, FrameTemplates.drawableUris);
		}
		
        Log.v("test" , "mFrame_BG.size"+FrameTemplates.imagePaths.size());
		for(int i= 0 ; i < FrameTemplates.imagePaths.size() ; i++){
			frame = new FrameItem();
			frame.setPath(FrameTemplates.imagePaths.get(i));
			frame.setWidth(FrameTemplates.canvasSizes[i][0]);
			frame.setHeight(FrameTemplates.canvasSizes[i][1]);
			frames.add(frame);
		}
		
        return frames;
    }
    
    /**
     * Indexes drawableUris, not imagePaths, and needs at least two entries. Example with 5: item 0
     * shows previous 4 and next 1, and item 4 shows previous 3 and next 0.
     */
    public void updatePreviews() {
		if(viewPager.getCurrentItem() == 0) {
			String uriPrev = FrameTemplates.drawableUris[FrameTemplates.drawableUris.length-1];
			imageLoader.displayImage(uriPrev, prevImageView);
    	} else {
	    	String uriPrev = FrameTemplates.drawableUris[viewPager.getCurrentItem()-1];
	    	imageLoader.displayImage(uriPrev, prevImageView);
	    }
		if(viewPager.getCurrentItem() >= FrameTemplates.drawableUris.length-1) {
				
    			nextImageView.setImageResource(0);
    			String uriPrev = FrameTemplates.drawableUris[FrameTemplates.drawableUris.length-2];
    			String uriNext = FrameTemplates.drawableUris[0];
    			
    			imageLoader.displayImage(uriPrev, prevImageView);
    			imageLoader.displayImage(uriNext, nextImageView);
    			
    			
    			
    			Log.e("Stage", "three");
			  
    	} else {
    			String uriNext = FrameTemplates.drawableUris[viewPager.getCurrentItem()+1];
    			imageLoader.displayImage(uriNext, nextImageView);
    	}
    }
    
	 public void openShapeCollage(){
		currentIndex = viewPager.getCurrentItem();
		Log.v("test to next screen", "currentItem: "+currentIndex + "size: "+FrameTemplates.imagePaths.size());
			if(ImageLoader.getInstance().getDiskCache().get(FrameTemplates.imagePaths.get(currentIndex)).exists() ||
				FrameTemplates.imagePaths.get(currentIndex).contains("drawable://") ||
				(FrameTemplates.imagePaths.get(currentIndex).contains("http://") && isNetworkAvailable())){
				Intent it = new Intent(FrameSelectionForShapeCollageScreen.this, ShapeCollageActivity.class);
			
				it.putExtra("frameindex", currentIndex );
				startActivity(it);
			} else {
				Toast.makeText(this, "Please check internet connection and try again", Toast.LENGTH_SHORT).show();

			}
	}
    
	public void onClickAddWallpaper(View v) {
		startActivity(new Intent(this, WallpaperMainActivity.class));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		currentIndex = viewPager.getCurrentItem();
	}
	
	@Override
	protected void onResume() {
		// Rebuilds the pager only after a pause. currentIndex is set in onPause, so this returns
		// to the page the user was on.
		if (paused) {
			paused = false;			
			// Makes a new adapter from the same frames list and refreshes the previews.
			setupPager();
			viewPager.setCurrentItem(currentIndex);
		}
		super.onResume();
	}
	
	private void setupPager() {
		adapter = new ShapeCollagePagerAdapter(this, frames);
        adapter.refresh();
        viewPager.setAdapter(adapter);
        updatePreviews();
	}
	
	 public void onNext(View target) {
       // Past the last page it wraps to 0; onPrevious wraps the other way.
       if(viewPager.getCurrentItem() == viewPager.getAdapter().getCount()-1) {
              viewPager.setCurrentItem(0);
       } else {
              viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
       }
    }

    public void onPrevious(View target) {
       if(viewPager.getCurrentItem() == 0) {
              viewPager.setCurrentItem(viewPager.getAdapter().getCount()-1);
       } else {
              viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
       }
    }

    @Override
    protected void onDestroy() {
    	if(FrameTemplates.imagePaths.size() > 0){
    		// Clears the static list so the next onCreate fills it again.
    		FrameTemplates.imagePaths.clear();
	       }
		super.onDestroy();
    }
    
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    public void onClickSearch(View v) {
		Intent intent = new Intent(this, FlickrActivity.class);
		intent.putExtra("isShapeCollage", shapeCollage);
		// An index of -1 marks that no frame was chosen.
		intent.putExtra("frameindex", -1);
		startActivity(intent);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == resultRequestCode) {
			// Reads url and license from this activity's launching intent, not from data, and
			// returns them as RESULT_OK before finishing.
			String credit = getIntent().getStringExtra("license");
			String photoUrl = getIntent().getStringExtra("url");
			
			Intent returnIntent = new Intent();
			returnIntent.putExtra("url", photoUrl);
			returnIntent.putExtra("license", credit);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}
    
    @Override
    public void onBackPressed() {
        // Shows a loaded ad, then does the default back action.
        if(com.ads.core.AdManager.isAdLoaded(getApplication())) {
    		com.ads.core.AdManager.showAd(this);
    	} 
    	super.onBackPressed();
    }
}
