/*
 * Hosts a landscape photo-frame editor: it chooses a frame template, loads the background image,
 * builds a bitmap for the chosen slot shape on a background task, and lets the user fill slots
 * with gallery photos and add stickers, text art, typed text and freehand strokes on a
 * DrawViewLandScape. Setup runs from onCreate through setupViews, which either decodes the frame
 * image directly or starts a BitmapLoadTask whose result returns in onBitmapLoaded; both paths end
 * in FrameCreateTask, which rebuilds the static frameConfig and hands the slot bitmap to the view.
 * Results for request codes 0, 1, 1001 and 1100 are routed in onActivityResult. Saving captures
 * the view, trims transparent edges, writes a JPEG to a camera-style folder, registers it with the
 * media store and opens the share screen. Because frameConfig is static, it is shared with the
 * static buildFramePoints and with any other instance of this screen.
 */
package com.km.photos.famous;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.drawonphotolib.ColorPickerPanel;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushSelectedListener;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.photos.famous.flickr.PhotoLicenseActivity;
import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.frame.FrameItem;
import com.km.photos.famous.frame.FrameTemplates;
import com.km.photos.famous.listeners.OnFrameSelectListener;
import com.km.photos.famous.listeners.OnItemActionListener;
import com.km.photos.famous.lwp.bean.WallpaperCatalog;
import com.km.photos.famous.task.BitmapLoadTask;
import com.km.photos.famous.textoverimageview.DrawViewLandScape;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem;
import com.km.photos.famous.utils.ActivityHelper;
import com.km.photos.famous.utils.BitmapLoader;
import com.km.photos.famous.utils.ColorPalette;
import com.km.photos.famous.utils.CustomProvider;
import com.km.photos.famous.utils.GestureTracker;
import com.km.photos.famous.utils.ImageItem;
import com.km.photos.famous.utils.PickerPrefs;
import com.km.photos.famous.utils.StickerItem;
import com.km.photos.famous.utils.WallpaperPrefs;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Acts as the listener for its own buttons, the brush picker, frame selection, item actions and
 * the draw view's slot-button and tap callbacks, so all editing events come back to this one
 * activity.
 */
