/*
 * Lets the user page through frame templates and then opens an editor on the chosen one. The
 * intent flags read in onCreate choose the pager's item set and, later, the destination screen.
 * Paging with the buttons or by swiping refreshes the two side previews through showPreviews. The
 * chosen page position travels on as "frameindex", so it must index the same list the editors
 * rebuild.
 */
package com.km.photos.famous;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.km.photos.famous.frame.FrameTemplates;
import com.km.photos.famous.frame.ImagePagerAdapter;
import com.km.photos.famous.smartblend.StickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;

/**
 * Pager of the frame templates with previews of the previous and next one. The chosen frame opens
 * the blend or paste screen (blend_photo / paste_photo), else the frame or collage editor for the
 * screen's orientation.
 */
public class FrameSelectionScreen extends Activity {

	private ViewPager viewPager;
	private ImageView nextImageView, prevImageView;
	/**
	 * Read once from the launching intent; collage picks both the item set and the editor flag,
	 * while blend and paste route the selection to the sticker screen.
	 */
	private boolean collage, blend, paste;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_selection_screen);
		collage = getIntent().getBooleanExtra("isCollage", false);
		blend = getIntent().getBooleanExtra("blend_photo", false);
		paste = getIntent().getBooleanExtra("paste_photo", false);
		viewPager = (ViewPager) findViewById(R.id.pager);
		nextImageView = (ImageView) findViewById(R.id.imgView_nextImage);
		prevImageView = (ImageView) findViewById(R.id.imgView_prevImage);

		// The editors rebuild the same list from "frameindex", so the indexes agree.
		if (FrameTemplates.imagePaths.isEmpty()) {
			// imagePaths is static and outlives this activity, so it is filled only the first time
			// and a reopened screen does not append duplicates.
			Collections.addAll(FrameTemplates.imagePaths, FrameTemplates.drawableUris);
		}
		// The second argument is 2 for a collage and 1 otherwise.
		viewPager.setAdapter(new ImagePagerAdapter(this, FrameTemplates.buildFrameItems(this, collage ? 2 : 1)));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPreviews();
			}
		});
		// Called once directly because the listener only fires on later page changes, so the
		// previews would otherwise start empty.
		showPreviews();
	}

	/**
	 * Wraps around both ends: with 5 previews at position 0 the previous image is index (0 + 5 -
	 * 1) % 5 = 4 and the next is index 1.
	 */
	private void showPreviews() {
		int count = FrameTemplates.previewUris.length, current = viewPager.getCurrentItem();
		ImageLoader.getInstance().displayImage(FrameTemplates.previewUris[(current + count - 1) % count], prevImageView);
		ImageLoader.getInstance().displayImage(FrameTemplates.previewUris[(current + 1) % count], nextImageView);
	}

	/**
	 * Wraps from the last page back to page 0.
	 */
	public void onNext(View view) {
		viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount());
	}

	/**
	 * Adding count before subtracting keeps the index non-negative, so page 0 goes to page count -
	 * 1.
	 */
	public void onPrevious(View view) {
		int count = viewPager.getAdapter().getCount();
		viewPager.setCurrentItem((viewPager.getCurrentItem() + count - 1) % count);
	}

	public void onSelect(View view) {
		Intent intent;
		if (blend || paste) {
			intent = new Intent(this, StickerActivity.class);
			intent.putExtra("paste_photo", paste);
		} else {
			// Orientation is read at the moment of the tap, so rotating before selecting changes
			// which editor opens.
			boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			intent = new Intent(this, landscape ? EditLandscapeScreen.class : EditScreen.class);
			intent.putExtra("isCollage", collage);
		}
		intent.putExtra("frameindex", viewPager.getCurrentItem());
		startActivity(intent);
	}
}
