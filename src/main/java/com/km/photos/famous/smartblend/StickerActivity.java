/*
 * Builds a photo-blending screen: it loads a background image from a file url or a built-in frame
 * template and shows it in a StickerView. The user can layer stickers, saved cut-outs, text images
 * and one semi-transparent gallery photo over it. The composite is then saved as a JPEG and handed
 * to ShareActivity. onCreate decodes the background right away when it is a drawable or already in
 * the ImageLoader disk cache. Otherwise it starts a BitmapLoadTask that calls back into
 * onBitmapLoaded. Every successful path ends in setupLayout, which inflates the editing layout and
 * wires the views that onClick, onActivityResult and SaveTask rely on.
 */
package com.km.photos.famous.smartblend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.photos.famous.R;
import com.km.photos.famous.ShareActivity;
import com.km.photos.famous.task.BitmapLoadTask;
import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.frame.FrameItem;
import com.km.photos.famous.frame.FrameTemplates;
import com.km.photos.famous.listeners.OnFrameSelectListener;
import com.km.photos.famous.cutpaste.util.cache.TextureCache;
import com.km.photos.famous.cutpaste.util.utils.AppConstants;
import com.km.photos.famous.cutpaste.util.utils.BitmapUtils;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.photos.famous.flickr.PhotoLicenseActivity;
import com.km.photos.famous.lwp.bean.WallpaperCatalog;
import com.km.photos.famous.textoverimageview.DrawViewLandScape;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem;
import com.km.photos.famous.utils.ColorPalette;
import com.km.photos.famous.utils.CustomProvider;
import com.km.photos.famous.utils.GestureTracker;
import com.km.photos.famous.utils.ImageItem;
import com.km.photos.famous.utils.StickerItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click handler, the frame-load callback and the tap listener for the StickerView,
 * so every user action and async result comes back through this one activity.
 */