public class EditLandscapeScreen extends Activity implements View.OnClickListener, OnBrushSelectedListener,
		OnFrameSelectListener, OnItemActionListener, DrawViewLandScape.OnButtonClickListener, DrawViewLandScape.TapListener {

	/**
	 * Drawable resource id of the slot shape passed to Dimens.createShapeBitmap; it starts as the
	 * circle and changes only through the four shape click handlers.
	 */
	private int selectedShape;
	/**
	 * Template index from the "frameindex" extra; -1 means a centered frame is built around the
	 * loaded image instead of taking a template from a list.
	 */
	private int frameIndex = 0;
	/**
	 * Only set here and passed as the layer argument of setButtonImage, so that call receives 0
	 * each time.
	 */
	private int layerIndex = 0;
	private int pendingIndex = -1;
	private int randomColor;
	/**
	 * Static, so it outlives this activity and is read by the static buildFramePoints;
	 * FrameCreateTask overwrites it on each run, so slot geometry follows the last frame built.
	 */
	public static FrameItem frameConfig;
	Bitmap sourceBitmap;
	private DrawViewLandScape drawView;
	private int brushSize;
	private int brushOpacity;
	private View brushView;
	private int brushStyle;
	private int brushSpacing;
	private TextView addTextView;
	private TextView drawOnImageView;
	/**
	 * Created lazily by showBrushPopup and reused while it is still showing, so repeated taps
	 * toggle one panel instead of stacking new ones.
	 */
	public ColorPickerPanel brushStylePopup;
	private Brush drawingObject;
	private Point screenSize;
	private RelativeLayout colorLayout;
	private int brushColor;
	/**
	 * Stays null until onBrushSelected fills it from a chosen brush; showBrushPopup passes it to
	 * each newly created panel so the last brush settings carry over.
	 */
	private BrushSettings drawingSettings;
	/**
	 * Photo paths returned under request code 0, consumed by FrameStickerLoader in the background.
	 */
	private ArrayList<String> selectedPaths;
	/**
	 * One-based slot number from onButtonClick; loadPhotoIntoFrame subtracts 1 to index the
	 * frame's rects and rotated bounds.
	 */
	private int selectedFrameIndex;
	private TextView addStickersView;
	private TextView saveTextView;
	/**
	 * Chooses the template list passed to FrameTemplates.buildFrameItems: list 2 for collages,
	 * list 1 otherwise.
	 */
	private boolean collage;
	private ProgressDialog savingDialog;
	private TextView shapeSelectionView;
	private View shapeSelectionLayout;
	private ProgressDialog loadingDialog = null;
	/**
	 * Request code for the text-art screen; onActivityResult matches it to turn the returned text
	 * image into a sticker.
	 */
	private final int textArtRequestCode = 1100;

	int sdkVersion;
	ActivityHelper helper;

	/**
	 * Present only when the caller passed a "license" extra; when null the license view is hidden
	 * and showPhotoLicense does nothing.
	 */
	private String license;
	/**
	 * Written by saveBitmapToGallery and read by SaveImageTask.onPostExecute, so a save must
	 * finish before its path is handed to the share screen.
	 */
	private File savedFile;
	String imageUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_land_screen);

		sdkVersion = Build.VERSION.SDK_INT;
		// The circle is the starting shape, so the first FrameCreateTask cuts circular slots and
		// tapping the circle button then does nothing until another shape is chosen.
		selectedShape = R.drawable.circle;

		// One non-cancelable dialog is built up front and reused by every SaveImageTask, so a save
		// cannot be dismissed midway by the user.
		savingDialog = new ProgressDialog(EditLandscapeScreen.this);
		savingDialog.setMessage(getString(R.string.text_saving_image));
		savingDialog.setCancelable(false);

		shapeSelectionLayout = findViewById(R.id.layoutShapeselection);
		shapeSelectionView = (TextView) findViewById(R.id.txtView_shapeSelection);
		shapeSelectionView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Opening or closing the shape panel leaves freehand mode, so the next touches on
				// the view move objects rather than draw.
				drawView.setFreHandDrawMode(false);

				if (shapeSelectionLayout.isShown())
					shapeSelectionLayout.setVisibility(View.GONE);
				else
					shapeSelectionLayout.setVisibility(View.VISIBLE);
			}
		});

		helper = new ActivityHelper(this);

		Intent intent = getIntent();
		collage = intent.getBooleanExtra("isCollage", false);
		license = intent.getStringExtra("license");
		imageUrl = intent.getStringExtra("url");

		// Hides the license entry point when no license text came in, matching the null check in
		// showPhotoLicense.
		if (license == null) {
			findViewById(R.id.licenseView).setVisibility(View.GONE);
		}

		// Any exception while building views or choosing the frame, such as an index outside the
		// template list, shows a toast and finishes; the return also skips the ad below.
		try {
			setupViews();
		} catch (Exception e) {
			Log.v("KM", "we need to determine why this is happening");

			Toast.makeText(this, R.string.selectframe, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}


		if(com.ads.core.AdManager.isAdLoaded(getApplication()))
		{
			com.ads.core.AdManager.showAd(this);
		}
	}

	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {

		final Point point = new Point();
		try {
			display.getSize(point);
		}catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Returns a uniformly chosen element; an empty array makes Random.nextInt(0) throw
	 * IllegalArgumentException, so the array needs at least one entry.
	 */
	public static int pickRandom(int[] array) {
		Random random = new Random();
		int index = random.nextInt(array.length);
		return array[index];
	}

	private void setupViews() {
		drawView = (DrawViewLandScape) findViewById(R.id.drawView);

		final WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenSize = getDisplaySize(window.getDefaultDisplay());

		drawView.setFreHandDrawMode(false);
		// Taps on objects come back through onObjectTapped, which offers removal.
		drawView.setOnTapListener(this);
		
		drawView.setBrushSize(WallpaperPrefs.getBrushSize(this));
		drawView.setDrawColor(Color.parseColor("#FFFFFF"));

		drawView.setOnButtonClickListener(this);
		addTextView = (TextView) findViewById(R.id.tv_addtext);
		drawOnImageView = (TextView) findViewById(R.id.tv_drawonimage);
		addStickersView = (TextView) findViewById(R.id.tv_addStickers);
		colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
		// One color is drawn per screen and sent as the text color to every text-art launch from
		// it.
		randomColor = pickRandom(ColorPalette.colors);
		saveTextView = (TextView) findViewById(R.id.tv_save);

		addTextView.setOnClickListener(this);
		drawOnImageView.setOnClickListener(this);
		saveTextView.setOnClickListener(this);

		saveTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					saveTextView.setTextColor(getResources().getColor(R.color.white));

					break;

				case MotionEvent.ACTION_UP:

					saveTextView.setTextColor(getResources().getColor(R.color.white));

					break;
				}

				return false;
			}
		});
		
		// The sticker picker is started from a touch listener rather than a click listener;
		// returning false lets the view's own touch handling continue.
		addStickersView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				drawView.setFreHandDrawMode(false);

				Intent intent = new Intent(EditLandscapeScreen.this, StickerCategoryActivity.class);
				intent.putExtra("back_button", R.drawable.ic_backarrow);
				intent.putExtra("done_button", R.drawable.selector_done_btn_large);
				intent.putExtra("top_bar", R.drawable.bg_tab);
				startActivityForResult(intent, 1001);

				return false;
			}
		});
		
		// When the extra is absent the index defaults to template 0.
		frameIndex = this.getIntent().getIntExtra("frameindex", 0);

		if (sourceBitmap == null) {
			if(frameIndex >= 0){
				// Above API 10 the frame comes from the prebuilt template lists; on older
				// platforms a split frame is generated for a fixed 854 by 480 canvas.
				if (sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
					if (collage) {
						List<FrameItem> landScapeFrameItems = FrameTemplates.buildFrameItems(this, 2);
						frameConfig = landScapeFrameItems.get(frameIndex);
					}
					else{
						List<FrameItem> portraitFrameItems = FrameTemplates.buildFrameItems(this, 1);
						frameConfig = portraitFrameItems.get(frameIndex);
					}
				}
				else {
					frameConfig = FrameTemplates.createSplitFrame(this, 854, 480, imageUrl, collage);
				}
			}

			if(frameConfig!=null && frameConfig!=null && frameConfig.getPath().contains("drawable://")) {
				// Apply first frame
				final int resourceId = WallpaperCatalog.resourceIdForUri(frameConfig.getPath());
				// Decodes the frame's drawable as the background, then loads the add-photo button
				// image that the view draws in each empty slot.
				sourceBitmap = Dimens.decodeBitmap(this, resourceId);
				Bitmap btnBitmap = decodeResourceBitmap(R.drawable.btn_addphoto, false);
				new FrameCreateTask().execute(frameIndex);
				drawView.setButtonImage(layerIndex, btnBitmap, screenSize);

			}
			else{
				ImageLoader imageLoader = ImageLoader.getInstance();

				// The frameIndex check short-circuits first, so imagePaths.get is never called
				// with -1; only a file already in the disk cache is used here.
				if (frameIndex != -1 && imageLoader.getDiskCache().get(FrameTemplates.imagePaths.get(frameIndex)).exists()) {

					String path = imageLoader.getDiskCache().get(FrameTemplates.imagePaths.get(frameIndex)).getAbsolutePath();

					BitmapFactory.Options o = new BitmapFactory.Options();
					// A sample size of 1 decodes the cached template at full resolution.
					o.inSampleSize = 1;

					sourceBitmap = BitmapFactory.decodeFile(path, o);
					Bitmap btnBitmap = decodeResourceBitmap(R.drawable.btn_addphoto, false);
					new FrameCreateTask().execute(frameIndex);
					drawView.setButtonImage(layerIndex, btnBitmap, screenSize);
				} else { // image different file picked

					if (imageUrl != null){

						new BitmapLoadTask(this,
								"file://" + imageUrl,EditLandscapeScreen.this,false)
						.execute();
					}
					else{

						new BitmapLoadTask(this,
								frameConfig.getPath(), this, false).execute();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);

		// Request 1100 adds returned text art as a sticker, 0 loads a list of photos as overlays,
		// 1 places one photo into the selected slot, and 1001 adds picked stickers.
		switch (requestCode) {
		case textArtRequestCode:
			if (resultCode == Activity.RESULT_OK) {

				if (returnedIntent != null) {
					String textImgUrl = returnedIntent
							.getStringExtra("textimgurl");
					if (textImgUrl != null) {
						addPhotoFromPath(textImgUrl);
					}
				}
			}

			break;
		case 0:
			// This branch does not check resultCode and reads the list straight from the returned
			// intent.
			selectedPaths = (ArrayList<String>) returnedIntent
					.getSerializableExtra("list");
			new FrameStickerLoader().execute();
			break;
		case 1:

			if (resultCode == RESULT_OK) {
				if (returnedIntent == null) {
					break;
				}

				String path = returnedIntent.getStringExtra("path");
				if (path != null) {
					// Placing a photo decodes and measures off the UI thread; the dialog blocks
					// input until loadPhotoIntoFrame returns, and any exception from it is turned
					// into false so the failure toast is shown.
					new AsyncTask<String, Object, Boolean>() {
						ProgressDialog progressDialog;

						@Override
						protected void onPreExecute() {

							progressDialog = new ProgressDialog(
									EditLandscapeScreen.this);
							progressDialog
									.setMessage(getString(R.string.text_loading_picture_in_frame));
							progressDialog.setCancelable(false);
							progressDialog.show();
						}

						@Override
						protected Boolean doInBackground(String... params) {
							try {
								return loadPhotoIntoFrame(params[0],
										frameConfig);
							} catch (Exception e) {
								return false;
							}
						}

						@Override
						protected void onPostExecute(Boolean result) {
							progressDialog.dismiss();

							drawView.invalidate();

							if (!result) {
								Toast.makeText(
										EditLandscapeScreen.this, getString(R.string.image_cannot_loaded),
										Toast.LENGTH_LONG).show();
							} else {
								// After a slot has been filled the shape-selection entry is
								// hidden, so the slot shape can no longer be changed from there.
								shapeSelectionView.setVisibility(View.GONE);
							}
						}
					}.execute(path);
				}
			}
			break;
        case 1001:
            if (resultCode == RESULT_OK) {
                ArrayList<String> stickerPaths = returnedIntent.getStringArrayListExtra("StickerpathList");
                if (stickerPaths != null) {
                    // Each sticker is decoded synchronously on the UI thread and placed centered
                    // horizontally, a third of the way down. For a 1200 by 600 view and a 200 by
                    // 150 sticker, x = 600 - 100 = 500 and y = 200 - 50 = 150.
                    for (int i=0;i<stickerPaths.size();i++) {

                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(stickerPaths.get(i));
                        if (bitmap != null) {
                            StickerItem item = new StickerItem(bitmap,
                                    getResources());
                            drawView.addObject(item);

                            final int[] coords = new int[2];
                            coords[0] = drawView.getWidth() / 2
                                    - bitmap.getWidth() / 2;
                            coords[1] = drawView.getHeight() / 3
                                    - bitmap.getHeight() / 3;
                            drawView.applyToImage(EditLandscapeScreen.this, true, coords);
                        }
                    }
                    drawView.invalidate();
                }
            }
            break;
		}
	}

	/**
	 * Adds the decoded file as a movable sticker at the same spot stickers use; a path that cannot
	 * be decoded adds nothing.
	 */
	private void addPhotoFromPath(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			StickerItem item = new StickerItem(bitmap, getResources());
			drawView.addObject(item);

			final int[] coords = new int[2];
			coords[0] = drawView.getWidth() / 2 - bitmap.getWidth() / 2;
			coords[1] = drawView.getHeight() / 3 - bitmap.getHeight() / 3;
			drawView.applyToImage(EditLandscapeScreen.this, true, coords);
			drawView.invalidate();
		}
	}

	/**
	 * Runs on a background thread. The slot rect from the frame is scaled from frame units to the
	 * view's image rect and centered on the slot. With an image rect 1280 wide, a frame 640 wide
	 * gives scale 2, so a 200 by 100 slot centered at (100, 50) becomes a 400 by 200 rect from (0,
	 * 0) to (400, 200). rect2 is the same rect shifted by the image rect's offset, used as a
	 * fallback placement.
	 */
	private boolean loadPhotoIntoFrame(String path, FrameItem frameConfig) throws Exception {

		float scale = (float)drawView.imageRect.width()/ frameConfig.getWidth();
		
		float centerX = frameConfig.getRects().get(selectedFrameIndex - 1).centerX()*scale;
		float centerY = frameConfig.getRects().get(selectedFrameIndex - 1).centerY()*scale;

		float w = frameConfig.getRects().get(selectedFrameIndex - 1).width()*scale;
		float h = frameConfig.getRects().get(selectedFrameIndex - 1).height()*scale;

		final RectF rect = new RectF(centerX - w / 2, centerY - h / 2, centerX
				+ w / 2, centerY + h / 2);
		
		// Decodes at about half the screen size on each axis to limit memory; a null decode
		// returns false before the UI thread is touched.
		Bitmap bitmap = BitmapLoader.decodeSampledBitmap(EditLandscapeScreen.this,
				path, screenSize.x/2, screenSize.y/2);
		
		RectF rect2 = new RectF(rect);
        rect2.offset(drawView.imageRect.left, drawView.imageRect.top);
		
		if (bitmap == null)
			return false;

		// The view is changed on the UI thread, which draws it; a failure there still reaches the
		// caller.
		FutureTask<Boolean> place = new FutureTask<Boolean>(new Callable<Boolean>() {
			public Boolean call() {
				Resources res = getResources();
				OverlayBitmapItem item = new OverlayBitmapItem(bitmap, res);
				item.setFrameRect(rect);
				item.setPath(path);
				item.setEditable(true);
				item.setInFrame(true);

				// The slot's rotated bounds are reshaped to the photo's aspect ratio before the
				// slot button is hidden and the current drawing flattened, so the photo covers the
				// slot.
				RectF bounds = fitRectToBitmap(bitmap,
						drawView.getRotatedBounds(selectedFrameIndex - 1));
				drawView.hideButton(selectedFrameIndex - 1);
				drawView.flattenToBitmap();

				if (bounds == null) {
					bounds = rect2;
				}

				drawView.addObject(item);
				drawView.applyTopObject(getBaseContext(), bounds);

				return true;
			}
		});
		runOnUiThread(place);
		// Blocks this background thread until the UI-thread task has run; an exception inside it
		// comes back as an ExecutionException and is caught by the caller's catch block.
		return place.get();
	}

	/**
	 * Keeps the center of currentBounds and changes it in place to match the bitmap's aspect
	 * ratio: a wide bitmap keeps the height and widens, otherwise the width is kept. For a 400 by
	 * 200 bitmap and a 100 by 100 box centered at (50, 50), ar = 2 and the box becomes left -50,
	 * top 0, right 150, bottom 100. A null currentBounds makes the first call throw.
	 */
	private RectF fitRectToBitmap(Bitmap bitmap, RectF currentBounds) {
		if (bitmap.getWidth() > bitmap.getHeight()) { // wide

			float h = currentBounds.height();
			float ar = (float) bitmap.getWidth() / bitmap.getHeight();

			float left = currentBounds.centerX() - (ar * h / 2);
			float right = currentBounds.centerX() + (ar * h / 2);
			float top = currentBounds.centerY() - (h / 2);
			float bottom = currentBounds.centerY() + (h / 2);

			currentBounds.set(left, top, right, bottom);
		} else {
			float w = currentBounds.width();
			float ar = (float) bitmap.getHeight() / bitmap.getWidth();

			float left = currentBounds.centerX() - (w / 2);
			float right = currentBounds.centerX() + (w / 2);
			float top = currentBounds.centerY() - (ar * w / 2);
			float bottom = currentBounds.centerY() + (ar * w / 2);

			currentBounds.set(left, top, right, bottom);
		}
		return currentBounds;
	}

	/**
	 * Maps a rect in bitmap coordinates to view coordinates, assuming the image is centered with
	 * equal margins of imageBounds.left and imageBounds.top. For a 1280 by 720 size, margins 40
	 * and 20 and a 600 by 340 bitmap, both ratios are 2, so a left edge of 10 becomes 10 * 2 + 40
	 * = 60.
	 */
	public RectF mapRectToCanvas(Point size, RectF rect){

		RectF selectionRect = new RectF();

		Bitmap drawViewBitmap = drawView.getBitmap();
		
		float displayWidth = size.x;
		float displayHeight = size.y;

		int bitmapHeight = drawViewBitmap.getHeight();
		int bitmapWidth = drawViewBitmap.getWidth();
		
		int rectHeight = (int)(displayHeight - (drawView.imageBounds.top * 2));
		int rectWidth = (int)(displayWidth - (drawView.imageBounds.left * 2));
		
		float heightRatio = (rectHeight * 1.0f / bitmapHeight * 1.0f);	
		float widthRatio = (rectWidth * 1.0f / bitmapWidth * 1.0f);	
		
		float left = rect.left;
		float right = rect.right;
		float top = rect.top;
		float bottom = rect.bottom;
		
		// translate the rect to the current canvas scale
		float leftFactor = widthRatio * left;
		float rightFactor = widthRatio * right;
		float topFactor = heightRatio * top;
		float bottomFactor = heightRatio * bottom;
		
		left = leftFactor + drawView.imageBounds.left;
		right = rightFactor + drawView.imageBounds.left;
		top = topFactor + drawView.imageBounds.top;
		bottom = bottomFactor + drawView.imageBounds.top;

		selectionRect.set(left, top, right, bottom);
		return selectionRect;
	}

	@Override
	public void onBrushSelected(Object object) {
		if (object != null) {
			drawView.setDrawingObject(object);
			drawingObject = (Brush) object;
			brushColor = drawingObject.getColor();

			brushOpacity = drawingObject.getOpacity();

			brushSize = drawingObject.getSize();
			brushStyle = drawingObject.getStyle();
			brushSpacing = drawingObject.getSpacing();

			drawingSettings = new BrushSettings();
			drawingSettings.setColor(brushColor);
			drawingSettings.setOpacity(brushOpacity);
			drawingSettings.setSize(brushSize);
			drawingSettings.setStyle(brushStyle);
			drawingSettings.setSpacing(brushSpacing);
		}
		colorLayout.setClickable(false);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_addtext: {

			// Freehand mode is switched off before opening text art so touches on return move
			// objects instead of drawing.
			drawView.setFreHandDrawMode(false);

			Intent txtArtIntent = new Intent(EditLandscapeScreen.this,
					TextArtLibActivity.class);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_SHOW_ADS, false);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_BACK_ICON, R.drawable.ic_back);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_DONE_ICON,
					R.drawable.selector_done_sticker);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_TAB_BACKGROUND,
					R.drawable.tab_selectbackground_selected);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_IS_PORTRAIT, false);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_TEXT_COLOR, randomColor);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_USE_TEXT_COLOR, true);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb_txtart);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
			txtArtIntent.putExtra(TextArtConstants.EXTRA_FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
			startActivityForResult(txtArtIntent, textArtRequestCode);

		}
			break;

		case R.id.tv_drawonimage:
			// removing shape selection layout on draw on image click
			shapeSelectionLayout.setVisibility(View.GONE);
			drawView.setFreHandDrawMode(true);
			showBrushPopup();
			break;

		// Leaves drawing mode and closes the shape panel, then saves only when at least one photo
		// overlay is on the view; with none, a toast asks for a photo first.
		case R.id.tv_save:

			drawView.setFreHandDrawMode(false);
			shapeSelectionLayout.setVisibility(View.GONE);
			
			boolean overlaysAvailable = false;
			
			if(drawView.getImages().size() > 0){
				for (int i = 0; i < drawView.getImages().size(); i++) {
					if (drawView.getImages().get(i) instanceof OverlayBitmapItem){
						
						overlaysAvailable = true;
						break;
					}
				}
			}
			
			if(overlaysAvailable){

				// The flag is set only for the moment of capture and cleared right after.
				drawView.buttonsHidden = true;
				final Bitmap bitmap = captureDrawing();
				drawView.buttonsHidden = false;				
				try {
					saveAndShare(bitmap);
				} catch (FileNotFoundException e) {
					Toast.makeText(this,getString(R.string.text_unable_to_save_frame_check_disk_space),
							Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
			}
			break;

		}

	}

	public void showBrushPopup() {
		// A popup already showing is kept, so the tap below closes it.
		if (this.brushStylePopup == null || !this.brushStylePopup.isShowing()) {
			this.brushStylePopup = new ColorPickerPanel(EditLandscapeScreen.this,
					PickerPrefs.getColor(this), true, new ColorPickerPanel.OnColorPickedListener() {

						@Override
						public void onColorPicked(ColorPickerPanel dialog, int color) {
							PickerPrefs.setColor(EditLandscapeScreen.this, color);
							colorLayout.setClickable(false);
						}

						@Override
						public void onCancel(ColorPickerPanel dialog) {
							colorLayout.setClickable(false);
						}
					}, EditLandscapeScreen.this, drawingSettings);
			// DrawViewLandScape builds its later strokes for these styles.
			this.brushStylePopup.setStyles(BrushStyles.LINE, BrushStyles.DOTTED, BrushStyles.DASHED, BrushStyles.RIBBON, BrushStyles.FUR,
					BrushStyles.WEB, BrushStyles.STAMP, BrushStyles.PENCIL, BrushStyles.CRAYON, BrushStyles.CHALK, BrushStyles.MARKER,
					BrushStyles.INK, BrushStyles.NEON, BrushStyles.SPRAY, BrushStyles.GLOW, BrushStyles.SHADOW, BrushStyles.BLUR,
					BrushStyles.PATTERN);
		}

		// Toggles the panel: its view is added to colorLayout on show and removed on dismiss, so
		// brushView must still hold the view that was added.
		if (this.brushStylePopup.isShowing()) {
			colorLayout.removeView(brushView);
			this.brushStylePopup.dismiss();
		} else {
			brushView = this.brushStylePopup.getView();
			colorLayout.setClickable(true);
			colorLayout.addView(brushView);
			this.brushStylePopup.show();
		}
	}

	/**
	 * Draws the whole view into an ARGB_8888 bitmap of the view's size; areas the view leaves
	 * transparent stay transparent, which trimTransparentBorder later crops away.
	 */
	private Bitmap captureDrawing() {
		final int width = drawView.getWidth();
		final int height = drawView.getHeight();

		Bitmap overlay = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas overlayCanvas = new Canvas(overlay);
		
		drawView.draw(overlayCanvas);
		return overlay;
	}

	private void saveAndShare(Bitmap bitmap) throws FileNotFoundException {

		new SaveImageTask(bitmap).execute();
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named with a fixed prefix and the current time in
	 * milliseconds, so saves in different milliseconds never share a name. It then inserts a media
	 * store row with the file path and its last-modified time and notifies the provider URI. Any
	 * exception is logged and gives false; the stream is closed in either case.
	 */
	private boolean saveBitmapToGallery(Bitmap result) {
		File savedPhotosAlbum = getSaveDirectory();
		if (!savedPhotosAlbum.exists()) {
			savedPhotosAlbum.mkdirs();
		}

		String name = "waterfalls" + System.currentTimeMillis();
		savedFile = new File(savedPhotosAlbum, name + ".jpg");

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savedFile);

			result.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();

			ContentValues values = new ContentValues();

			values.put(MediaStore.Images.ImageColumns.DATA,
					savedFile.getPath());
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
					savedFile.lastModified());

			getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Uri url = CustomProvider.getUri(savedFile);
			getContentResolver().notifyChange(url, null);

			return true;

		} catch (Exception e) {
			Log.v("KM", "Error saving image", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	/**
	 * Prefers DCIM/Camera. Otherwise it picks the DCIM subfolder with the most entries, skipping
	 * the thumbnail folder and one other named folder; the strict greater-than keeps the first of
	 * equal counts and means an empty folder is never picked. With no match it falls back to the
	 * public Pictures folder.
	 */
	public File getSaveDirectory(){
		File savedPhotosAlbum = null;

		File defaultDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		File cameraFolder = new File(defaultDCIM,"Camera");
		if(cameraFolder.exists() && cameraFolder.isDirectory()){

			savedPhotosAlbum = cameraFolder;
		}

		else {

			File[] dcimFolder = defaultDCIM.listFiles();
			if (dcimFolder != null && dcimFolder.length > 0) {

				int currentHighestCount = 0;
				for (File file : dcimFolder) {
					if (file.isDirectory()
							&& file.listFiles() != null && file.listFiles().length > currentHighestCount
							&& !file.getName().equalsIgnoreCase(".thumbnails")
							&& !file.getName().equalsIgnoreCase("Facebook")) {

						savedPhotosAlbum = file;
						currentHighestCount = file.listFiles().length;
					}
				}
			}
		}

		if(savedPhotosAlbum != null){

			return savedPhotosAlbum;

		}
		else{

			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
	}

	/**
	 * Crops to the box of pixels not exactly equal to Color.TRANSPARENT. A pixel with zero alpha
	 * but other channels set still counts as content. The input is returned unchanged when nothing
	 * is found.
	 */
	private Bitmap trimTransparentBorder(Bitmap bmp) {
		int imgHeight = bmp.getHeight();
		int imgWidth = bmp.getWidth();

		int smallX = imgWidth;
		int smallY = imgHeight;
		int largeX = 0;
		int largeY = 0;
		int pixel;

		for (int x = 0; x < bmp.getWidth(); x++) {
			for (int y = 0; y < bmp.getHeight(); y++) {
				pixel = bmp.getPixel(x, y);
				if (pixel != Color.TRANSPARENT) {
					if (smallY > y){
						smallY = y;
					}
					if (largeY < y){
						largeY = y;
					}
					if (smallX > x){
						smallX = x;
					}
					if (largeX < x){
						largeX = x;
					}
				}
			}
		}

		// With no visible pixel, smallX stays at the width and largeX at 0, so for a 10-pixel-wide
		// bitmap newWidth is 0 - 10 + 1 = -9 and the check below fails. A single visible pixel at
		// (3, 4) gives a 1 by 1 crop at that point.
		int newWidth = largeX - smallX + 1;
		int newHeight = largeY - smallY + 1;

		if (newWidth > 0 && newHeight > 0) {

			return Bitmap.createBitmap(bmp, smallX, smallY, newWidth, newHeight);
		}

		return bmp;
	}
	
	@Override
	protected void onDestroy() {
		
		// Resets the stored text, color, style and font preferences to fixed values when this
		// screen is destroyed, so the next screen that reads them starts from those values.
		WallpaperPrefs.setText(this, "Nimbus");
		WallpaperPrefs.setTextColor(this, Color.WHITE);
		WallpaperPrefs.setTextStyle(this, 0);
		WallpaperPrefs.setFontIndex(this, 0);

		// Recycling frees the native pixels now; the field is nulled so nothing later draws a
		// recycled bitmap.
		if(sourceBitmap!=null){
			sourceBitmap.recycle();
			sourceBitmap = null;	
		}
		drawView.recycleBitmap();

		super.onDestroy();
	}
	
	/**
	 * Saves off the UI thread behind the shared saving dialog: the captured bitmap is trimmed,
	 * then written. On success the share screen opens with the saved path and this activity
	 * finishes; on failure a warning toast is shown.
	 */
	public class SaveImageTask extends AsyncTask<Void, Void, Void> {

		Bitmap bitmap;
		boolean saved = false;
		
		public SaveImageTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			
			savingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A bitmap already recycled is skipped, so saved stays false and the failure toast
			// appears.
			if(bitmap.isRecycled()){
				return null;
			}
			bitmap = trimTransparentBorder(bitmap);

			saved  = saveBitmapToGallery(bitmap);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			savingDialog.dismiss();
			
			if (saved) {
				Intent shareIntent = new Intent(EditLandscapeScreen.this,
						ShareActivity.class);
				shareIntent.putExtra("savedImagePath",
						savedFile.getAbsolutePath());
				
				startActivity(shareIntent);
				finish();
			} else {

				Toast.makeText(EditLandscapeScreen.this,
						getString(R.string.save_toast_warning),
						Toast.LENGTH_LONG).show();

			}
			// Recycles whichever bitmap the task ends with, which is the trimmed one when trimming
			// made a new bitmap.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Decodes a resource as dithered RGB_565, which drops alpha and uses two bytes per pixel;
	 * scaled controls density scaling. A decode error is logged and null is returned.
	 */
	private Bitmap decodeResourceBitmap(int id, boolean scaled) {
		Bitmap bitmap = null;
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			if (scaled) {
				options.inScaled = true;
			} else {
				options.inScaled = false;
			}
			bitmap = BitmapFactory.decodeResource(getResources(), id, options);

		} catch (Exception e) {
			Log.v("KM", "Error Getting Bitmap ", e);
		}

		return bitmap;
	}

	/**
	 * Hands the slot bitmap and the current frame to the view, calling loadLayoutButtons once for
	 * each point in the frame config.
	 */
	private void applyFrameBitmap(Bitmap bitmap) {

		for (int i = 0; i < frameConfig.getPoints().size(); i++) {
			drawView.loadLayoutButtons(bitmap, frameConfig);
		}
	}

	/**
	 * Each shape handler rebuilds the frame only when the shape actually changes, and hides the
	 * shape panel first.
	 */
	public void onCircleClick(View v) {

		if (selectedShape != R.drawable.circle) {

			selectedShape = R.drawable.circle;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);

		}
	}

	public void onHeartClick(View v) {

		if (selectedShape != R.drawable.heart) {

			selectedShape = R.drawable.heart;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);
		}
	}

	public void onStarClick(View v) {

		if (selectedShape != R.drawable.star) {

			selectedShape = R.drawable.star;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);
		}
	}
	
	public void onRectangleClick(View v) {

		if (selectedShape != R.drawable.rectangle) {

			selectedShape = R.drawable.rectangle;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);
		}
	}

	/**
	 * Ignores its parameter and reads the frameIndex field. It rebuilds frameConfig in the
	 * background (a centered frame for -1, a template otherwise, or a split frame below API 11)
	 * sized from sourceBitmap, which must be non-null, then creates the shape bitmap for the
	 * selected shape.
	 */
	private class FrameCreateTask extends AsyncTask<Integer, Object, Bitmap> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(EditLandscapeScreen.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Frame Creating...");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {

			if (sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {

				if (frameIndex == -1){
					frameConfig = FrameTemplates.createCenteredFrame(EditLandscapeScreen.this,
							sourceBitmap.getWidth(), sourceBitmap.getHeight(),
							imageUrl,collage);
				} else if (collage) {
					List<FrameItem> landFrameItems = FrameTemplates.buildFrameItems(EditLandscapeScreen.this,2);
					frameConfig = landFrameItems.get(frameIndex);
				} else {
					List<FrameItem> portFrameItems = FrameTemplates.buildFrameItems(EditLandscapeScreen.this,1);
					frameConfig = portFrameItems.get(frameIndex);
				}
			}

			else {
				frameConfig = FrameTemplates.createSplitFrame(EditLandscapeScreen.this,
						sourceBitmap.getWidth(), sourceBitmap.getHeight(),
						imageUrl,collage);
			}

			return Dimens.createShapeBitmap(getBaseContext(), frameConfig.getPoints(),
					sourceBitmap.getWidth(), sourceBitmap.getHeight(), selectedShape, frameConfig.getWidth(), frameConfig.getHeight());

		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// A null shape bitmap leaves the view as it was; only the dialog is closed.
			if (result != null) {
				drawView.setBitmap(sourceBitmap);
				applyFrameBitmap(result);
				drawView.invalidate();
			}

			// Any error while dismissing, for example when the activity's window is gone, is
			// swallowed.
			try {
				progressDialog.dismiss();
			} catch (Throwable t) {
			}
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Request code 1 routes the picked photo to the single-slot branch of onActivityResult, which
	 * places it in selectedFrameIndex.
	 */
	private void openGalleryPicker() {

		shapeSelectionLayout.setVisibility(View.GONE);

		Intent i = new Intent(EditLandscapeScreen.this, GalleryActivity.class);
		i.putExtra("isLandscape", true);
		i.putExtra("editlandscapeScreen", true);
		i.putExtra("isCollage", collage);
		startActivityForResult(i, 1);
	}

	@Override
	public void onButtonClick(int buttonIndex, int index) {

		// buttonIndex is not used; only the one-based index is stored for loadPhotoIntoFrame.
		this.selectedFrameIndex = index;
		openGalleryPicker();
	}

	@Override
	public void onObjectTapped(final Object object, final GestureTracker.TouchEvent point) {

		if (object != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.text_choose_your_option));
			if (object instanceof OverlayBitmapItem) {

				builder.setItems(getResources().getStringArray(R.array.Options1),
						new android.content.DialogInterface.OnClickListener() {
					
                            public void onClick(DialogInterface dialog, int which) {

								if (which == 0) {
									drawView.removeObject(object);
									if (object instanceof OverlayBitmapItem) {
										// Removing a framed photo also brings back the add-photo
										// button of the slot under the tap.
										removeObjectAtTouch(point);
									}
									drawView.invalidate();
								}
							}
						});
			} else if (object instanceof StickerItem) {

				builder.setItems(getResources().getStringArray(R.array.Options1),
						new android.content.DialogInterface.OnClickListener() {
					
                            public void onClick(DialogInterface dialog, int which) {

								if (which == 0) {
									drawView.removeObject(object);
									drawView.invalidate();
								}
							}
						});
			} else if (object instanceof ImageItem) {
				builder.setItems(getResources().getStringArray(R.array.Options1),
						new android.content.DialogInterface.OnClickListener() {
							
                            public void onClick(DialogInterface dialog, int which) {

								if (which == 0) {
									drawView.removeObject(object);
									if (object instanceof ImageItem) {																			
										drawView.invalidate();
									}
								}
							}
						});
			}
			builder.create().show();
		}
	}

	/**
	 * Checks each slot in order and shows the button of the first one whose bounds contain the
	 * tap. A slot's bounds come from its center and its rect size scaled by Dimens.scale, mapped
	 * to view coordinates, unless the view has rotated bounds for that slot, which take priority.
	 */
	private void removeObjectAtTouch(GestureTracker.TouchEvent point) {
		RectF bounds = null;
		float[][] frame = buildFramePoints();
		float scale = Dimens.scale;
		for (int i = 0; i < frame.length; i++) {
			float centerX = frame[i][0];
			float centerY = frame[i][1];
			float w = frameConfig.getRects().get(i).width()* scale;
			float h = frameConfig.getRects().get(i).height()* scale;
			RectF rect = new RectF(centerX - w / 2, centerY - h / 2, centerX
					+ w / 2, centerY + h / 2);
			bounds = mapRectToCanvas(screenSize, rect);
			RectF rotateBounds = drawView.getRotatedBounds(i);
			if (rotateBounds != null) {
				bounds = rotateBounds;
			}
			if (bounds.contains(point.getX(), point.getY())) {
				drawView.showButton(i);
				break;
			}
		}

	}

	/**
	 * Builds one row per frame rect holding the matching point's center x and y followed by the
	 * whole frame's width and height, so columns 2 and 3 repeat across rows. It needs the static
	 * frameConfig to be set and to have at least as many points as rects.
	 */
	public static float[][] buildFramePoints() {

		int[] dimens = new int[] { frameConfig.getRects().size(), 4 };
		float[][] cropPoints = new float[dimens[0]][dimens[1]];
		for (int i = 0; i < frameConfig.getRects().size(); i++) {
			cropPoints[i][0] = frameConfig.getPoints().get(i).getCenterX();
			cropPoints[i][1] = frameConfig.getPoints().get(i).getCenterY();
			cropPoints[i][2] = frameConfig.getWidth();
			cropPoints[i][3] = frameConfig.getHeight();
		}
		return cropPoints;
	}

	@Override
	public void onAddText() {

		int alpha = WallpaperPrefs.getTextAlpha(this);
		// The stored text size is a string and must parse as a float. It is multiplied by display
		// density and truncated, so "40" at density 2.0 gives 80.
		float scaleSize = Float.parseFloat(WallpaperPrefs.getTextSize(this));
		scaleSize = (int) (scaleSize * getResources().getDisplayMetrics().density);
		String font = WallpaperPrefs.getFont(getApplicationContext());

		ImageItem imageItem = new ImageItem(font, WallpaperPrefs.getTypefaceType(this),
				(int) scaleSize, alpha, null, getResources(), this);
		imageItem.setSelected(true);
		// The new text item is added selected, then placed in a 100 by 50 box whose left edge and
		// bottom sit at the view's center; for a 1200 by 600 view that is (600, 250) to (700,
		// 300).
		drawView.addObject(imageItem);

		int cx = drawView.getWidth() / 2;
		int cy = drawView.getHeight() / 2;

		RectF bounds = new RectF(cx, cy - 50, cx + 100, cy);
		drawView.applyTopObject(this, bounds);
		drawView.invalidate();
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		if (bitmap != null) {
			
			sourceBitmap = bitmap;
			drawView.setBitmap(sourceBitmap);
			drawView.invalidate();
			Bitmap btnBitmap = decodeResourceBitmap(R.drawable.btn_addphoto,
					false);

			if (frameIndex == -1)
				frameConfig = FrameTemplates.createCenteredFrame(
						EditLandscapeScreen.this, bitmap.getWidth(),
						bitmap.getHeight(), imageUrl,collage);

			new FrameCreateTask().execute(frameIndex);
			

			drawView.setButtonImage(layerIndex, btnBitmap, screenSize);
		}
		else{
			
			finish();
		}
	}

	public void showPhotoLicense(View v) {
		if (license != null) {
			Intent i = new Intent(EditLandscapeScreen.this,
					PhotoLicenseActivity.class);
			i.putExtra("license", license);
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		// An ad is shown before normal back handling when one has loaded.
		if(com.ads.core.AdManager.isAdLoaded(getApplication()))
		{
			com.ads.core.AdManager.showAd(this);
		}
		
		super.onBackPressed();
	}
	
	/**
	 * Decodes each selected path sampled toward 300 by 300 and adds it as a non-editable overlay
	 * outside any slot, placed with null bounds. Any exception sets the status to 0, which shows a
	 * toast and finishes the activity; a null list still reports success.
	 */
	class FrameStickerLoader extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {

			loadingDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int status = 1;
			if (selectedPaths != null) {
				try {
					final Resources res = getResources();
					for (int i = 0; i < selectedPaths
							.size(); i++) {
						Bitmap bitmap = null;
						if (i < selectedPaths.size()) {
							bitmap = BitmapLoader.decodeSampledBitmap(getBaseContext(),
									selectedPaths.get(i), 300, 300); 
						}

						OverlayBitmapItem item = new OverlayBitmapItem(bitmap,
								res);
						item.setPath(selectedPaths.get(i));
						item.setEditable(false);
						item.setInFrame(false);
						drawView.addObject(item);
						drawView.applyTopObject(getBaseContext(), null);

					}
				} catch (Exception e) {
					Log.v("ERROR", e.toString());
					status = 0;
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result == 0) {
				Toast.makeText(EditLandscapeScreen.this,
						"Unable to create Frame", Toast.LENGTH_SHORT).show();
				finish();
			} else {

				drawView.invalidate();
			}
		}
	}

	@Override
	public void onShapeDrawn(RectF displayBounds, Path drawPath, List<Point> points) {
		
	}
}
