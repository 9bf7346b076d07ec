/*
 * Shows one full-size ImageView per FrameItem in a ViewPager and loads each image asynchronously
 * from the item's path through the shared Universal Image Loader instance. instantiateItem builds
 * a page, adds it to the pager and returns the view itself as the page key. isViewFromObject and
 * destroyItem both rely on that key. Once an image finishes loading, items whose stored height
 * exceeds their width switch to centre-crop scaling.
 */
package com.km.photos.famous.shapecollagescreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.km.photos.famous.frame.FrameItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ShapeCollagePagerAdapter extends PagerAdapter {
	
	private Context context;
	/**
	 * Held by reference, so getCount reports the caller's live list size; callers that change the
	 * list should call refresh so the pager asks for the count again.
	 */
	private List<FrameItem> items;
	private ImageLoader imageLoader;
	
	public ShapeCollagePagerAdapter(Context context, List<FrameItem> items) {
		this.context = context;
		this.items = items;
		imageLoader=ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the ImageView itself, so an identity check is
		// enough.
		return view == object;
	}
	
	public void refresh(){
		notifyDataSetChanged();
	}
	
	@Override
	public Object instantiateItem(View container, final int position) {  
		final ImageView imageView = new ImageView(context);
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewPager.LayoutParams.FILL_PARENT;
		params.height = ViewPager.LayoutParams.FILL_PARENT;
		imageView.setLayoutParams(params);
 			// The listener captures position and compares the FrameItem's stored dimensions rather
 			// than the decoded bitmap's; images that are not taller than wide keep the ImageView
 			// default FIT_CENTER scaling.
 			imageLoader.displayImage(items.get(position) .getPath(),
					imageView, new ImageLoadingListener() {
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { 
							// Items taller than wide are cropped to fill the page
							if (items.get(position).getHeight() > items.get(position).getWidth()) {
								imageView
										.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageView.invalidate();
							}
						}
					});
  
			
		((ViewPager) container).addView(imageView);
		return imageView;
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((ImageView) view);
	}

}
