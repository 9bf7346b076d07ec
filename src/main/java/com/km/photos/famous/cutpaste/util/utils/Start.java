/*
 * Entry screen for cutting and pasting. onResume checks the Cut folder, and if it holds files it
 * opens frame selection for pasting or EditGalleryActivity for trimming, then finishes. Otherwise
 * onCut opens GalleryActivity for a result, and the returned path goes to CutActivity along with
 * the trim, collage and licence values.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ads.core.AdManager;
import com.km.photos.famous.FrameSelectionScreen;
import com.km.photos.famous.R;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;

import java.io.File;

public class Start extends Activity {
	private boolean isTrim = false;
	private boolean isCollage;
	private boolean isCut;
	private boolean isPaste;

	String selectedPath;

	private String licence;
	static int sessionCount = 0;
	static int resultCount = 0;
	Uri imageUri = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		// Only isTrim and isPaste come from the launching intent. isCut and isCollage are set by
		// onCut.
		isTrim = getIntent().getBooleanExtra("isTrim", false);
		isPaste = getIntent().getBooleanExtra("isPaste", false);

		if (AdManager.isAdLoaded(getApplication())) {
			AdManager.showAd(this);
		}
	}

	@Override
	protected void onResume() {

		final File outputDir = new File(AppConstants.CUT_DIR);
		// listFiles returns null when the folder is missing or unreadable, which the null check
		// below handles.
		final File[] cutFiles = outputDir.listFiles();
		// When cut files exist this screen is skipped. Paste goes to frame selection and trim to
		// EditGalleryActivity, and the activity finishes in every case, even when neither flag is
		// set.
		if (outputDir.exists())
			if (cutFiles != null && cutFiles.length > 0) {

				if (isPaste) {
					openFrameSelection();
				} else if (isTrim) {
					Intent mintent = new Intent();
					mintent.setClass(Start.this, EditGalleryActivity.class);
					startActivity(mintent);
				}
				finish();
			}

		super.onResume();
	}

	/**
	 * Marks the flow as a cut and a trim without collage, then opens the gallery. These flags go
	 * to both the gallery and CutActivity.
	 */
	public void onCut(final View v) {
		isTrim = true;
		isCollage = false;
		isCut = true;
		openGallery();
	}

	public void openFrameSelection() {

		Intent i = new Intent(this, FrameSelectionScreen.class);
		i.putExtra("paste_photo", true);
		startActivity(i);
	}

	public void openGallery() {
		final Intent i = new Intent(this,
				GalleryActivity.class);
		i.putExtra("isCutSelected", isCut);
		i.putExtra("cutpastescreen", true);
		// Request code 200 is the one onActivityResult checks.
		startActivityForResult(i, 200);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// The licence is reset on every result, so a value from an earlier pick never carries
		// over.
		licence = null;
		if (resultCode == RESULT_OK) {
			try {

				Log.e("Result", "Ok");

				if (requestCode == 200) {
					if (data != null) {
						selectedPath = data.getStringExtra("path");

						if (data.getStringExtra("licence") != null) {
							licence = data.getStringExtra("licence");
							Log.e("license", "" + licence);

						}
						Log.e("GalleryImagePath", selectedPath);
						// CutActivity gets the picked path, isTrim as iscut, the licence (possibly
						// null) and isCollage.
						final Intent intent = new Intent();
						intent.setClass(Start.this, CutActivity.class);
						intent.putExtra("url", selectedPath);
						intent.putExtra("iscut", isTrim);

						intent.putExtra("licence", licence);
						intent.putExtra("iscollage", isCollage);

						startActivity(intent);

					} else {
						// An OK result with no data sets this screen's own result to cancelled,
						// and the screen stays open.
						setResult(RESULT_CANCELED);
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (AdManager.isAdLoaded(getApplication())) {
			AdManager.showAd(this);
		}
		super.onBackPressed();
	}
}