public class StickerActivity extends Activity implements View.OnClickListener, OnFrameSelectListener,
		DrawViewLandScape.TapListener {

	/**
	 * Holds the cut-out thumbnails. It is created in setupLayout before listCutOuts uses it, and
	 * released in onDestroy.
	 */
	public TextureCache textureCache;
	private Point screenSize;
	private ProgressDialog progressDialog;
	/**
	 * Non-null only while a SaveTask is running. SaveTask creates it only when it is null and
	 * clears it when finished, so a second save cannot stack a second dialog.
	 */
	public ProgressDialog saveProgress;
	LinearLayout bottombar;
	private StickerView stickerView;
	private String url;
	private View textureMenu;
	private TextView saveButton;
	private String license;
	private boolean landscape;
	private RelativeLayout infoLayout;
	private TextView infoText;
	private int frameIndex = 0;
	/**
	 * The background photo. It stays null until it is decoded in onCreate or delivered to
	 * onBitmapLoaded, and setupLayout passes it to the StickerView only when it is non-null.
	 */
	Bitmap bitmap;
	/**
	 * Kept in a field so the dialog's Yes handler, which runs later, removes the item that was
	 * tapped.
	 */
	private Object pendingSticker;
	/**
	 * Its case in onActivityResult expects a "textimgurl" extra naming an image file that becomes
	 * a sticker.
	 */
	private final int textArtRequestCode = 1100;
	private boolean pastePhoto = false;
	int mode = 0;
	private LinearLayout opacityBar;
	private SeekBar opacitySeekBar;

	private RectF landscapeRect = new RectF();
	private RectF portraitRect = new RectF();
	/**
	 * The gallery photo layered over the background. It stays null until request code 1 returns,
	 * and the opacity seek bar changes nothing until then.
	 */
	OverlayBitmapItem photoOverlay;
	/**
	 * Set by saveBitmap even when writing fails. SaveTask reads it only after a successful save.
	 */
	private File savedFile;
	/**
	 * Written by decodeSampledBitmap from the EXIF orientation, which resets it to 0 on each call.
	 */
	private int rotation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// -1 is the "no frame chosen" marker. Together with a missing url extra, it sends the
		// screen to finish().
		frameIndex = intent.getIntExtra("frameindex", -1);
		pastePhoto = intent.getBooleanExtra("paste_photo", false);
		String imageUrl = getIntent().getStringExtra("url");
		license = getIntent().getStringExtra("license");
		landscape = getIntent().getBooleanExtra("isLandscape", false);
		// The url extra takes precedence over frameindex. With neither present, the screen closes.
		if ((frameIndex != -1 || imageUrl != null) && bitmap == null) {
			FrameItem item = null;
			if (imageUrl != null) {
				item = FrameTemplates.createCenteredFrame(this, 480, 800, "file://" + imageUrl, false);
			} else {
				// Indexes the built template list directly, so frameIndex must be a valid position
				// in it.
				item = FrameTemplates.buildFrameItems(this, 1).get(frameIndex);
			}

			// Drawable uris are decoded synchronously from resources, so the layout can be built
			// at once.
			if (item.getPath().contains("drawable://")) {
				bitmap = Dimens.decodeBitmap(this, WallpaperCatalog.resourceIdForUri(item.getPath()));
				// Orientation follows the aspect ratio. An 800x480 image locks landscape, while a
				// square or taller image locks portrait.
				if (bitmap.getWidth() > bitmap.getHeight()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					landscape = true;
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					landscape = false;
				}
				setupLayout();
			} else {
				ImageLoader loader = ImageLoader.getInstance();
				// A disk-cache hit is decoded synchronously, scaled against the current display
				// metrics.
				if (loader.getDiskCache().get(item.getPath()).exists()) {
					String path = loader.getDiskCache().get(item.getPath()).getAbsolutePath();
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					final DisplayMetrics metrics = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(metrics);
					bitmap = BitmapUtils.decodeScaledFile(path, metrics);

					if (bitmap.getWidth() > bitmap.getHeight()) {
						landscape = true;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						landscape = false;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					setupLayout();
				} else {
					// On a cache miss the image size is not yet known, so the isLandscape extra
					// chooses the orientation until the load finishes.
					if (landscape) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					BitmapLoadTask loadTask = new BitmapLoadTask(this, item.getPath(), this, false);
					loadTask.execute();

					// A placeholder layout is shown while BitmapLoadTask runs. onBitmapLoaded
					// replaces it through setupLayout.
					setContentView(R.layout.activity_sticker_cp);
				}

			}

		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Runs on both the placeholder layout and the editing layout, hiding the license link
		// whenever no license extra was passed.
		if (license == null) {
			findViewById(R.id.licenseView).setVisibility(View.GONE);
		}
		super.onResume();
	}

	private void showInstructions() {
		infoText.setText(getString(R.string.label_screen_1_paste_message));
		saveButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Called once the background bitmap is available, from onCreate or from onBitmapLoaded. Every
	 * view field used by the handlers is assigned here.
	 */
	private void setupLayout() {
		setContentView(R.layout.activity_sticker_blendphoto);
		if (license == null) {
			findViewById(R.id.licenseView).setVisibility(View.GONE);
		}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.text_saving_image));
		progressDialog.setCancelable(false);

		screenSize = getScreenSize(wm.getDefaultDisplay());

		// Load configuration related stuff
		textureCache = new TextureCache(this, 150, 150);

		// Load all views and init
		stickerView = (StickerView) findViewById(R.id.sticker);

		textureMenu = findViewById(R.id.textureMenuLayout);
		// The cut-out strip and its toggle exist only in paste mode. textureCache must already be
		// created before listCutOuts runs.
		findViewById(R.id.tv_texture).setVisibility(pastePhoto ? View.VISIBLE : View.GONE);
		if (pastePhoto) {
			listCutOuts();
		}
		bottombar = (LinearLayout) findViewById(R.id.bottombar);

		stickerView.setOnActionListener(this);

		saveButton = (TextView) findViewById(R.id.imageButtonIcSave);

		infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);

		opacityBar = (LinearLayout) findViewById(R.id.linearLayout_seekbar);

		opacitySeekBar = (SeekBar) findViewById(R.id.seekBarOpacity);

		// The range 0 to 255 matches a bitmap alpha, so the progress value is passed to the
		// overlay unchanged. The overlay starts at 100.
		opacitySeekBar.setMax(255);
		opacitySeekBar.setProgress(100);

		opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Before a gallery photo has been placed, moving the slider only changes the value
				// that is applied later on placement.
				if (photoOverlay != null) {
					photoOverlay.setAlpha(progress);
					stickerView.invalidate();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		randomColor = pickRandom(ColorPalette.colors);

		Intent intent = getIntent();

		if (intent != null) {

			try {
				url = intent.getStringExtra("url");

				findViewById(R.id.imageBottomBar).setVisibility(View.VISIBLE);
				// A null bitmap leaves the StickerView without a background photo, and the screen
				// still opens.
				if (bitmap != null) {
					stickerView.setPhoto(bitmap);

					stickerView.invalidate();
				}

			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.text_unable_to_load_photo), Toast.LENGTH_LONG).show();
				finish();
			}
		}

		showInstructions();
	}

	private int randomColor;

	/**
	 * colorArray must be non-empty, because Random.nextInt(0) throws IllegalArgumentException.
	 */
	public static int pickRandom(int[] colorArray) {
		return colorArray[new Random().nextInt(colorArray.length)];
	}

	/**
	 * Decodes a picked photo in two passes: first only the bounds, then a power-of-two subsampled
	 * decode. The result is rotated upright using the EXIF orientation.
	 */
	private Bitmap decodeSampledBitmap(String filePath) throws IOException {

		Display display = this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		File file = new File(filePath);

		// Decode bounds
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(file);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}

		// If reading EXIF throws IOException, rotation stays 0 and the image is used as decoded.
		rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(filePath);

			// We only recognize a subset of orientation tag values
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			// rotation values for EXIF formats
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
			}

			Log.v("KM", "Angle =" + rotation);

		} catch (IOException e) {

		}

		// The target is the smaller display dimension, so the decoded image is never sampled below
		// the screen's short side.
		int targetSize = (width < height) ? width : height;

		// Calculate the (closest) inSampleSize.
		int scaleFactor = 1;
		int photoWidth = options.outWidth;
		int photoHeight = options.outHeight;
		// Both halves must stay at or above the target, and height is only halved while width
		// still qualifies. For example, 4000x3000 with a target of 1080 goes to 2000x1500 (factor
		// 2), then 1000 < 1080 stops, so the factor is 2.
		while ((photoWidth /= 2) >= targetSize && (photoHeight /= 2) >= targetSize) {
			scaleFactor *= 2;
		}

		// Decode the image.
		BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
		bmpOptions.inSampleSize = scaleFactor;
		Bitmap bitmap;
		in = new FileInputStream(file);
		try {
			bitmap = BitmapFactory.decodeStream(in, null, bmpOptions);
		} finally {
			in.close();
		}

		// The original bitmap is recycled after rotating, so only the rotated copy is returned.
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			bitmap.recycle();
			return rotatedBitmap;
		}
		return bitmap;
	}

	@SuppressLint("NewApi")
	@Deprecated
	private static Point getScreenSize(Display display) {
		Point size = new Point();

		try {
			display.getSize(size);
		} catch (NoSuchMethodError e) {
			// API level < 13
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		return size;
	}

	/** Paste: a thumbnail per cut-out saved in CUT_DIR; a tap places it as a sticker. */
	private void listCutOuts() {
		// listFiles returns null when the directory is missing, and the loop condition then adds
		// no thumbnails.
		File[] files = new File(AppConstants.CUT_DIR).listFiles();
		// Converts 64 dp to pixels. At a density of 2.0, each thumbnail is 128x128 px.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		for (int i = 0; files != null && i < files.length; i++) {
			final String path = files[i].getPath();
			ImageView thumb = new ImageView(this);
			thumb.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			textureCache.load(path, thumb);
			thumb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					addStickerFromPath(path);
				}
			});
			((LinearLayout) textureMenu).addView(thumb);
		}
	}

	/**
	 * Uses INVISIBLE instead of GONE, so the menu keeps its space in the layout while hidden.
	 */
	public void onTextureChoose(View view) {

		if (textureMenu.getVisibility() == View.VISIBLE) {
			textureMenu.setVisibility(View.INVISIBLE);
		} else {
			textureMenu.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.tv_GalleryImage: {
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("isLandscape", landscape);
			intent.putExtra("blendScreen", true);
			// Request code 1 comes back to the gallery-photo branch of onActivityResult.
			this.startActivityForResult(intent, 1);
			break;
		}

		case R.id.imageButtonActivityStickerCloseNotification: {
			infoLayout.setVisibility(View.INVISIBLE);
			break;
		}
		case R.id.imageButtonIcDone: {
			finish();
			break;
		}
		case R.id.tv_opacity: {
			if (opacityBar.isShown()) {
				opacityBar.setVisibility(View.GONE);
			} else {
				opacityBar.setVisibility(View.VISIBLE);
			}
			break;
		}

		case R.id.imageButtonIcSave: {
			// Saving only starts when the StickerView reports it has images. Otherwise the user is
			// asked to add a sticker first.
			if (stickerView.hasImages()) {
				new SaveTask().execute(new Void[0]);
			} else {
				Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
			}
			break;
		}

		}
	}

	public void onClickMagnifyingSetting(View v) {
	}

	/**
	 * Returns true only when the JPEG write, the MediaStore insert and the change notification all
	 * finish without an exception. Any exception is logged and gives false.
	 */
	private boolean saveBitmap(Bitmap finalImage) {

		File dir = getSaveDirectory();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond timestamp keeps the names of successive saves distinct.
		String fileName = "waterfalls" + System.currentTimeMillis() + ".jpg";

		savedFile = new File(dir, fileName);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(savedFile);
			finalImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();

			// Insert into MediaStore.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DATA, savedFile.getPath());
			// lastModified is read after flush, so it reflects the write just made.
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, savedFile.lastModified());
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Uri uri = CustomProvider.getUri(savedFile);

			getContentResolver().notifyChange(uri, null);

			return true;

		} catch (Exception e) {
			Log.v("KM", "Error saving collage", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
	 * thread. The saved flag carries the outcome from the worker to onSaveFinished.
	 */
	class SaveTask extends AsyncTask<Object, Void, Object> {

		private boolean saved = false;

		@Override
		protected Object doInBackground(Object[] params) {
			return saveImage((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSaveFinished((Void) result);
		}

		@Override
		protected void onPreExecute() {
			// Reuses an existing dialog instead of creating and showing a second one.
			if (saveProgress == null) {
				saveProgress = new ProgressDialog(StickerActivity.this);
				saveProgress.setCancelable(false);
				saveProgress.setTitle("Please Wait");
				saveProgress.setMessage("Save process in progress....");
				saveProgress.show();
			}
		}

		protected Void saveImage(Void... params) {

			Bitmap textureBitmap = stickerView.getTextureBitmap();
			saved = saveBitmap(textureBitmap);
			return null;
		}

		protected void onSaveFinished(Void result) {

			if (saveProgress != null) {
				saveProgress.dismiss();
				saveProgress = null;
			}

			// On success, it opens ShareActivity with the saved path and closes this screen. On
			// failure, it stays open so the user can retry.
			if (saved) {

				Intent intent = new Intent(StickerActivity.this, ShareActivity.class);
				intent.putExtra("savedImagePath", savedFile.getAbsolutePath());

				startActivity(intent);

				finish();

			} else {
				Toast.makeText(StickerActivity.this, getString(R.string.save_toast_warning), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns DCIM/Camera when that directory exists. Otherwise it takes the DCIM subfolder with
	 * the most entries, and falls back to the public Pictures directory.
	 */
	public File getSaveDirectory() {
		File preferredPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File preferredDir = new File(preferredPath, "Camera");
		
		if (preferredDir.exists() && preferredDir.isDirectory()) {
			return preferredDir;
		}
		
		// Otherwise pick the fullest folder, skipping thumbnails and Facebook
		File maxSizeDir = null;
		File dirs[] = preferredPath.listFiles();
		if (dirs != null && dirs.length > 0) {
			int maxSize = 0;
			for (File dir : dirs) {
				// The strict greater-than keeps the first folder on a tie. Because maxSize starts
				// at 0, an empty folder is never chosen.
				if (dir.isDirectory() && dir.listFiles() != null && dir.listFiles().length > maxSize
						&& !dir.getName().equalsIgnoreCase(".thumbnails")
						&& !dir.getName().equalsIgnoreCase("Facebook")) {
					maxSize = dir.listFiles().length;
					maxSizeDir = dir;
				}
			}
		}
		
		if (maxSizeDir != null) {
			return maxSizeDir;
		} else {
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
	}

	@Override
	protected void onDestroy() {
		// Both fields are null when setupLayout never ran, for example when onCreate finished
		// early or the load was still pending.
		if (textureCache != null) {
			textureCache.release();
		}

		if (stickerView != null) {
			stickerView.recycleImages();
		}
		super.onDestroy();
	}

	@Override
	public void onObjectTapped(Object item, GestureTracker.TouchEvent event) {
		// Only taps that land inside a sticker, overlay or image item open the delete
		// confirmation. Other taps are ignored.
		if ((item instanceof StickerItem && ((StickerItem) item).contains(event.getX(), event.getY()))
				|| (item instanceof OverlayBitmapItem && ((OverlayBitmapItem) item).contains(event.getX(), event.getY()))
				|| (item instanceof ImageItem && ((ImageItem) item).contains(event.getX(), event.getY()))) {
			pendingSticker = item;
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			View alertDialogView = getLayoutInflater().inflate(R.layout.layout_dialog_cp, null, false);
			alertDialog.setView(alertDialogView);
			Button mYesButton = (Button) alertDialogView.findViewById(R.id.buttonDialogYes);
			Button mNoButton = (Button) alertDialogView.findViewById(R.id.buttonDialogNo);

			final AlertDialog dialog = alertDialog.create();
			dialog.show();

			mYesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					stickerView.removeImage(pendingSticker);
					dialog.dismiss();
				}
			});
			mNoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onShapeDrawn(RectF rectangle, Path path, List<Point> points) {
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		// A failed load closes the screen, because there is no background to edit.
		if (bitmap != null) {
			this.bitmap = bitmap;

			if (this.bitmap.getWidth() > this.bitmap.getHeight()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			setupLayout();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1001 delivers sticker paths, textArtRequestCode a text image, and 1
		// is the gallery photo picked in onClick.
		switch (requestCode) {

		case (1001): {
			if (resultCode == Activity.RESULT_OK) {
				// Each path is loaded synchronously through ImageLoader, and paths that fail to
				// decode are skipped.
				ArrayList<String> stickerList = data.getStringArrayListExtra("StickerpathList");
				if (stickerList == null) {
					return;
				}

				for (int i = 0; i < stickerList.size(); i++) {
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(stickerList.get(i));
					if (bitmap != null) {
						StickerItem sticker = new StickerItem(bitmap, getResources());
						stickerView.addImage(sticker);
						// Centres the sticker horizontally and places it a third of the way down.
						// For example, with a 900x1500 view and a 300x300 bitmap, the offset is
						// {300, 400}.
						int addOffset[] = { stickerView.getWidth() / 2 - bitmap.getWidth() / 2,
								stickerView.getHeight() / 3 - bitmap.getHeight() / 3 };

						stickerView.placeImageAt(this, true, addOffset);

					}
				}

				stickerView.invalidate();
			}

			break;
		}

		case textArtRequestCode: {
			if (resultCode == RESULT_OK && data != null) {
				String path = data.getStringExtra("textimgurl");
				if (path != null) {
					addStickerFromPath(path);
				}
			}

			break;
		}

		case (1): {
			if (resultCode == RESULT_OK && data != null) {
				String path = data.getStringExtra("path");
				if (path != null) {
					try {

						Bitmap bitmap = decodeSampledBitmap(path);

						Resources res = getResources();

						// Removes the most recently added image, whichever kind it is, before the
						// new photo overlay is added.
						if (stickerView.getImages().size() > 0) {
							stickerView.removeImage(stickerView.getImages().get(stickerView.getImages().size() - 1));
						}

						photoOverlay = new OverlayBitmapItem(bitmap, res);
						photoOverlay.setSelected(false);
						stickerView.addImage(photoOverlay);

						int vw = stickerView.getWidth();
						int vh = stickerView.getHeight();
						int bw = bitmap.getWidth();
						int bh = bitmap.getHeight();

						RectF rect;
						Log.v("test ", "vw,vh,bw,bh" + vw + " " + vh + " " + bw + " " + bh);
						if (landscape) {
							// The photo keeps its decoded size, centred in the view. For example,
							// with vw=1080, vh=1920, bw=600 and bh=400, the rect is (240, 760,
							// 840, 1160).
							rect = new RectF(vw / 2 - bw / 2, vh / 2 - bh / 2, vw / 2 + bw / 2, vh / 2 + bh / 2);
							Log.v("test landscpe", "rect: " + rect);

						} else {
							rect = new RectF(stickerView.getWidth() / 2 - bitmap.getWidth() / 2, stickerView.getHeight() / 2 - bitmap.getHeight() / 2,
									stickerView.getWidth() / 2 + bitmap.getWidth() / 2, stickerView.getHeight() / 2 + bitmap.getHeight() / 2);
							Log.v("test portrait", "rect: " + rect);

						}

						stickerView.placeImageIn(this, rect);
						// Applies the slider's current value, so a new photo matches the opacity
						// already chosen.
						photoOverlay.setAlpha(opacitySeekBar.getProgress());
						stickerView.invalidate();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		}
	}

	/**
	 * Decodes the file at full size and places it like the picker's stickers. A file that fails to
	 * decode adds nothing.
	 */
	private void addStickerFromPath(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			StickerItem sticker = new StickerItem(bitmap, getResources());
			stickerView.addImage(sticker);
			int addOffset[] = { stickerView.getWidth() / 2 - bitmap.getWidth() / 2, stickerView.getHeight() / 3 - bitmap.getHeight() / 3 };

			stickerView.placeImageAt(this, true, addOffset);
			stickerView.invalidate();
		}
	}

	public void showPhotoLicense(View view) {
		if (license != null) {
			Intent licenseIntent = new Intent(this, PhotoLicenseActivity.class);
			licenseIntent.putExtra("license", license);
			startActivity(licenseIntent);
		}
	}

	@Override
	public void onBackPressed() {
		// Shows an interstitial through AdManager when one is already loaded, then lets the normal
		// back handling close the screen.
		if (com.ads.core.AdManager.isAdLoaded(getApplication())) {
			com.ads.core.AdManager.showAd(this);
		}
		super.onBackPressed();
	}
}
