/*
 * Lets the user fill a landscape designer frame with photos and save the result as a JPEG. Setup
 * reads the frame index and the required photo count from the intent, builds the frame bitmap on a
 * background task, and lays out placeholder slots in the draw view. Tapping a slot stores its
 * position and opens the gallery; the returned path is decoded off the UI thread and placed into
 * that slot. Saving goes ahead only when the count of placed photos equals the required count: the
 * view is drawn to a bitmap, cropped to its non-zero pixels, written to a DCIM or Pictures folder
 * and passed to the share screen.
 */
package com.km.photos.famous.designerframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ads.core.AdManager;
import com.km.photos.famous.R;
import com.km.photos.famous.ShareActivity;
import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.photos.famous.textoverimageview.DrawViewForDesignerFrame;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem;
import com.km.photos.famous.utils.BitmapLoader;
import com.km.photos.famous.utils.CustomProvider;
import com.km.photos.famous.utils.GestureTracker;
import com.km.photos.famous.utils.ImageItem;
import com.km.photos.famous.utils.StickerItem;
import com.km.photos.famous.utils.WallpaperPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ActivityDesignerFrameLandscape extends Activity implements View.OnClickListener,
		DrawViewForDesignerFrame.OnTapListener, DrawViewForDesignerFrame.OnButtonClickListener {

	/**
	 * Holds the slots, placed items and frame; every geometry lookup maps slot rectangles through
	 * it into view coordinates.
	 */
	private DrawViewForDesignerFrame drawView;
	/**
	 * Display size in pixels; it bounds photo decoding at half of each side and is passed to
	 * initSlots.
	 */
	private Point screenSize;
	private View shapeSelectionLayout;
	/**
	 * One-based slot position from the last onSlotTapped, read later by addPhoto once the gallery
	 * returns.
	 */
	private int selectedPosition;
	private ProgressDialog savingDialog;
	/**
	 * Set by saveToFile before the write and read by SaveCollageTask.onPostExecute to pass the
	 * path to the share screen.
	 */
	private File savedFile;
	private int frameIndex = 0;
	private int layoutIndex = 0;
	/**
	 * Number of photos the frame expects; defaults to 1 when the intent has no extra, and gates
	 * saving in onClick.
	 */
	int photoSelectionCount;
	int placedImageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupDrawView, because it looks up the draw view and the
		// shape layout by id.
		setContentView(R.layout.activity_designer_frame_landscape);
		placedImageCount = (0);

		savingDialog = new ProgressDialog(this);
		savingDialog.setMessage(getString(R.string.text_saving_image));
		savingDialog.setCancelable(false);

		shapeSelectionLayout = findViewById(R.id.layoutShapeselection);

		setupDrawView();
		if (AdManager.isAdLoaded(getApplication())) {
			AdManager.showAd(this);
		}
	}

	private static Point getScreenSize(Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		Point point = new Point();
		point.x = metrics.widthPixels;
		point.y = metrics.heightPixels;

		return point;
	}

	private void setupDrawView() {
		screenSize = getScreenSize(this);
		drawView = (DrawViewForDesignerFrame) findViewById(R.id.drawViewForDesigner);
		drawView.setFreHandDrawMode(false);
		drawView.setOnTapListener(this);
		drawView.setOnButtonClickListener(this);
		// The add-photo placeholder is decoded without density scaling, so it keeps its resource
		// pixel size in every slot.
		Bitmap photoBitmap = loadBitmap(R.drawable.btn_addphoto, false);
		// frameIndex indexes FrameLayouts.layoutIds directly, so an out-of-range extra throws
		// here; a missing extra falls back to 0.
		frameIndex = getIntent().getIntExtra("frameindex", 0);
		photoSelectionCount = getIntent().getIntExtra("fnumberofPhotoSelection", 1);

		layoutIndex = FrameLayouts.layoutIds[frameIndex];
		drawView.setLaout(layoutIndex);

		// The frame bitmap is built in the background while initSlots runs at once, so the slots
		// show before the frame does.
		new FrameLoadTask().execute(frameIndex);

		drawView.initSlots(layoutIndex, photoBitmap, screenSize);
	}

	private int pendingIndex = -1;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the one launchGallery uses. Any other result code, such as a cancel,
		// leaves the view unchanged.
		case 1:
			if (resultCode == RESULT_OK) {
				String photoPath = data.getStringExtra("path");
				if (photoPath != null) {
					new AsyncTask<String, Void, Boolean>() {
						ProgressDialog dialog;

						@Override
						protected Boolean doInBackground(String... params) {
							try {
								// Decoding a full photo can be slow, so addPhoto runs here rather
								// than on the UI thread.
								return addPhoto(params[0]);
							} catch (Exception e) {
								Log.v("KM", "Error while adding", e);
							}
							return false;
						}

						@Override
						protected void onPreExecute() {
							dialog = new ProgressDialog(ActivityDesignerFrameLandscape.this);
							dialog.setMessage(getString(R.string.text_loading_picture_in_frame));
							dialog.setCancelable(false);
							dialog.show();
						}

						@Override
						protected void onPostExecute(Boolean photoAdded) {
							onPhotoAdded(photoAdded);
						}

						protected void onPhotoAdded(Boolean added) {
							dialog.dismiss();
							drawView.invalidate();
							// A false result means either the decode returned null or addPhoto
							// threw; both end in the same toast.
							if (!added) {
								Toast.makeText(ActivityDesignerFrameLandscape.this, getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG)
										.show();
							}
						}
					}.execute(photoPath);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.text_unable_to_load_photo), Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	private boolean addPhoto(String photoPath) {
		// Each slot row is {centerX, centerY, width, height}. Geometry comes from the tapped slot
		// (selectedPosition is one-based). For example, center (300, 200) with size 200x100 gives
		// left 200, top 150, right 440, bottom 290, because right and bottom get 40 extra.
		float[][] allXY = FrameLayouts.getSlotCoordinates(layoutIndex);
		float centerX = allXY[selectedPosition - 1][0];
		float centerY = allXY[selectedPosition - 1][1];
		float width = allXY[selectedPosition - 1][2];
		float height = allXY[selectedPosition - 1][3];
		float left = centerX - width / 2f;
		float top = centerY - height / 2f;
		float right = centerX + width / 2f + 40f;
		float bottom = centerY + height / 2f + 40f;

		RectF rectF = new RectF(left, top, right, bottom);

		// The decode is bounded to half the screen on each side to limit memory for a photo that
		// only fills one slot.
		Bitmap photoBitmap = BitmapLoader.decodeSampledBitmap(this, photoPath, screenSize.x / 2, screenSize.y / 2);

		// The padded rectangle is mapped to view coordinates for fitting, while the item keeps the
		// unmapped one as its frame rectangle.
		RectF frameRect = drawView.mapToViewRect(rectF);

		if (photoBitmap == null) {
			return false;
		} else {
			OverlayBitmapItem item = new OverlayBitmapItem(photoBitmap, getResources());
			item.setFrameRect(rectF);
			item.setPath(photoPath);
			item.setInFrame(true);
			item.setSelected(false);
			// The view is changed on the UI thread only; this method runs in doInBackground.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					drawView.addImage(item);
					drawView.fitImageToRect(getBaseContext(), frameRect);
					// markSlotFilled takes an index one below the position reported by onSlotTapped.
					drawView.markSlotFilled(selectedPosition - 1);
				}
			});
			// True is returned as soon as the runnable is posted, before the view has actually
			// added the item.
			return true;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgViewSave:

			// The count is rebuilt on every save press, so removals through showItemMenu are
			// reflected. Only OverlayBitmapItem entries count; stickers and other items do not.
			placedImageCount = 0;
			for (int i = 0; i < drawView.getImages().size(); i++) {
				if (drawView.getImages().get(i) instanceof OverlayBitmapItem) {
					placedImageCount++;
				}
			}
			shapeSelectionLayout.setVisibility(View.GONE);
			// For example, a frame needing 3 photos with only 2 placed shows the toast below and
			// saves nothing.
			if (photoSelectionCount == placedImageCount) {
				drawView.setFreHandDrawMode(false);
				// the view draws itself for export while this flag is set
				drawView.isCapturing = true;
				Bitmap bitmap = captureDrawView();
				drawView.isCapturing = (false);
				try {
					saveCollage(bitmap);
				} catch (FileNotFoundException e) {
					Toast.makeText(this, getString(R.string.text_unable_to_save_frame_check_disk_space), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

	private Bitmap captureDrawView() {
		// Captures at the view's current size, so the view must already be laid out with a
		// non-zero width and height.
		Bitmap bitmap = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawView.draw(c);

		return bitmap;
	}

	/**
	 * Crops and writes the captured bitmap off the UI thread, then either opens the share screen
	 * and finishes this activity or shows a warning.
	 */
	public class SaveCollageTask extends AsyncTask<Void, Void, Void> {

		Bitmap collageBitmap;
		boolean saved = false;

		public SaveCollageTask(Bitmap cb) {
			collageBitmap = cb;
		}

		@Override
		protected void onPreExecute() {
			savingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A bitmap recycled before the task runs is skipped, which leaves saved false and ends
			// in the warning toast.
			if (collageBitmap.isRecycled()) {
				return null;
			}

			collageBitmap = cropToContent(collageBitmap);
			saved = saveToFile(collageBitmap);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			savingDialog.dismiss();
			if (saved) {
				Intent intent_share = new Intent(ActivityDesignerFrameLandscape.this, ShareActivity.class);
				intent_share.putExtra("savedImagePath", savedFile.getAbsolutePath());
				startActivity(intent_share);
				finish();
			} else {
				Toast.makeText(ActivityDesignerFrameLandscape.this, getString(R.string.save_toast_warning), Toast.LENGTH_LONG).show();
			}

			// The bitmap is recycled whether or not the save worked, since it is not used after
			// this point.
			if (collageBitmap != null) {
				collageBitmap.recycle();
				collageBitmap = null;
			}

			super.onPostExecute(result);
		}
	}

	private void saveCollage(Bitmap collageBitmap) throws FileNotFoundException {
		new SaveCollageTask(collageBitmap).execute();
	}

	private boolean saveToFile(Bitmap collageBitmap) {
		final File dir = getSaveDirectory();
		// The current time in milliseconds keeps names distinct between saves made at different
		// moments.
		final String fileName = "Taj" + System.currentTimeMillis() + ".jpg";
		savedFile = new File(dir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(savedFile);
			try {
				// Quality 100 is the JPEG maximum; the stream is closed in the finally block even
				// when compress or flush throws.
				collageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			// The new file is registered in the media store with its path and modification time so
			// gallery apps can list it.
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, savedFile.getPath());
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, savedFile.lastModified());

			ContentResolver cr = getContentResolver();
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Uri uri = CustomProvider.getUri(savedFile);

			getContentResolver().notifyChange(uri, null);
			return true;
		} catch (Exception ex) {
			Log.v("KM", "Error saving collage", ex);
		}
		return false;
	}

	/**
	 * Picks DCIM/Camera when it exists; otherwise the DCIM subfolder holding the most entries;
	 * otherwise the public Pictures folder.
	 */
	public File getSaveDirectory() {
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDirectory = new File(file, "Camera");
		if (cameraDirectory.exists() && cameraDirectory.isDirectory()) {
			return cameraDirectory;
		}

		file = null;

		File backup = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File[] files = backup.listFiles();

		if (files != null && files.length > 0) {

			int maxPicturesCount = 0;
			for (File directory : files) {
				// The count must be strictly greater, so an empty folder is never picked and the
				// first folder wins a tie. For example, with A holding 5 entries and B holding 8,
				// B is chosen.
				if (directory.isDirectory() && directory.listFiles() != null && directory.listFiles().length > maxPicturesCount
						&& !directory.getName().equalsIgnoreCase(".thumbnails") && !directory.getName().equalsIgnoreCase("Facebook")) {
					maxPicturesCount = directory.listFiles().length;
					file = directory;
				}
			}
		}

		if (file != null) {
			return file;
		}

		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * Trims the bitmap to the box of pixels whose value is non-zero. For example, content in
	 * columns 10..110 gives x 10 and width 101. This makes one getPixel call per pixel, so it runs
	 * only on the save task's background thread.
	 */
	private Bitmap cropToContent(Bitmap bmp) {

		int x = 0, y = 0, width = 0, height = 0;
		int min_x = bmp.getWidth();
		int min_y = bmp.getHeight();
		int max_x = 0;
		int max_y = 0;

		for (int i = 0; i < bmp.getWidth(); i++) {
			for (int j = 0; j < bmp.getHeight(); j++) {
				// Any non-zero ARGB value counts as content; only fully transparent black pixels
				// are treated as empty.
				if (bmp.getPixel(i, j) != 0) {
					if (min_y > j) {
						min_y = j;
					}
					if (max_y < j) {
						max_y = j;
					}
					if (min_x > i) {
						min_x = i;
					}
					if (max_x < i) {
						max_x = i;
					}
				}
			}
		}
		x = min_x;
		y = min_y;
		width = max_x - min_x + 1;
		height = max_y - min_y + 1;

		// When no pixel is set, min stays above max and the width is below one, so the uncropped
		// bitmap is returned.
		if (width > 0 && height > 0) {
			return Bitmap.createBitmap(bmp, x, y, width, height);
		}

		return bmp;
	}

	@Override
	protected void onDestroy() {
		// Resets the shared text preferences so the next screen starts with white text, font 0 and
		// style 0.
		WallpaperPrefs.setText(this, "Acme");
		WallpaperPrefs.setTextColor(this, Color.WHITE);
		WallpaperPrefs.setFontIndex(this, 0);
		WallpaperPrefs.setTextStyle(this, 0);
		super.onDestroy();
	}

	private Bitmap loadBitmap(int resId, boolean scale) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			// RGB_565 halves the memory of ARGB_8888 but drops the alpha channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			if (scale) {
				options.inScaled = true;
			} else {
				options.inScaled = false;
			}
			// Returns null when decoding throws, after logging the error.
			bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
		} catch (Exception e) {
			Log.v("KM", "Error Getting Bitmap ", e);
		}
		return bitmap;
	}

	private void launchGallery() {
		try {
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("isLandscape", true);
			intent.putExtra("designerscreen", true);
			// Request code 1 routes the chosen path back through onActivityResult.
			startActivityForResult(intent, 1);

		} catch (Exception e) {
			Log.v("KM", "Error launching Gallery App", e);
			Toast.makeText(this, getString(R.string.text_you_dont_have_a_gallery_app_to_select), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSlotTapped(int shapeIndex, int position) {
		// The position must be stored before the gallery opens, since addPhoto reads it only after
		// the result comes back.
		selectedPosition = position;
		shapeSelectionLayout.setVisibility(View.GONE);
		launchGallery();
	}

	@Override
	public void showItemMenu(final Object item, final GestureTracker.TouchEvent touchEvent) {
		// A null item shows no dialog. An item of another type gets a dialog with the title and no
		// options.
		if (item != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(ActivityDesignerFrameLandscape.this);
			alert.setTitle(getString(R.string.text_choose_your_option));

			if (item instanceof OverlayBitmapItem) {
				alert.setItems(getResources().getStringArray(R.array.Options1), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Only option 0 removes the item; any other choice closes the dialog
						// without changes.
						case 0:
							drawView.removeImage(item);
							if (item instanceof OverlayBitmapItem) {
								// Freeing the slot under the touch point lets the user tap it
								// again and pick a new photo.
								selectFrameAt(touchEvent);
							}
							drawView.invalidate();
							break;
						}
					}
				});
			} else if (item instanceof ImageItem) {
				alert.setItems(getResources().getStringArray(R.array.Options1), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							drawView.removeImage(item);
							if (item instanceof ImageItem) {
								drawView.invalidate();
							}
							break;
						}
					}
				});
			} else if (item instanceof StickerItem) {
				alert.setItems(getResources().getStringArray(R.array.Options1), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							drawView.removeImage(item);
							if (item instanceof StickerItem) {
								drawView.invalidate();
							}
							break;
						}
					}
				});
			}

			alert.create().show();
		}
	}

	/**
	 * Finds the slot containing the touch point and marks it empty by its zero-based index. Unlike
	 * addPhoto, these rectangles have no 40-pixel padding. Overlapping slots resolve to the first
	 * in array order, and a touch outside every slot changes nothing.
	 */
	private void selectFrameAt(GestureTracker.TouchEvent touchEvent) {
		float[][] allXY = FrameLayouts.getSlotCoordinates(layoutIndex);

		for (int i = 0; i < allXY.length; i++) {
			float centerX = allXY[i][0];
			float centerY = allXY[i][1];
			float width = allXY[i][2];
			float height = allXY[i][3];
			float left = centerX - width / 2f;
			float top = centerY - height / 2f;
			float right = centerX + width / 2f;
			float bottom = centerY + height / 2f;

			RectF frameRect = new RectF(left, top, right, bottom);
			frameRect = drawView.mapToViewRect(frameRect);
			if (frameRect.contains(touchEvent.getX(), touchEvent.getY())) {
				drawView.markSlotEmpty(i);
				break;
			}
		}
	}

	private class FrameLoadTask extends AsyncTask<Integer, Void, Bitmap> {

		private Bitmap frameBitmap;
		ProgressDialog progressDialog;
		private int frameResId, overlayResId;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ActivityDesignerFrameLandscape.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.text_frame_creating));
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// The task parameter is ignored; the resource ids and the layout come from the
			// activity fields set in setupDrawView.
			frameResId = FrameLayouts.frameResIds[frameIndex];
			overlayResId = FrameLayouts.overlayResIds[frameIndex];
			frameBitmap = Dimens.createFrameBitmap(ActivityDesignerFrameLandscape.this, layoutIndex);
			return frameBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread, where the frame and overlay bitmaps can be given to the view.
			onFrameBuilt(result);
		}

		protected void onFrameBuilt(Bitmap result) {
			if (result != null) {
				// The two overlay resources are decoded here on the UI thread, not in
				// doInBackground.
				Bitmap left = Dimens.decodeBitmap(ActivityDesignerFrameLandscape.this, frameResId);
				Bitmap right = Dimens.decodeBitmap(ActivityDesignerFrameLandscape.this, overlayResId);
				drawView.setOverlayBitmaps(left, right);
				// Orientation follows the aspect ratio: for example, 800x600 is landscape, and a
				// square result falls to portrait.
				if (result.getWidth() > result.getHeight()) {
					drawView.setFrameBitmap(result, Dimens.landscape);
				} else {
					drawView.setFrameBitmap(result, Dimens.portrait);
				}
				drawView.invalidate();

			}
			try {
				// Any error thrown while dismissing the dialog is caught and ignored, so it never
				// stops the callback.
				progressDialog.dismiss();
			} catch (Throwable e) {

			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		// A loaded ad is shown before the default back handling finishes the activity.
		if (AdManager.isAdLoaded(getApplication())) {
			AdManager.showAd(this);
		}
		super.onBackPressed();
	}

}
