/*
 * Runs an erase-and-effects editor for a cut-out image. onCreate works out file paths from the
 * launching intent and decodes the cut bitmap and the overlay bitmap. onDone passes them to the
 * EraseView, decoding from disk first when either is missing. Tool buttons switch the view between
 * erase, add, zoom and effect modes. Effect choices arrive through onValueSelected and
 * applyEffect, which chain background tasks over the shared AppConstants.sourceBitmap,
 * AppConstants.resultBitmap and BitmapHolder.bitmap. Done saves the erased bitmap and a copy
 * cropped to its content in parallel; the last save to finish closes the screen and may return the
 * saved path to the caller.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.core.AdManager;
import com.km.gallerywithstickerlibrary.sticker.LoadingDialog;
import com.km.photos.famous.R;
import com.km.photos.famous.cutpaste.effects.BitmapHolder;
import com.km.photos.famous.cutpaste.effects.FlipDirection;
import com.km.photos.famous.cutpaste.effects.FlipTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is passed both to EraseView.setLoadListener and to EffectMenu.populate; onDone and
 * onValueSelected are the callbacks it implements for them.
 */
public class EditActivity extends Activity implements View.OnClickListener,
		ValueCallback, ActionCallback {

	/**
	 * Set to true and never reassigned here, so onCreate always takes the branch that shows the
	 * Done button and the cut message.
	 */
	private boolean showDoneMode = true;

	private EraseView eraseView;

	private TextView infoText, deleteText, effectText, zoomText, adderText;

	/**
	 * The target of the cropped save on Done and the path handed back to the caller. It comes from
	 * the trimmed-image extra in the first intent branch and is the edit path itself in the
	 * second.
	 */
	protected String sourcePath = null;
	/**
	 * editedImagePath receives the full erased bitmap on Done. originalImagePath and
	 * effectImagePath are the files finishEditing deletes after an effect. overlayImagePath is
	 * decoded by onDone when the overlay bitmap is still null.
	 */
	private String originalImagePath, editedImagePath, effectImagePath, resultImagePath, overlayImagePath;

	private ImageButton doneButton;

	LinearLayout toolsLayout;

	ImageView sizeButton, undoButton, redoButton;

	/**
	 * Both bitmaps are owned by this activity: they are recycled and nulled in onDestroy, and
	 * originalBitmap also in onDone's out-of-memory path.
	 */
	Bitmap originalBitmap, overlayBitmap;

	/**
	 * Intent extra keys. The cropped-image extra selects the first branch in onCreate; the other
	 * two supply the overlay and result paths.
	 */
	public static String EXTRA_ORIGINAL_PATH_KEY = "EXTRA_ORIGINAL_PATH";
	public static String EXTRA_CROPPED_IMAGE_PATH_KEY = "EXTRA_CROPPED_IMAGE_PATH";
	public static String EXTRA_TRIMMED_IMAGE_PATH_KEY = "EXTRA_TRIMMED_IMAGE_PATH";

	private RelativeLayout infoLayout;

	SeekBar sBar;

	/**
	 * A single dialog shared by the effect tasks and the save tasks. Done changes its message from
	 * applying-effect to saving before showing it.
	 */
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_advanced_cp);

		eraseView = (EraseView) findViewById(R.id.sticker);
		eraseView.setLoadListener(this);

		doneButton = (ImageButton) findViewById(R.id.imageButtonIcDone);

		sBar = (SeekBar) findViewById(R.id.seekBarBrushSize);

		infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);

		deleteText = (TextView) findViewById(R.id.textView_delete);
		adderText = (TextView) findViewById(R.id.textView_adder);
		zoomText = (TextView) findViewById(R.id.textView_zoom);
		effectText = (TextView) findViewById(R.id.textView_effect);
		sizeButton = (ImageView) findViewById(R.id.imageView_size);
		redoButton = (ImageView) findViewById(R.id.imageView_redo);
		undoButton = (ImageView) findViewById(R.id.imageView_undo);
		toolsLayout = (LinearLayout) findViewById(R.id.linearLayout_tools);

		if (showDoneMode) {
			doneButton.setVisibility(View.VISIBLE);

			infoText.setText(getString(R.string.label_screen_2_cut_message));
		} else {
			infoText.setText(getString(R.string.label_screen_1_paste_message));
			doneButton.setVisibility(View.GONE);
		}

		// There are two launch modes: a cropped-image extra, or an "editimagepath" extra. With
		// neither, the screen shows a message and finishes.
		Intent intent = getIntent();
		if (intent != null
				&& intent.getStringExtra(EXTRA_CROPPED_IMAGE_PATH_KEY) != null) {
			String baseDir = AppConstants.ADVANCE_CUT_DIR + File.separatorChar;

			String imageName = null;
			String imagePath = intent
					.getStringExtra(EXTRA_CROPPED_IMAGE_PATH_KEY);
			overlayImagePath = intent.getStringExtra(EXTRA_ORIGINAL_PATH_KEY);
			resultImagePath = intent.getStringExtra(EXTRA_TRIMMED_IMAGE_PATH_KEY);
			if (imagePath != null) {
				File f = new File(imagePath);
				imageName = f.getName();
				// The file name must contain a dot. With lastIndexOf returning -1, substring(0,
				// -1) would throw.
				int pos = imageName.lastIndexOf(".");
				String path = imageName.substring(0, pos);
				imageName = path.replace(AppConstants.TRIMMED_SUFFIX, "");

				// For example, a cropped path ending in "cat" + TRIMMED_SUFFIX + ".png" yields
				// imageName "cat", so this becomes ADVANCE_CUT_DIR/cat + CROPPED_SUFFIX + ".png".
				originalImagePath = baseDir + imageName
						+ AppConstants.CROPPED_SUFFIX + ".png";
				// Done writes the erased image back to the cropped file.
				editedImagePath = originalImagePath;

				// May be null if the file is missing or undecodable. onDone retries the decode
				// later from editedImagePath, which is the same path.
				originalBitmap = decodeBitmap(originalImagePath);

				// The effect image is derived from imageName rather than read from the overlay
				// extra. The extra only decides whether an overlay exists.
				if (overlayImagePath != null) {
					effectImagePath = baseDir + imageName
							+ AppConstants.ORIGINAL_SUFFIX + ".png";
					overlayBitmap = decodeBitmap(effectImagePath);
				} else {
					adderText.setVisibility(View.GONE);
				}
			} else {
				adderText.setVisibility(View.GONE);
			}
			// The cropped save on Done writes to the trimmed-image path given by the caller.
			sourcePath = resultImagePath;

		} else if (intent != null
				&& intent.getStringExtra("editimagepath") != null) {

			String baseDir = AppConstants.ADVANCE_CUT_DIR + File.separatorChar;

			String imageName = null;
			String imagePath = intent.getStringExtra("editimagepath");
			if (imagePath != null) {
				File f = new File(imagePath);
				imageName = f.getName();

				int pos = imageName.lastIndexOf(".");
				String path = imageName.substring(0, pos);

				imageName = path.replace(AppConstants.TRIMMED_SUFFIX, "");
				editedImagePath = baseDir + imageName
						+ AppConstants.CROPPED_SUFFIX + ".png";
				overlayImagePath = baseDir + imageName
						+ AppConstants.ORIGINAL_SUFFIX + ".png";
				// The saved cropped and original files are reused only when both exist. Otherwise
				// the image at the given path is edited directly and add mode is hidden.
				if (!(new File(editedImagePath).exists() && new File(
						overlayImagePath).exists())) {
					originalBitmap = decodeBitmap(imagePath);
					adderText.setVisibility(View.GONE);
				} else {
					originalBitmap = decodeBitmap(editedImagePath);
					overlayBitmap = decodeBitmap(overlayImagePath);
					adderText.setVisibility(View.VISIBLE);
					effectImagePath = overlayImagePath;
					originalImagePath = editedImagePath;
				}
			}
			// In this mode the cropped save overwrites the very file that was opened for editing.
			sourcePath = imagePath;
		} else {
			Toast.makeText(
					EditActivity.this,
					getString(R.string.text_no_cut_photo_to_edit),
					Toast.LENGTH_LONG).show();

			// finish() does not return from onCreate, so the seek bar, dialog and effect menu
			// below are still set up.
			finish();
		}

		// The listener is attached after these calls, so the initial progress of 50 does not reach
		// setBrushSize.
		sBar.setProgress(50);

		sBar.setMax(100);

		sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Brush size never goes below 5
				if (progress < 6) {
					eraseView.setBrushSize(5);
				} else {
					eraseView.setBrushSize(progress);
				}
			}
		});

		// The same ad check runs on entry, in finishEditing and on back press.
		if (AdManager.isAdLoaded(getApplication())) {
			AdManager.showAd(this);
		}

		pd = new ProgressDialog(this);
		pd.setTitle(getString(R.string.text_please_wait));
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.text_applying_effect));
		LinearLayout layout = (LinearLayout) findViewById(R.id.textureLayout);

		// This activity is passed as the callback, so a tap on a filter icon ends up in
		// onValueSelected with that icon's id.
		EffectMenu.populate(this, layout, this,
				AppConstants.FILTER_ICONS, AppConstants.FILTER_NAMES);
	}

	/**
	 * Marks redo and brush size as available and undo as just used. It also hides the size bar and
	 * leaves zoom mode before undoing, so the next touch is not taken as zoom.
	 */
	public void onUndoClick(View view) {

		redoButton.setImageResource(R.drawable.btn_redo_selected);
		undoButton.setImageResource(R.drawable.btn_undo_normal);
		sizeButton.setImageResource(R.drawable.btn_brushsize_selected);
		sBar.setVisibility(View.INVISIBLE);
		eraseView.setZoom(false);
		eraseView.undo();
	}

	public Bitmap decodeBitmap(String imagePath) {
		return BitmapFactory.decodeFile(imagePath);
	}

	/**
	 * Mirrors onUndoClick with the undo and redo icons swapped.
	 */
	public void onRedoClick(View view) {

		redoButton.setImageResource(R.drawable.btn_redo_normal);
		undoButton.setImageResource(R.drawable.btn_undo_selected);
		sizeButton.setImageResource(R.drawable.btn_brushsize_selected);

		sBar.setVisibility(View.INVISIBLE);
		eraseView.setZoom(false);
		eraseView.redo();

	}

	/**
	 * Exactly one of the view's zoom, effect and add modes is switched on here and in the other
	 * tool handlers. onDeleteClick switches all three off, which leaves the view erasing.
	 */
	public void onZoomClick(View view) {

		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		toolsLayout.setVisibility(View.INVISIBLE);

		Drawable imgAdder = getResources().getDrawable(R.drawable.btn_adder_normal);
		adderText.setCompoundDrawablesWithIntrinsicBounds(null, imgAdder, null, null);

		Drawable imgErase = getResources().getDrawable(R.drawable.btn_erase_normal);
		deleteText.setCompoundDrawablesWithIntrinsicBounds(null, imgErase, null, null);

		Drawable imgZoom = getResources().getDrawable(R.drawable.btn_zoom_selected);
		zoomText.setCompoundDrawablesWithIntrinsicBounds(null, imgZoom, null, null);

		Drawable imgEffect = getResources().getDrawable(R.drawable.btn_effects_normal);
		effectText.setCompoundDrawablesWithIntrinsicBounds(null, imgEffect, null, null);

		eraseView.setZoom(true);
		eraseView.setEffectMode(false);
		eraseView.setAddMode(false);
	}

	/**
	 * Erase tool: shows the undo, redo and size row and highlights only the erase icon.
	 */
	public void onDeleteClick(View view) {

		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_adder_normal);
		adderText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		Drawable eraseDrawable = getResources().getDrawable(
				R.drawable.btn_erase_selected);
		deleteText
				.setCompoundDrawablesWithIntrinsicBounds(null, eraseDrawable, null, null);
		Drawable zoomDrawable = getResources().getDrawable(R.drawable.btn_zoom_normal);
		zoomText.setCompoundDrawablesWithIntrinsicBounds(null, zoomDrawable, null, null);
		Drawable effectDrawable = getResources().getDrawable(R.drawable.btn_effects_normal);
		effectText
				.setCompoundDrawablesWithIntrinsicBounds(null, effectDrawable, null, null);
		eraseView.setZoom(false);
		eraseView.setEffectMode(false);
		eraseView.setAddMode(false);

	}

	public void onEffectClicked(View img) {

		// Captured before prepareEffects so that a reference comparison can tell whether that call
		// replaced the shared source bitmap.
		Bitmap source = AppConstants.sourceBitmap;
		eraseView.prepareEffects();
		// Effects on a re-based source start from it: no earlier filter or flip is applied again.
		if (AppConstants.sourceBitmap != source) {
			hasPrimaryEffect = hasSecondaryEffect = false;
		}
		findViewById(R.id.textureMenuLayout).setVisibility(View.VISIBLE);
		toolsLayout.setVisibility(View.INVISIBLE);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_adder_normal);
		adderText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		Drawable eraseDrawable = getResources().getDrawable(R.drawable.btn_erase_normal);
		deleteText.setCompoundDrawablesWithIntrinsicBounds(null, eraseDrawable, null, null);
		Drawable zoomDrawable = getResources().getDrawable(R.drawable.btn_zoom_normal);
		zoomText.setCompoundDrawablesWithIntrinsicBounds(null, zoomDrawable, null, null);
		Drawable effectDrawable = getResources().getDrawable(R.drawable.btn_effects_selected);
		effectText
				.setCompoundDrawablesWithIntrinsicBounds(null, effectDrawable, null, null);

		eraseView.setEffectMode(true);
		eraseView.setZoom(false);
		eraseView.setAddMode(false);
	}

	/**
	 * Shows the seek bar that drives setBrushSize and leaves zoom mode so strokes draw again.
	 */
	public void onSizeClick(View view) {
		redoButton.setImageResource(R.drawable.btn_redo_selected);
		sizeButton.setImageResource(R.drawable.btn_brushsize_normal);
		undoButton.setImageResource(R.drawable.btn_undo_selected);
		eraseView.setZoom(false);
		sBar.setVisibility(View.VISIBLE);
	}

	// Crops the bitmap to the bounding box of its non-transparent pixels;
	// returns null when that box is empty.
	private static Bitmap cropToContent(Bitmap bmp) {
		// Starts from inverted bounds so that the first opaque pixel sets all four. A bitmap with
		// no opaque pixels keeps leftB = width and rightB = 0.
		int leftB = bmp.getWidth(), bottomB = 0, topB = bmp.getHeight(), rightB = 0;

		for (int i = 0; i < bmp.getWidth(); i++) {
			for (int j = 0; j < bmp.getHeight(); j++) {
				// Any non-zero ARGB value counts as content, including a fully transparent pixel
				// that still has colour bits.
				if (bmp.getPixel(i, j) != 0) {
					if (topB > j) {
						topB = j;
					}
					if (bottomB < j) {
						bottomB = j;
					}
					if (leftB > i) {
						leftB = i;
					}
					if (rightB < i) {
						rightB = i;
					}
				}
			}
		}

		// For example, opaque pixels at (2,3) and (5,7) give left 2, right 5, top 3 and bottom 7,
		// so the crop is 4 wide and 5 high.
		int width = rightB - leftB + 1, height = bottomB - topB + 1;

		// With no content, width is 0 - W + 1, which is at most 0 for any W of 1 or more, so null
		// is returned.
		if (width <= 0 || height <= 0) {
			return null;
		} else {
			return Bitmap.createBitmap(bmp, leftB, topB, width, height);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.imageButtonActivityStickerCloseNotification: {

			infoLayout.setVisibility(View.INVISIBLE);
			break;
		}

		// The Done button saves the erased bitmap to editedImagePath and its content-cropped copy
		// to sourcePath.
		case R.id.imageButtonIcDone: {

			if (pd == null)
				pd = new ProgressDialog(this);

			pd.setCancelable(false);
			pd.setTitle(getString(R.string.text_please_wait));
			pd.setMessage(getString(R.string.text_save_process_in_progress));
			pd.show();

			Bitmap eraseBmp = eraseView.getErasedBitmap(), cropped = cropToContent(eraseBmp);
			// Cleared before any task starts, so a failure from an earlier Done attempt cannot
			// block this one.
			saveFailed = false;
			if (eraseBmp != null) {
				erasedSaved = false;
				// Both tasks are built on the main thread, where their onPostExecute also runs.
				// pendingSaveCount therefore reaches its full value before either one can count
				// down.
				executeSaveTask(new SaveBitmapTask(eraseBmp, editedImagePath));
			}
			if (cropped != null) {
				croppedSaved = true;
				executeSaveTask(new SaveBitmapTask(cropped, sourcePath));
			}

			break;
		}
		default:
			break;
		}
	}

	/**
	 * Releases the view before recycling, so it stops using the bitmaps first.
	 */
	@Override
	protected void onDestroy() {
		eraseView.release();
		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		if (overlayBitmap != null) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		System.gc();
		super.onDestroy();

	}


	/**
	 * Fast path: when both bitmaps were decoded in onCreate they go straight to the view.
	 * Otherwise the missing ones are decoded off the main thread behind a loading dialog.
	 */
	@Override
	public void onDone() {
		try {
			if (originalBitmap == null || overlayBitmap == null) {
				new AsyncTask<Void, Void, Void>() {
					LoadingDialog loader;

					@Override
					protected void onPreExecute() {
						loader = new LoadingDialog(EditActivity.this);
					}

					@Override
					protected Void doInBackground(Void... params) {
						if (originalBitmap == null)
							originalBitmap = decodeBitmap(editedImagePath);
						if (overlayBitmap == null)
							overlayBitmap = decodeBitmap(overlayImagePath);
						return null;
					}

					@Override
					protected void onPostExecute(Void voids) {
						loader.dismiss();
						// Only the cut bitmap is required. A missing overlay just hides add mode,
						// while a missing cut bitmap closes the screen.
						if (originalBitmap != null) {
							eraseView.setBitmaps(originalBitmap, overlayBitmap);
							if (overlayBitmap != null)
								adderText.setVisibility(View.VISIBLE);
							else {
								adderText.setVisibility(View.GONE);
							}
						} else {
							EditActivity.this.finish();
							Toast.makeText(EditActivity.this,
									getString(R.string.text_failed_to_load),
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			} else
				eraseView.setBitmaps(originalBitmap, overlayBitmap);
		} catch (java.lang.OutOfMemoryError error) {
			if (originalBitmap != null) {
				originalBitmap.recycle();
				originalBitmap = null;
				System.gc();
			}
			Toast.makeText(this, getString(R.string.text_failed_to_load),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Once true, later effect picks skip the confirmation dialog, and finishEditing deletes the
	 * effect and original files.
	 */
	private boolean effectApplied = false;

	// Color filter (primary) and flip (secondary) state, so both can be combined
	private boolean hasPrimaryEffect, hasSecondaryEffect;

	/**
	 * lastEffectId holds the most recent colour filter and previousEffectId the most recent flip.
	 * They are the first step replayed by applyEffectPair, and both are reset to -1 by the
	 * original choice.
	 */
	private int lastEffectId, previousEffectId;

	/**
	 * The first effect on an image that has an overlay needs confirmation, because accepting it
	 * clears the overlay. Every later pick applies at once.
	 */
	@Override
	public void onValueSelected(final int val) {
		if (effectApplied) {
			applyEffect(val);
		} else {
			if (effectImagePath != null) {
				showEffectConfirmDialog(val);
			} else
				applyEffect(val);
		}
	}

	/**
	 * Keeps the filter and flip flags in step with what is on screen, so that a new pick is
	 * layered on the other kind of effect. Pairs go through applyEffectPair; single effects go
	 * through applyEffectAsync starting from the source.
	 */
	private void applyEffect(final int effectId) {

		effectApplied = true;
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		adderText.setVisibility(View.GONE);
		switch (effectId) {
		case R.drawable.effect_blackandwhite_normal:
			// With a flip active, the flip is replayed first and this filter runs on its output.
			// Otherwise the filter starts from the untouched source.
			if (hasSecondaryEffect) {
				applyEffectPair(previousEffectId, R.drawable.effect_blackandwhite_normal);
			} else {
				AppConstants.resultBitmap = AppConstants.sourceBitmap;
				applyEffectAsync(R.drawable.effect_blackandwhite_normal);
			}
			hasPrimaryEffect = true;
			lastEffectId = R.drawable.effect_blackandwhite_normal;
			break;
		case R.drawable.effect_fliphorizontal_normal:
			// With a filter active, that filter is applied first and the flip runs on its result.
			// The primary flag is then cleared, so a later filter takes the flip-first path.
			if (hasPrimaryEffect) {
				applyEffectPair(lastEffectId, R.drawable.effect_fliphorizontal_normal);
			} else {
				// After an earlier flip, the pair (flip, flip) takes the held bitmap as the result
				// and then flips it again. This lets repeated flips build on each other.
				if (hasSecondaryEffect) {
					AppConstants.resultBitmap = AppConstants.sourceBitmap;
					applyEffectPair(R.drawable.effect_fliphorizontal_normal,
							R.drawable.effect_fliphorizontal_normal);
				} else {
					AppConstants.resultBitmap = AppConstants.sourceBitmap;
					applyEffectAsync(R.drawable.effect_fliphorizontal_normal);
				}
			}
			hasPrimaryEffect = false;
			hasSecondaryEffect = true;
			previousEffectId = R.drawable.effect_fliphorizontal_normal;
			break;
		case R.drawable.effect_flipvertical_normal:
			if (hasPrimaryEffect) {
				applyEffectPair(lastEffectId, R.drawable.effect_flipvertical_normal);
			} else {
				if (hasSecondaryEffect) {
					AppConstants.resultBitmap = AppConstants.sourceBitmap;
					applyEffectPair(R.drawable.effect_flipvertical_normal,
							R.drawable.effect_flipvertical_normal);
				} else {
					AppConstants.resultBitmap = AppConstants.sourceBitmap;
					applyEffectAsync(R.drawable.effect_flipvertical_normal);
				}
			}
			hasPrimaryEffect = false;
			hasSecondaryEffect = true;
			previousEffectId = R.drawable.effect_flipvertical_normal;
			break;
		case R.drawable.effect_oldphoto_normal:
			if (hasSecondaryEffect) {
				applyEffectPair(previousEffectId, R.drawable.effect_oldphoto_normal);
			} else {
				AppConstants.resultBitmap = AppConstants.sourceBitmap;
				applyEffectAsync(R.drawable.effect_oldphoto_normal);
			}
			hasPrimaryEffect = true;
			lastEffectId = R.drawable.effect_oldphoto_normal;
			break;
		// Restores the source bitmap without a task and clears both flags. The next pick therefore
		// starts from the source.
		case R.drawable.effect_orignal_normal:
			if (AppConstants.sourceBitmap != null) {
				eraseView.setEffectBitmap(AppConstants.sourceBitmap);
			}
			hasSecondaryEffect = false;
			hasPrimaryEffect = false;
			lastEffectId = -1;
			previousEffectId = -1;
			break;
		case R.drawable.effect_sepia_normal:
			if (hasSecondaryEffect) {
				applyEffectPair(previousEffectId, R.drawable.effect_sepia_normal);
			} else {
				AppConstants.resultBitmap = AppConstants.sourceBitmap;
				applyEffectAsync(R.drawable.effect_sepia_normal);
			}
			hasPrimaryEffect = true;
			lastEffectId = R.drawable.effect_sepia_normal;
			break;
		default:
			Toast.makeText(getBaseContext(),
					getString(R.string.text_effect_not_available),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public void onAdderClick(View view) {

		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		Drawable addDrawable = getResources().getDrawable(
				R.drawable.btn_adder_selected);
		adderText.setCompoundDrawablesWithIntrinsicBounds(null, addDrawable, null, null);
		Drawable eraseDrawable = getResources().getDrawable(R.drawable.btn_erase_normal);
		deleteText.setCompoundDrawablesWithIntrinsicBounds(null, eraseDrawable, null, null);
		Drawable zoomDrawable = getResources().getDrawable(R.drawable.btn_zoom_normal);
		zoomText.setCompoundDrawablesWithIntrinsicBounds(null, zoomDrawable, null, null);
		Drawable effectDrawable = getResources().getDrawable(R.drawable.btn_effects_normal);
		effectText
				.setCompoundDrawablesWithIntrinsicBounds(null, effectDrawable, null, null);
		eraseView.setZoom(false);
		eraseView.setEffectMode(false);
		eraseView.setAddMode(true);
	}

	/**
	 * Applies one colour filter to AppConstants.resultBitmap in place of that field, behind the
	 * shared progress dialog. Callers set resultBitmap to the bitmap to filter before executing.
	 */
	class EffectPreviewTask extends AsyncTask<Integer, Integer, Bitmap> {

		@Override
		protected void onPreExecute() {
			pd.show();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			int mode = params[0];
			// A mode of 0 is a no-op that returns null, so onPostExecute leaves the view
			// unchanged.
			if (mode == 0) {
				return null;
			}
			if (AppConstants.resultBitmap != null) {
				switch (mode) {
				case R.drawable.effect_blackandwhite_normal:
					try {
						AppConstants.resultBitmap = BitmapEffects.toBlackAndWhite(AppConstants.resultBitmap);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();
						// On out-of-memory, null is returned and resultBitmap keeps its previous
						// value, so the view is not updated.
						return null;
					}
					break;
				case R.drawable.effect_oldphoto_normal:
					try {
						AppConstants.resultBitmap = BitmapEffects.toOldPhoto(AppConstants.resultBitmap);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();
						return null;
					}
					break;
				case R.drawable.effect_sepia_normal:
					try {
						AppConstants.resultBitmap = BitmapEffects.toSepia(AppConstants.resultBitmap);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();
						return null;
					}
					break;
				case 4:
					try {
						AppConstants.resultBitmap = BitmapEffects.toExtraEffect(AppConstants.resultBitmap);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();
						return null;
					}
					break;
				case 5:
					try {
						AppConstants.resultBitmap = BitmapEffects.toSepia(AppConstants.resultBitmap);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();
						return null;
					}
					break;
				default:
					break;
				}
			}
			return AppConstants.resultBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (pd != null)
				pd.dismiss();
			if (result != null) {
				// Shows the field rather than the result, which is the same bitmap whenever result
				// is non-null.
				eraseView.setEffectBitmap(AppConstants.resultBitmap);
			}
		}
	}

	/**
	 * The confirmation before the first effect on an overlaid image. OK drops the overlay and
	 * original bitmap from the view and then applies; Cancel applies nothing, so effectApplied
	 * stays false and the next pick asks again.
	 */
	private void showEffectConfirmDialog(final int val) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.layout_dialog_cp, null,
				false);
		builder.setView(view);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setText(getString(R.string.text_make_sure_you_apply_any_of_the_effects));
		Button yes = (Button) view.findViewById(R.id.buttonDialogYes);

		Button no = (Button) view.findViewById(R.id.buttonDialogNo);
		yes.setText(getString(R.string.text_ok));
		no.setText(getString(R.string.text_cancel));
		final AlertDialog dialog = builder.create();
		dialog.show();
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				eraseView.clearOverlay();
				eraseView.setOriginalBmp(null);
				applyEffect(val);
				dialog.dismiss();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Runs a single effect. Colour filters go to EffectPreviewTask on resultBitmap; flips hand
	 * FlipTask the current result, or the source when that result is null or recycled, through
	 * BitmapHolder.
	 */
	private void applyEffectAsync(int val) {
		switch (val) {
		case R.drawable.effect_blackandwhite_normal:
			new EffectPreviewTask().execute(R.drawable.effect_blackandwhite_normal);
			break;
		case R.drawable.effect_oldphoto_normal:
			new EffectPreviewTask().execute(R.drawable.effect_oldphoto_normal);
			break;
		case R.drawable.effect_flipvertical_normal:
			if (AppConstants.resultBitmap != null
					&& !AppConstants.resultBitmap.isRecycled()) {
				BitmapHolder.bitmap = AppConstants.resultBitmap;
				// Vertical flip uses FlipDirection.TOP; horizontal flip below uses
				// FlipDirection.LEFT.
				new FlipTask(eraseView, EditActivity.this, FlipDirection.TOP).execute();
			} else {
				BitmapHolder.bitmap = AppConstants.sourceBitmap;
				new FlipTask(eraseView, EditActivity.this, FlipDirection.TOP).execute();
			}
			break;
		case R.drawable.effect_fliphorizontal_normal:
			if (AppConstants.resultBitmap != null
					&& !AppConstants.resultBitmap.isRecycled()) {
				BitmapHolder.bitmap = AppConstants.resultBitmap;
				new FlipTask(eraseView, EditActivity.this, FlipDirection.LEFT).execute();
			} else {
				BitmapHolder.bitmap = AppConstants.sourceBitmap;
				new FlipTask(eraseView, EditActivity.this, FlipDirection.LEFT).execute();
			}
			break;
		case R.drawable.effect_orignal_normal:
			if (AppConstants.sourceBitmap != null) {
				eraseView.setEffectBitmap(AppConstants.sourceBitmap);
			}
			break;
		case R.drawable.effect_sepia_normal:
			new EffectPreviewTask().execute(R.drawable.effect_sepia_normal);
			break;
		default:
			Toast.makeText(getBaseContext(),
					getString(R.string.text_effect_not_available),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	// Applies effectId first, then nextEffectId on top of its result.
	private void applyEffectPair(int effectId, int nextEffectId) {

		// Ids outside these five start no task, so the pick has no visible effect.
		switch (effectId) {
		case R.drawable.effect_blackandwhite_normal:
			new ApplyEffectTask(effectId, nextEffectId).execute();
			break;
		case R.drawable.effect_oldphoto_normal:
			new ApplyEffectTask(effectId, nextEffectId).execute();
			break;
		case R.drawable.effect_flipvertical_normal:
			new ApplyEffectTask(effectId, nextEffectId).execute();
			break;
		case R.drawable.effect_fliphorizontal_normal:
			new ApplyEffectTask(effectId, nextEffectId).execute();
			break;
		case R.drawable.effect_sepia_normal:
			new ApplyEffectTask(effectId, nextEffectId).execute();
			break;
		default:
			break;
		}
	}

	/**
	 * The first step of a two-step effect. It computes the effectId step, then stores the result
	 * in BitmapHolder and starts nextEffectId on it through applyEffectAsync.
	 */
	class ApplyEffectTask extends AsyncTask<Integer, Integer, Bitmap> {

		int effectId, nextEffectId;

		public ApplyEffectTask(int effectId, int nextEffectId) {
			this.effectId = effectId;
			this.nextEffectId = nextEffectId;
		}

		@Override
		protected void onPreExecute() {
			pd.show();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Nothing runs without a source bitmap; the current resultBitmap is returned
			// unchanged.
			if (AppConstants.sourceBitmap != null) {
				switch (effectId) {
				case R.drawable.effect_blackandwhite_normal:
					try {
						// A filter here reads the held bitmap, which holds the output of the
						// previous pair step or flip, and falls back to the source.
						if (BitmapHolder.bitmap != null && !BitmapHolder.bitmap.isRecycled())
							AppConstants.resultBitmap = BitmapEffects.toBlackAndWhite(BitmapHolder.bitmap);
						else
							AppConstants.resultBitmap = BitmapEffects.toBlackAndWhite(AppConstants.sourceBitmap);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();
						return null;
					}
					break;
				case R.drawable.effect_oldphoto_normal:
					try {
						if (BitmapHolder.bitmap != null)
							AppConstants.resultBitmap = BitmapEffects.toOldPhoto(BitmapHolder.bitmap);
						else
							AppConstants.resultBitmap = BitmapEffects.toOldPhoto(AppConstants.sourceBitmap);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();
						return null;
					}
					break;
				// A flip as the first step computes nothing. It takes the already flipped bitmap
				// in BitmapHolder as the result, so the next effect is layered on it.
				case R.drawable.effect_fliphorizontal_normal:
					if (BitmapHolder.bitmap != null && !BitmapHolder.bitmap.isRecycled())
						AppConstants.resultBitmap = BitmapHolder.bitmap;
					else
						AppConstants.resultBitmap = AppConstants.sourceBitmap;
					break;
				case R.drawable.effect_flipvertical_normal:
					if (BitmapHolder.bitmap != null && !BitmapHolder.bitmap.isRecycled())
						AppConstants.resultBitmap = BitmapHolder.bitmap;
					else
						AppConstants.resultBitmap = AppConstants.sourceBitmap;
					break;
				case R.drawable.effect_sepia_normal:
					try {
						if (BitmapHolder.bitmap != null)
							AppConstants.resultBitmap = BitmapEffects.toSepia(BitmapHolder.bitmap);
						else
							AppConstants.resultBitmap = BitmapEffects.toSepia(AppConstants.sourceBitmap);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();
						return null;
					}
					break;
				default:
					break;
				}
			}
			return AppConstants.resultBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs even when doInBackground returned null on out-of-memory. The held bitmap then
			// falls back to the last result or the source, and the second step still runs.
			if (AppConstants.resultBitmap != null
					&& !AppConstants.resultBitmap.isRecycled())
				BitmapHolder.bitmap = AppConstants.resultBitmap;
			else
				BitmapHolder.bitmap = AppConstants.sourceBitmap;
			// pd is assigned in onCreate and is not nulled in this class, so the second step
			// normally always runs.
			if (pd != null) {
				pd.dismiss();
				applyEffectAsync(nextEffectId);
			}
		}
	}

	/**
	 * Writes one bitmap as PNG, then recycles it. The last task to finish closes the screen, or warns
	 * and keeps it open if a save failed.
	 */
	class SaveBitmapTask extends AsyncTask<Void, Void, Void> {

		Bitmap bitmap;
		String path;

		/**
		 * Counting in the constructor rather than in onPreExecute means a task counts as pending
		 * from the moment Done builds it.
		 */
		public SaveBitmapTask(Bitmap bitmap, String path) {
			this.bitmap = bitmap;
			this.path = path;
			pendingSaveCount++;
		}

		@Override
		protected Void doInBackground(Void... params) {
			saveBitmap(bitmap, path);
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			// A failed write is still counted down; the screen then stays open with a warning
			// instead of finishing.
			pendingSaveCount--;
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			// Finish once every pending save has completed
			if (pendingSaveCount == 0) {
				if (pd != null) {
					pd.dismiss();
				}
				if (saveFailed) {
					Toast.makeText(EditActivity.this, getString(R.string.save_toast_warning),
							Toast.LENGTH_SHORT).show();
				} else {
					finishEditing();
				}
			}
		}
	}

	private boolean croppedSaved, erasedSaved;

	// Set by a save that could not open its file; the screen then stays open.
	private volatile boolean saveFailed;

	/**
	 * Read and written only on the main thread, in the task constructor and onPostExecute, so it
	 * needs no synchronisation.
	 */
	int pendingSaveCount = 0;

	/**
	 * Runs on a background thread. It deletes any old file first, so a failed open leaves no file
	 * at the path instead of the previous image.
	 */
	private void saveBitmap(Bitmap bmp, String path) {
		File fileObject = new File(path);
		if (fileObject.exists()) {
			fileObject.delete();
		}

		fileObject = null;

		Uri uriSavedImage = Uri.fromFile(new File(path));

		if (uriSavedImage == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			// Only the stream constructor throws here. On failure nothing is written and the
			// failure is recorded.
			out = new FileOutputStream(path);
			// PNG is lossless, so the quality argument of 100 is ignored by compress.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			saveFailed = true;
		} finally {
			StreamUtils.closeQuietly(out);
		}

		out = null;
	}

	/**
	 * From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool is requested
	 * to let both saves run in parallel.
	 */
	private void executeSaveTask(SaveBitmapTask saveBitmapTask) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			saveBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			saveBitmapTask.execute();
		}
	}

	/**
	 * Called only after every save has succeeded. It frees the view's resources, may show an ad,
	 * and returns the saved path when the caller asked for one.
	 */
	public void finishEditing() {
		eraseView.cleanUp();
		eraseView.destroyDrawingCache();
		if (AdManager.isAdLoaded(getApplication())) {
			AdManager.showAd(this);
		}
		// After an effect, the effect file and originalImagePath are removed. In both intent
		// branches originalImagePath equals editedImagePath, the file the erased bitmap was just
		// written to.
		if (effectApplied && effectImagePath != null && originalImagePath != null) {
			File f = new File(effectImagePath);
			if (f.exists()) {
				f.delete();
			}
			f = new File(originalImagePath);
			if (f.exists())
				f.delete();

			f = null;
		}
		// A result is set only when the launching intent carried the "result return" flag.
		// Otherwise the screen closes with the default result.
		if (sourcePath != null && sourcePath != ""
				&& getIntent().getBooleanExtra("result return", false)) {
			Intent data = new Intent();
			data.putExtra("path", sourcePath);
			setResult(RESULT_OK, data);
		}
		EditActivity.this.finish();
	}

	/**
	 * May show an ad before the default back handling closes the screen without saving.
	 */
	@Override
	public void onBackPressed() {
		if (AdManager.isAdLoaded(getApplication())) {
			AdManager.showAd(this);
		}
		super.onBackPressed();

	}
}
