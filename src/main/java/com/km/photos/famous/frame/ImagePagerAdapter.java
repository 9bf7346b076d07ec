package com.km.photos.famous.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.c.a.b.d_2;

import java.util.List;

/**
 * One page per FrameItem. Each page is a full-size ImageView filled asynchronously by the loader.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<FrameItem> frames;
	private d_2 imageLoader;

	public ImagePagerAdapter(Context context, List<FrameItem> frames) {
		this.context = context;
		this.frames = frames;
		imageLoader = d_2.a();
	}

	@Override
	public int getCount() {
		return frames.size();
	}

	/**
	 * Only triggers notifyDataSetChanged and frees nothing.
	 */
	public void release(){
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(View container, final int position) {

		final ImageView imageView = new ImageView(context);
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		imageView.setLayoutParams(params);

		// Only the callback that receives the bitmap does any work. The other loader callbacks are
		// left empty.
		imageLoader.a(frames.get(position).getPath(),
				imageView,
				new com.c.a.b.f.a() {

					@Override
					public void a(String s, View view) {

					}

					@Override
					public void a(String s, View view, com.c.a.b.a.b failReason) {

					}

					@Override
					public void a(String s, View view, Bitmap bitmap) {
						// landscape frames fill the page
						if(frames.get(position).getWidth() > frames.get(position).getHeight()){
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.invalidate();
						}
					}

					@Override
					public void b(String s, View view) {

					}
				});

		((ViewPager) container).addView(imageView);
		// The ImageView itself is the page key that isViewFromObject compares by identity and
		// destroyItem removes.
		return imageView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ImageView) object);
	}
}
