/*
 * ViewPager adapter that shows each FrameItem's image as a full-page ImageView, loaded
 * asynchronously through the shared Universal Image Loader instance. instantiateItem creates and
 * adds a page and destroyItem removes it. The page key is the ImageView itself, so
 * isViewFromObject compares by identity. The list passed to the constructor is stored, not copied,
 * so release only asks the pager to refresh after the caller has changed that list.
 */
package com.km.photos.famous.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<FrameItem> frames;
	private ImageLoader imageLoader;

	public ImagePagerAdapter(Context context, List<FrameItem> frames) {
		this.context = context;
		this.frames = frames;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return frames.size();
	}

	public void release(){
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(View container, final int position) {

		// A new ImageView fills each page; it is not reused between positions.
		final ImageView imageView = new ImageView(context);
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		imageView.setLayoutParams(params);

		// The scale type is chosen only when loading finishes. Portrait and square frames keep
		// ImageView's default fit-center, and failed or cancelled loads leave the view as it is.
		imageLoader.displayImage(frames.get(position).getPath(),
				imageView,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						// landscape frames fill the page
						if(frames.get(position).getWidth() > frames.get(position).getHeight()){
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.invalidate();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		((ViewPager) container).addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
