/*
 * Builds an editable photo frame or collage on a DrawView and saves the result to a gallery
 * folder. initViews picks a template from the "frameindex" extra, using the collage set when
 * "isCollage" is set. It then gets a source bitmap from a drawable, the image loader's disk cache
 * or BitmapLoadTask. FrameCreateTask turns it into a shape bitmap placed as one placeholder
 * sticker per frame point. Tapping a slot stores its index in selectedFrameIndex before the
 * gallery opens, and the picked photo is decoded off the UI thread and fitted into that slot.
 * Saving draws the view into a bitmap, crops transparent margins, writes a JPEG and opens
 * ShareActivity.
 */
package com.km.photos.famous;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.drawonphotolib.ColorPickerPanel;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushSelectedListener;
import com.km.drawonphotolib.brushes.Brush;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.famous.task.BitmapLoadTask;
import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.frame.FrameItem;
import com.km.photos.famous.frame.FrameTemplates;
import com.km.photos.famous.listeners.OnFrameSelectListener;
import com.km.photos.famous.listeners.OnItemActionListener;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.photos.famous.flickr.PhotoLicenseActivity;
import com.km.photos.famous.lwp.bean.WallpaperCatalog;
import com.km.photos.famous.textoverimageview.DrawView;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem;
import com.km.photos.famous.utils.ActivityHelper;
import com.km.photos.famous.utils.BitmapLoader;
import com.km.photos.famous.utils.ColorPalette;
import com.km.photos.famous.utils.CustomProvider;
import com.km.photos.famous.utils.ImageItem;
import com.km.photos.famous.utils.PickerPrefs;
import com.km.photos.famous.utils.StickerItem;
import com.km.photos.famous.utils.GestureTracker.TouchEvent;
import com.km.photos.famous.utils.WallpaperPrefs;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EditScreen extends Activity implements OnClickListener,
		OnBrushSelectedListener,
		OnFrameSelectListener,
		OnItemActionListener,
		DrawView.OnButtonClickListener,
		DrawView.OnTapListener

{


	/**
	 * Set by saveToGallery before the file is written, so after a failed write it still names the
	 * attempted file; SaveImageTask reads its path only when saving succeeded.
	 */
	private File savedFile;
	private ProgressDialog savingDialog, collageDialog = null;
	/**
	 * Read from the launching intent before initViews runs; it picks template set 2 over set 1 and
	 * is passed on to the gallery and to createCenteredFrame.
	 */
	private boolean isCollage;
	/**
	 * Filled from the "list" extra of the request code 0 result and consumed by CollageTask.
	 */
	private ArrayList<String> collagePaths;
	private TextView drawOnImageButton, addTextButton, saveButton, addStickersButton;
	/**
	 * Kept between taps of the draw button so a second tap can dismiss the panel that the first
	 * one showed.
	 */
	public ColorPickerPanel drawingToolPicker;
	/**
	 * Background image of the frame; its size drives the shape bitmap in FrameCreateTask, and it
	 * is recycled in onDestroy.
	 */
	Bitmap sourceBitmap;
	/**
	 * selectedFrameIndex is the slot index reported by DrawView through onButtonClick;
	 * addPhotoToFrame subtracts one from it before indexing the frame's rects, so it is treated as
	 * one-based.
	 */
	private int pendingIndex = -1, selectedFrameIndex;
	/**
	 * Comes from the "license" extra; when null, the license view is hidden and showPhotoLicense
	 * does nothing.
	 */
	private String licenseUrl;
	/**
	 * Static so that the static getFrameCoordinates can read it; it is assigned in initViews,
	 * onBitmapLoaded and each FrameCreateTask run.
	 */
	public static FrameItem currentFrame;
	/**
	 * frameIndex copies the "frameindex" extra; -1 means no template was chosen, and the frame is
	 * then built around the source bitmap by createCenteredFrame.
	 */
	private int frameIndex = 0,frameId=0;
	private View shapeSelectionLayout;
	/**
	 * Drawable used as the shape of every slot; it starts as the circle, and the four shape
	 * handlers rebuild the frame only when it changes.
	 */
	private int shapeResId;
	/**
	 * Display size in pixels; decoding of gallery photos is bounded to half of each side, and it
	 * is also passed to setStickerSource.
	 */
	private Point screenSize;
	private View colorPickerView;
	private RelativeLayout colorLayout;
	private DrawView drawView;
	ActivityHelper activityHelper;

	private com.km.drawonphotolib.settings.BrushSettings drawingSettings;
	private Brush drawingObject;
	/**
	 * Copies of the last brush chosen in the picker; textColor is a random palette color that
	 * becomes the text art screen's default color.
	 */
	private int brushColor, brushAlpha, brushSize, brushStyle, brushSpacing, textColor;
	/**
	 * The other request codes are literals: 0 for the collage list, 1 for the gallery photo and
	 * 1001 for stickers.
	 */
	private final int textArtRequestCode = 1100;
	private TextView shapeSelectionButton;
	String imageUrl=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise the
		// platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_screen);
		addStickersButton = (TextView) findViewById(R.id.tv_addStickers);
		shapeResId = R.drawable.circle;
		// Non-cancelable, so the user cannot leave while SaveImageTask writes the file; it is
		// shown and dismissed only by that task.
		savingDialog = new ProgressDialog(this);
		savingDialog.setMessage(getString(R.string.text_saving_image));
		savingDialog.setCancelable(false);
		shapeSelectionLayout = findViewById(R.id.layoutShapeselection);
		shapeSelectionButton = (TextView) findViewById(R.id.txtView_shapeSelection);
		// Turns freehand mode off, then starts the sticker picker with request code 1001; the
		// chosen paths come back in onActivityResult. Returning false leaves the touch event
		// unconsumed.
		addStickersButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				drawView.setFreHandDrawMode(false);
				Intent intent = new Intent(EditScreen.this, StickerCategoryActivity.class);
				intent.putExtra("back_button", R.drawable.ic_backarrow);
				intent.putExtra("done_button", R.drawable.selector_done_btn_large);
				intent.putExtra("top_bar", R.drawable.bg_tab);
				startActivityForResult(intent, 1001);
				return false;
			}
		});
		// Toggles the shape panel; freehand drawing is switched off first.
		shapeSelectionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawView.setFreHandDrawMode(false);
				if (shapeSelectionLayout.isShown()) {
					shapeSelectionLayout.setVisibility(View.GONE);
				} else {
					shapeSelectionLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		activityHelper = new ActivityHelper(EditScreen.this);

		Intent includedIntent = getIntent();
		// The extras are read before initViews, which needs isCollage and imageUrl to choose and
		// build the frame.
		isCollage = includedIntent.getBooleanExtra("isCollage", false);
		licenseUrl = includedIntent.getStringExtra("license");
		imageUrl = includedIntent.getStringExtra("url");
		if (licenseUrl == null)
			findViewById(R.id.licenseView).setVisibility(View.GONE);

		initViews();
		// Shows an interstitial only when the ad manager already holds a loaded one.
		if (com.ads.core.AdManager.isAdLoaded(getApplication()))
			com.ads.core.AdManager.showAd(this);

	}

	/**
	 * Returns the display size in pixels, using the width and height getters when getSize is
	 * unavailable.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Point getScreenSize(Display display) {
		Point result = new Point();
		try {

			// this should trigger a NoSuchMethodError if it's not defined
			display.getSize(result);

		} catch (NoSuchMethodError e) {

			// running on an old version of the SDK
			result.x = display.getWidth();
			result.y = display.getHeight();
		}

		return result;
	}

	public static int pickRandom(int[] color) {
		// nextInt bound is the array length, giving an index from 0 to length - 1; an empty array
		// makes nextInt throw IllegalArgumentException.
		int index = new Random().nextInt(color.length);
		return color[index];
	}

	/**
	 * Sets up the DrawView and the buttons, then starts loading the frame's source bitmap by one
	 * of three routes, all of which end in FrameCreateTask.
	 */
	private void initViews() {

		drawView = (DrawView) findViewById(R.id.drawView);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = wm.getDefaultDisplay();

		screenSize = getScreenSize(defaultDisplay);


		// Freehand drawing starts off; only the draw button turns it on.
		drawView.setFreHandDrawMode(false);

		drawView.setOnTapListener(this);
		drawView.setBrushSize(WallpaperPrefs.getBrushSize(this));
		drawView.setDrawColor(Color.parseColor("#FFFFFF"));
		drawView.setOnButtonClickListener(this);

		addTextButton = (TextView) findViewById(R.id.tv_addtext);
		drawOnImageButton = (TextView) findViewById(R.id.tv_drawonimage);
		colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
		textColor = pickRandom(ColorPalette.colors);
		drawView.invalidate();

		saveButton = (TextView) findViewById(R.id.tv_save);
		addTextButton.setOnClickListener(this);
		drawOnImageButton.setOnClickListener(this);

		saveButton.setOnClickListener(this);

		Intent i = getIntent();
		// -1 when the extra is missing, which skips template lookup below.
		int index = i.getIntExtra("frameindex", -1);
		frameIndex = index;



		// The source is loaded only when no bitmap is present yet.
		if (sourceBitmap == null) {


			// The second argument of buildFrameItems picks the template set: 2 for collages, 1
			// otherwise.
			if(index>=0)
			{
				if(isCollage)
				{
					List<FrameItem> items=FrameTemplates.buildFrameItems(this, 2);
					currentFrame = items.get(index);	
				}
				else
				{
					List<FrameItem> items=FrameTemplates.buildFrameItems(this, 1);
					currentFrame = items.get(index);
				}
			}

			// Frames backed by an app drawable are decoded on this thread right away, so
			// FrameCreateTask can start at once.
			if (null != currentFrame && null != currentFrame.getPath() && currentFrame.getPath().contains("drawable://")) {

				sourceBitmap = Dimens.decodeBitmap(this, WallpaperCatalog.resourceIdForUri(currentFrame.getPath()));
				Bitmap bitmap = decodeResourceBitmap(R.drawable.btn_addphoto, false);				
				// FrameCreateTask's onPostExecute is posted to the UI thread, which is still
				// running this method, so setStickerSource on the next line always runs before
				// applyFrame adds the stickers.
				new FrameCreateTask().execute(index);
				drawView.setStickerSource(frameId,bitmap, screenSize);

			} else {

				ImageLoader imageCache= ImageLoader.getInstance();

				// A template image already in the image loader's disk cache is decoded from that
				// file at full size, since inSampleSize is 1.
				if(index != -1 && imageCache.getDiskCache().get(FrameTemplates. imagePaths.get(index)).exists())
				{
					String imagePath=imageCache.getDiskCache().get(FrameTemplates. imagePaths.get(index)).getAbsolutePath();

					BitmapFactory.Options options=new BitmapFactory.Options();
					options.inSampleSize=1;
					sourceBitmap=BitmapFactory.decodeFile(imagePath, options);
					Bitmap bitmap = decodeResourceBitmap(R.drawable.btn_addphoto, false);				
					new FrameCreateTask().execute(index);
					drawView.setStickerSource(frameId,bitmap, screenSize);
				}
				else if( imageUrl != null)
				{
					// Asynchronous load; the bitmap arrives in onBitmapLoaded, which starts
					// FrameCreateTask itself.
					new BitmapLoadTask(this, "file://"+imageUrl,EditScreen.this,false).execute();
				}
				else
				{
					new BitmapLoadTask(this, currentFrame.getPath(),EditScreen.this,false).execute();
				}
			}
		}

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Collage photos chosen elsewhere arrive as a serializable list and are placed by
		// CollageTask.
		case 0:
			collagePaths = (ArrayList<String>) data.getSerializableExtra("list");
			CollageTask collageTask=new CollageTask();
			collageTask.execute();
			break;
		// A photo picked from the gallery for the slot stored in selectedFrameIndex; it is handled
		// only on RESULT_OK with a non-null "path" extra.
		case 1:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String result = extras.getString("path");
					if (result != null) {

						// Decoding runs off the UI thread and placing on it; any exception while
						// decoding becomes false. On success the shape button is hidden, so the
						// shape cannot be changed once a photo sits in a slot.
						new AsyncTask<String, Void, Boolean>() {
							ProgressDialog dialog;


							@Override
							protected void onPreExecute() {
								dialog = new ProgressDialog(EditScreen.this);
								dialog.setMessage(getString(R.string.text_loading_picture_in_frame));
								dialog.setCancelable(false);
								dialog.show();
							};

							@Override
							protected Boolean doInBackground(String... params) {
								try {
									// Runs on the background thread; addPhotoToFrame hands its
									// view changes to the UI thread itself.
									return addPhotoToFrame(params[0], currentFrame);
								} catch (Exception e) {
									return false;
								}
							};

							@Override
							protected void onPostExecute(Boolean result) {
								dialog.dismiss();
								drawView.invalidate();
								if (!result)
									Toast.makeText(EditScreen.this, getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG).show();
								else
									shapeSelectionButton.setVisibility(View.GONE);

							};

						}.execute(result);

					}

				}
			}

			break;
		// Each sticker is loaded synchronously, and null loads are skipped. It is placed centered
		// horizontally and a third of the way down: in a 1080x1500 view, a 300x300 sticker goes to
		// (540 - 150, 500 - 100) = (390, 400).
		case 1001:
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> pathList = data.getStringArrayListExtra("StickerpathList");
				if (pathList != null) {
					for (int i = 0; i < pathList.size(); i++) {
						Bitmap sticker = ImageLoader.getInstance().loadImageSync(pathList.get(i));
						if (sticker != null) {
							StickerItem item = new StickerItem(sticker, getResources());
							drawView.addImage(item);

							int centerx = drawView.getWidth() / 2 - sticker.getWidth() / 2;
							int centery = drawView.getHeight() / 3 - sticker.getHeight() / 3;

							int[] arr = new int[] { centerx, centery };

							drawView.placeImageAt(EditScreen.this, true, arr);
						}
					}

					drawView.invalidate();
				}


			}

			break;
		// The text art screen returns the path of the rendered text image, which is added like a
		// sticker.
		case textArtRequestCode:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String textImgUrl = data.getStringExtra("textimgurl");
				if (textImgUrl != null) {
					addImageFromPath(textImgUrl);

				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes the text art image; if the file cannot be decoded, nothing is added. Placement
	 * follows the sticker rule: horizontally centered, one third down.
	 */
	private void addImageFromPath(String textImgUrl) {
		Bitmap bitmap = BitmapFactory.decodeFile(textImgUrl);
		if (bitmap != null) {

			StickerItem item = new StickerItem(bitmap, getResources());
			drawView.addImage(item);

			int centerx = drawView.getWidth() / 2 - bitmap.getWidth() / 2;
			int centery = drawView.getHeight() / 3 - bitmap.getHeight() / 3;

			int[] arr = new int[] { centerx, centery };

			drawView.placeImageAt(EditScreen.this, true, arr);
			drawView.invalidate();

		}
	}

	/**
	 * Maps the selected slot from template coordinates to view coordinates, decodes the photo and
	 * queues it onto the view. With a clip width of 720 and a frame width of 1440, scale is 0.5,
	 * so a 200x100 slot centered at (400, 300) becomes the rect (150, 125, 250, 175). Returns
	 * false only when decoding yields null.
	 */
	private boolean addPhotoToFrame(String path, FrameItem frame) {

		float scale = drawView.clipRect.width() / (1.0f * frame.getWidth());

		float centerx = frame.getRects().get(selectedFrameIndex - 1).centerX() * scale;
		float centery = frame.getRects().get(selectedFrameIndex - 1).centerY() * scale;

		float width = frame.getRects().get(selectedFrameIndex - 1).width() * scale;
		float height = frame.getRects().get(selectedFrameIndex - 1).height() * scale;

		RectF sourceRect = new RectF(centerx - width / 2, centery - height / 2, centerx + width / 2, centery + height / 2);

		// Decoding is bounded to half the screen on each side to limit memory.
		final Bitmap result = BitmapLoader.decodeSampledBitmap(this, path, screenSize.x / 2, screenSize.y / 2);

		final RectF frameRect = new RectF(sourceRect);
		// sourceRect is relative to the clip area; this copy is shifted into view coordinates and
		// serves as the fallback placement.
		frameRect.offset(drawView.clipRect.left, drawView.clipRect.top);

		if (result == null) {
			return false;
		}

		Resources resources = getResources();
		final OverlayBitmapItem item = new OverlayBitmapItem(result, resources);
		item.setFrameRect(sourceRect);
		item.setPath(path);
		item.setInFrame(true);
		// The photo is fixed inside its slot rather than free to move.
		item.setMovable(false);

		// The view is changed on the UI thread, which draws it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the slot's overlay bounds, resized to the photo's aspect ratio; when the
				// view has no bounds for the slot, frameRect is used instead.
				RectF mappedRect = fitRectToBitmap(result, drawView.getOverlayBounds(selectedFrameIndex - 1));

				// The placeholder sticker of the slot is hidden before the photo is added;
				// removeTouchedFrame shows it again.
				drawView.hideSticker(selectedFrameIndex - 1);

				drawView.flattenDrawing();

				if (mappedRect == null) {
					mappedRect = frameRect;
				}

				drawView.addImage(item);
				drawView.applyImageRect(getBaseContext(), mappedRect);
			}
		});

		// Returns before the posted Runnable runs, so success here means the photo was decoded,
		// not yet drawn.
		return true;
	}

	/**
	 * Keeps the rect's center and fits it to the bitmap's aspect ratio, changing the rect passed
	 * in and returning that same object. A landscape bitmap keeps the height and changes the
	 * width: for 400x200 (ratio 2) and a 100x100 rect centered at (50, 50), the result is (-50, 0,
	 * 150, 100). Square or portrait bitmaps keep the width and set the height.
	 */
	private RectF fitRectToBitmap(Bitmap bitmap, RectF rect) {

		if (bitmap.getWidth() > bitmap.getHeight()) {
			float ratio = (float) bitmap.getWidth() / bitmap.getHeight();

			float newWidth = rect.height() * ratio;

			rect.set(rect.centerX() - newWidth / 2, rect.centerY() - rect.height() / 2, rect.centerX() + newWidth / 2, rect.centerY() + rect.height() / 2);
		} else {
			float ratio = (float) bitmap.getHeight() / bitmap.getWidth();

			float newHeight = rect.width() * ratio;

			rect.set(rect.centerX() - rect.width() / 2, rect.centerY() - newHeight / 2, rect.centerX() + rect.width() / 2, rect.centerY() + newHeight / 2);
		}

		return rect;
	}

	/**
	 * Scales a rect from bitmap pixels into the area inside imageBounds' margins, counted twice,
	 * and then offsets it by the margin. For a 1080x1920 point, margins left 40 and top 200, and a
	 * 500x800 bitmap, scaleX is 1000 / 500 = 2 and scaleY is 1520 / 800 = 1.9, so a left edge of
	 * 10 maps to 60.
	 */
	public RectF mapRectToImage(Point point, RectF rectfto) {

		RectF rectFromDp = new RectF();
		Bitmap map = drawView.getBitmap();
		float scaleX, scaleY;
		float x = (float) point.x;
		float y = (float) point.y;

		int imageHeight = map.getHeight();
		int imageWidth = map.getWidth();
		float heightFraction = y - drawView.imageBounds.top * 2.0f;
		float widthFraction = x - drawView.imageBounds.left * 2.0f;

		// Casting to int truncates any fractional part before the scales are computed.
		int rectHeight = (int) heightFraction;
		int rectWidth = (int) widthFraction;

		scaleY = (1.0f * rectHeight) / (imageHeight * 1.0f);
		scaleX = (1.0f * rectWidth) / (1.0f * imageWidth);

		float rectMinX = scaleX * rectfto.left + drawView.imageBounds.left;
		float rectMaxX = scaleX * rectfto.right + drawView.imageBounds.left;

		float rectMinY = scaleY * rectfto.top + drawView.imageBounds.top;
		float rectMaxY = scaleY * rectfto.bottom + drawView.imageBounds.top;

		rectFromDp.set(rectMinX, rectMinY, rectMaxX, rectMaxY);

		return rectFromDp;
	}

	@Override
	public void onBrushSelected(Object drawingObject) {
		if (drawingObject != null) {
			drawView.setDrawingObject(drawingObject);
			// The cast assumes the picker always reports a Brush.
			this.drawingObject = (Brush) drawingObject;
			this.brushColor = this.drawingObject.getColor();
			this.brushAlpha = this.drawingObject.getOpacity();
			this.brushSize = this.drawingObject.getSize();
			this.brushStyle = this.drawingObject.getStyle();
			this.brushSpacing = this.drawingObject.getSpacing();
			this.drawingSettings = new com.km.drawonphotolib.settings.BrushSettings();
			this.drawingSettings.setColor(brushColor);
			this.drawingSettings.setOpacity(brushAlpha);
			this.drawingSettings.setSize(brushSize);
			this.drawingSettings.setStyle(brushStyle);
			this.drawingSettings.setSpacing(brushSpacing);
		}
		colorLayout.setClickable(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// Opens the text art screen with this app's drawables and the random default color; the
		// result comes back under textArtRequestCode.
		case R.id.tv_addtext:
			drawView.setFreHandDrawMode(false);
			Intent intent = new Intent(EditScreen.this, TextArtLibActivity.class);

			intent.putExtra(TextArtExtras.EXTRA_EDITABLE, false);
			intent.putExtra(TextArtExtras.EXTRA_BACK_BUTTON, R.drawable.ic_back);
			intent.putExtra(TextArtExtras.EXTRA_DONE_BUTTON, R.drawable.selector_done_sticker);
			intent.putExtra(TextArtExtras.EXTRA_SELECTED_TAB_BG, R.drawable.tab_selectbackground_selected);
			intent.putExtra(TextArtExtras.EXTRA_UNSELECTED_TAB_BG, R.drawable.tab_selectbackground_selected);
			intent.putExtra(TextArtExtras.EXTRA_SAVE_ON_SDCARD, false);
			intent.putExtra(TextArtExtras.EXTRA_DEFAULT_COLOR, textColor);
			intent.putExtra(TextArtExtras.EXTRA_SAVE_ON_EXTERNAL_PATH, true);
			intent.putExtra(TextArtExtras.EXTRA_SEEKBAR_THUMB, R.drawable.thumb_txtart);
			intent.putExtra(TextArtExtras.EXTRA_SEEKBAR_BG, R.drawable.bg_seekbar1);
			intent.putExtra(TextArtExtras.EXTRA_MAIN_BG, R.drawable.bg_main);
			intent.putExtra(TextArtExtras.EXTRA_TEXT_SIZE_BG, R.drawable.bg_fontsize_txtart);
			intent.putExtra(TextArtExtras.EXTRA_INPUT_FIELD_BG, R.drawable.inputtextfield);
			startActivityForResult(intent, textArtRequestCode);

			break;
		// Hides the shape panel and turns freehand drawing on before the picker is toggled.
		case R.id.tv_drawonimage:
			shapeSelectionLayout.setVisibility(View.GONE);
			drawView.setFreHandDrawMode(true);
			openDrawingTool();
			break;
		case R.id.tv_save:
			drawView.setFreHandDrawMode(false);
			shapeSelectionLayout.setVisibility(View.GONE);
			// Saving needs at least one OverlayBitmapItem, meaning a photo placed in a slot or a
			// collage photo; otherwise only a toast is shown.
			boolean isImageDrawn = false;
			if (drawView.getImages().size() > 0) {
				for (int i = 0; i < drawView.getImages().size(); i++) {
					if (drawView.getImages().get(i) instanceof OverlayBitmapItem) {
						isImageDrawn = true;
						break;
					}
				}
			}

			if (isImageDrawn) {
				// stickersLocked is set only while the view is drawn into the capture and is
				// cleared right after.
				drawView.stickersLocked = true;
				Bitmap bitmap = captureCanvas();
				drawView.stickersLocked = false;
				try {
					saveBitmap(bitmap);
				} catch (FileNotFoundException e) {
					Toast.makeText(this, getString(R.string.text_unable_to_save_frame_check_disk_space), Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
			}

			break;
		}

	}

	/**
	 * A new picker is built unless one is showing, using drawingSettings, which stays null until a
	 * brush has been selected.
	 */
	public void openDrawingTool() {

		// A picker already showing is kept, so the tap below toggles it off.
		if (drawingToolPicker == null || !drawingToolPicker.isShowing()) {
			drawingToolPicker = new ColorPickerPanel(this, PickerPrefs.getColor(this), true, new ColorPickerPanel.OnColorPickedListener() {

				@Override
				public void onColorPicked(ColorPickerPanel view, int number) {
					PickerPrefs.setColor(EditScreen.this, number);
					colorLayout.setClickable(false);
				}

				@Override
				public void onCancel(ColorPickerPanel view) {
					colorLayout.setClickable(false);
				}
			}, this, drawingSettings);
			// DrawView builds its later strokes for these styles.
			drawingToolPicker.setStyles(BrushStyles.COMMON, BrushStyles.FUR, BrushStyles.TRIANGLE, BrushStyles.BEADS, BrushStyles.BRIGHT,
					BrushStyles.CRAYON, BrushStyles.NEON, BrushStyles.GEM, BrushStyles.BLOSSOM, BrushStyles.SPRITE, BrushStyles.SEA,
					BrushStyles.REVERSE, BrushStyles.RANDOM_FLOWERS, BrushStyles.HEARTS, BrushStyles.LEAVES, BrushStyles.STARS,
					BrushStyles.SHAPES, BrushStyles.DRAWABLE);
		}

		// A picker that is showing is detached from colorLayout and dismissed. Otherwise its view
		// is attached and it is shown, so each tap alternates between the two.
		if(drawingToolPicker.isShowing())
		{
			colorLayout.removeView(colorPickerView);
			drawingToolPicker.dismiss();
		}
		else
		{
			colorPickerView = drawingToolPicker.getView();	
			colorLayout.setClickable(true); 

			colorLayout.addView(colorPickerView);

			drawingToolPicker.show();



		}


	}

	private Bitmap captureCanvas() {
		// The bitmap matches the view size, and ARGB_8888 keeps alpha so cropToContent can find
		// the transparent margins.
		Bitmap saveBitmap = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(saveBitmap);
		drawView.draw(canvas);
		return saveBitmap;
	}

	private void saveBitmap(Bitmap bitmap) throws FileNotFoundException {
		new SaveImageTask(bitmap).execute();
	}

	private boolean saveToGallery(Bitmap bitmap) {
		// Writes the bitmap as a JPEG at quality 100 into the folder chosen by getSaveDirectory,
		// then registers it with MediaStore and notifies observers of its CustomProvider URI. Any
		// exception is logged and gives false; the stream is closed in finally.
		File mediaStorageDir = getSaveDirectory();

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		// Create a media file name
		String timeStamp = "waterfalls" + System.currentTimeMillis();
		String mImageName = timeStamp + ".jpg";
		savedFile = new File(mediaStorageDir, mImageName);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savedFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, savedFile.getPath());
			// lastModified is read after the flush, so it reflects the written file.
			values.put(MediaStore.Images.Media.DATE_TAKEN, savedFile.lastModified());
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Uri u = CustomProvider.getUri(savedFile);
			getContentResolver().notifyChange(u, null);
			return true;
		} catch (Exception e) {
			Log.v("KM", "Error saving collage", e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Returns the folder to save images in: DCIM/Camera if it exists, otherwise the
	 * DCIM sub-folder holding the most files, otherwise the Pictures folder.
	 */
	public File getSaveDirectory() {
		File picDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File camDirectory = new File(picDirectory, "Camera");
		if (camDirectory.exists() && camDirectory.isDirectory()) {
			return camDirectory;
		} else {
			File[] picFiles = picDirectory.listFiles();
			int lastFileSize = 0;
			File favouriteDir = null;
			if (picFiles != null && picFiles.length > 0) {
				// Picks the subfolder with strictly the most entries, ignoring ".thumbnails" and
				// "Facebook" in any case; empty folders are never picked, and on a tie the first
				// one listed wins.
				for (File f : picFiles) {
					if (f.isDirectory() && f.listFiles() != null && f.listFiles().length > lastFileSize
							&& !f.getName().equalsIgnoreCase(".thumbnails")
							&& !f.getName().equalsIgnoreCase("Facebook")) {
						lastFileSize = f.listFiles().length;
						favouriteDir = f;
					}
				}
			}

			if (favouriteDir != null) {
				return favouriteDir;
			}
		}
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * Scans every pixel with getPixel, which is slow on large captures. It runs only from
	 * SaveImageTask's background thread. The content bounds are inclusive. A fully transparent
	 * bitmap leaves firstX > lastX, and then the input bitmap is returned as is.
	 */
	private Bitmap cropToContent(Bitmap bitmap) {
		// bounds of the non-transparent pixels
		int firstX = bitmap.getWidth(), firstY = bitmap.getHeight();
		int lastX = 0;
		int lastY = 0;

		// The scan is column by column; a pixel counts as content when its value is not exactly
		// Color.TRANSPARENT. With content only at (10, 20) and (30, 40), the crop starts at (10,
		// 20) and is 21x21.
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int pixel = bitmap.getPixel(x, y);
				if (pixel != Color.TRANSPARENT) {
					if (firstY > y) {
						firstY = y;
					}
					if (lastY < y) {
						lastY = y;
					}
					if (firstX > x) {
						firstX = x;
					}
					if (lastX < x) {
						lastX = x;
					}
				}
			}
		}
		int newWidth, newHeight;

		// crop transparent space
		newWidth = lastX - firstX + 1;
		newHeight = lastY - firstY + 1;
		if (newWidth > 0 && newHeight > 0) {
			// createBitmap returns a new cropped bitmap, and only that result is recycled by
			// SaveImageTask.
			bitmap = Bitmap.createBitmap(bitmap, firstX, firstY, newWidth, newHeight);
		}

		return bitmap;
	}

	@Override
	protected void onDestroy() {
		// Resets the text preferences to fixed defaults, so the next edit session starts from
		// them.
		WallpaperPrefs.setText(this, "Acme");
		WallpaperPrefs.setTextColor(this, Color.WHITE);
		WallpaperPrefs.setFontIndex(this, 0);
		WallpaperPrefs.setTextStyle(this, 0);
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		// The view's resources are released before the platform tears down the activity.
		drawView.release();

		super.onDestroy();
	}

	/**
	 * RGB_565 drops alpha and uses two bytes per pixel. With scaled false, the resource keeps its
	 * stored pixel size with no density scaling. A decode exception is logged and null is
	 * returned.
	 */
	private Bitmap decodeResourceBitmap(int resourceId, boolean scaled) {
		Bitmap decodedBitmap = null;
		BitmapFactory.Options opt;
		try {
			opt = new BitmapFactory.Options();
			opt.inDither = true; // optional
			opt.inPreferredConfig = Bitmap.Config.RGB_565; // optional
			if (scaled) {
				opt.inScaled = true;
			} else {
				opt.inScaled = false;
			}
			decodedBitmap = BitmapFactory.decodeResource(getResources(), resourceId, opt);
		} catch (Exception e) {
			Log.v("KM", "Error Getting Bitmap ", e);
		}
		return decodedBitmap;
	}

	/**
	 * Rebuilds currentFrame from frameIndex in the background and renders the slot shape bitmap at
	 * the source bitmap's size; the UI thread then sets the background and adds the stickers.
	 * sourceBitmap must be set before execute, and the Integer parameter is not read.
	 */
	private class FrameCreateTask extends AsyncTask<Integer, Integer, Bitmap> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(EditScreen.this);
			dialog.setCancelable(false);
			dialog.setMessage("Frame Creating...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			if(frameIndex==-1)
			{
				// No template: the frame is built around the source image's own dimensions.
				currentFrame=FrameTemplates.createCenteredFrame(EditScreen.this, sourceBitmap.getWidth(), sourceBitmap.getHeight(),imageUrl,isCollage);						
			}
			else if(isCollage)
			{
				List<FrameItem> frames=FrameTemplates.buildFrameItems(EditScreen.this, 2);
				currentFrame=frames.get(frameIndex);			
			}
			else
			{
				List<FrameItem> frames=FrameTemplates.buildFrameItems(EditScreen.this, 1);
				currentFrame=frames.get(frameIndex);			
			}
			
			// Uses the current shapeResId, so the shape handlers only need to change it and start
			// a new task.
			return Dimens.createShapeBitmap(getBaseContext(), currentFrame.getPoints(), sourceBitmap.getWidth(), sourceBitmap.getHeight(), shapeResId, currentFrame.getWidth(),currentFrame.getHeight());
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// When no shape bitmap was made, the view is left as it was and only the dialog is
			// closed.
			if (result != null) {

				drawView.setBitmap(sourceBitmap);
				applyFrame(result);

				drawView.invalidate();
			}
			dialog.dismiss();

			super.onPostExecute(result);
		}

	}

	private void applyFrame(Bitmap result) {
		// addStickers gets the same shape bitmap and frame once for each point of the frame.
		for (int i = 0; i < currentFrame.getPoints().size(); i++) {
			drawView.addStickers(result, currentFrame);
		}
	}




	/**
	 * Tapping the shape already in use does nothing; a new shape hides the panel and rebuilds the
	 * frame. The same applies to the three handlers below.
	 */
	public void onCircleClick(View view) {
		if (shapeResId != R.drawable.circle) {
			shapeResId = R.drawable.circle;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);
		}
	}

	public void onHeartClick(View view) {
		if (shapeResId != R.drawable.heart) {
			shapeResId = R.drawable.heart;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);
		}
	}

	public void onStarClick(View view) {
		if (shapeResId != R.drawable.star) {
			shapeResId = R.drawable.star;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);
		}
	}

	public void onRectangleClick(View view) {
		if (shapeResId != R.drawable.rectangle) {
			shapeResId = R.drawable.rectangle;
			shapeSelectionLayout.setVisibility(View.GONE);
			new FrameCreateTask().execute(frameIndex);
		}
	}

	/**
	 * Request code 1; the chosen path is handled in onActivityResult and placed into the slot
	 * stored in selectedFrameIndex.
	 */
	private void openGallery() {
		shapeSelectionLayout.setVisibility(View.GONE);
		Intent intent = new Intent(EditScreen.this, GalleryActivity.class);
		intent.putExtra("editScreen", true);
		intent.putExtra("isCollage",isCollage);
		startActivityForResult(intent, 1);

	}

	@Override
	public void onButtonClick(int id, int index) {
		// Must be stored before the gallery opens, because addPhotoToFrame reads it after the
		// result returns; id is not used.
		selectedFrameIndex = index;
		openGallery();
	}

	@Override
	public void onObjectTapped(final Object touched, final TouchEvent touch) {
		if (touched != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(EditScreen.this);
			builder.setTitle(getString(R.string.text_choose_your_option));

			if (touched instanceof OverlayBitmapItem) {
				builder.setItems(getResources().getStringArray(R.array.Options1), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							drawView.removeImage(touched);
							if (touched instanceof OverlayBitmapItem) {
								removeTouchedFrame(touch);
							}
							drawView.invalidate();
							break;
						}
					}
				});

			} else if (touched instanceof StickerItem) {

				builder.setItems(getResources().getStringArray(R.array.Options1), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							drawView.removeImage(touched);
							drawView.invalidate();
							break;
						}
					}
				});

			} else if (touched instanceof ImageItem) {

				builder.setItems(getResources().getStringArray(R.array.Options1), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							drawView.removeImage(touched);
							if (touched instanceof ImageItem)
								drawView.invalidate();
							break;
						}
					}

				});

			}

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Finds the first slot whose area contains the touch and shows its placeholder again. The area
	 * is DrawView's overlay bounds when present; otherwise it is the template rect scaled by
	 * Dimens.scale and mapped with mapRectToImage.
	 */
	private void removeTouchedFrame(TouchEvent touch) {
		float[][] points = getFrameCoordinates();
		for (int i = 0; i < points.length; i++) {
			float centerx = points[i][0];
			float centery = points[i][1];

			float itemWidth = currentFrame.getRects().get(i).width() * Dimens.scale;
			float itemHeight = currentFrame.getRects().get(i).height() * Dimens.scale;

			RectF sourceRect = new RectF(centerx - itemWidth / 2, centery - itemHeight / 2, centerx + itemWidth / 2, centery + itemHeight / 2);
			RectF mapped = mapRectToImage(screenSize, sourceRect);
			RectF mappedRect = drawView.getOverlayBounds(i);

			if (mappedRect != null) {
				mapped = mappedRect;
			}

			if (mapped.contains(touch.getX(), touch.getY())) {
				drawView.showSticker(i);


				break;
			}
		}

	}

	/**
	 * One row per slot of currentFrame: the slot's center x, center y, then the whole frame's
	 * width and height.
	 */
	public static float[][] getFrameCoordinates() {
		// Needs currentFrame set, and reads getPoints at the same indexes as getRects.
		float[][] outPoints = new float[currentFrame.getRects().size()][4];
		for (int i = 0; i < currentFrame.getRects().size(); i++) {
			outPoints[i][0] = currentFrame.getPoints().get(i).getCenterX();
			outPoints[i][1] = currentFrame.getPoints().get(i).getCenterY();
			outPoints[i][2] = currentFrame.getWidth();
			outPoints[i][3] = currentFrame.getHeight();
		}

		return outPoints;
	}

	/**
	 * Decodes each collage path at up to 300x300 and adds it as a movable overlay outside any
	 * slot, with no fixed rect. Any exception gives 0, which shows a toast and closes the screen.
	 */
	class CollageTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected void onPreExecute() {

			collageDialog.show();
		};

		@Override
		protected Integer doInBackground(Void... params) {
			if (collagePaths != null)
				try {
					Resources resources = getResources();
					for (int i = 0; i < collagePaths.size(); i++) {
						Bitmap bitmap = null;
						if (i < collagePaths.size()) {
							bitmap = BitmapLoader.decodeSampledBitmap(getBaseContext(), collagePaths.get(i), 300, 300);

						}
						OverlayBitmapItem item = new OverlayBitmapItem(bitmap, resources);
						item.setPath(collagePaths.get(i));
						item.setInFrame(false);
						item.setMovable(true);
						drawView.addImage(item);
						drawView.applyImageRect(getBaseContext(), null);

					}
				} catch (Exception e) {
					Log.v("ERROR", e.toString());
					return 0;
				}
			return 1;
		};

		@Override
		protected void onPostExecute(Integer result) {
			if (collageDialog != null)
				collageDialog.dismiss();
			if (result == 0) {
				Toast.makeText(EditScreen.this, getString(R.string.text_unable_to_create_collage), Toast.LENGTH_SHORT).show();
				EditScreen.this.finish();
			} else {				
				drawView.invalidate();
			}
		};
	}

	@Override
	public void onAddText() {
		int alpha=WallpaperPrefs.getTextAlpha(this);
		// The stored text size is parsed, multiplied by screen density and truncated: "20" at
		// density 2.0 gives 40.
		float size =	(int)( Float.parseFloat(WallpaperPrefs.getTextSize(this))*getResources().getDisplayMetrics().density) ;
		String font =WallpaperPrefs.getFont(getApplicationContext()); 
		int typefaceType=WallpaperPrefs.getTypefaceType(this);

		ImageItem textImageItem = new ImageItem(font, typefaceType, (int) size, alpha, null, getResources(),this);
		textImageItem.setEditable(true);
		drawView.addImage(textImageItem);
		// The rect spans 100 to the right of the view center and 50 above it; in a 1000x1600 view
		// it is (500, 750, 600, 800).
		int left = drawView.getWidth()/2;
		int top = drawView.getHeight()/2;
		int right = left+100;
		int bottom = top - 50;
		RectF rect = new RectF(left, bottom, right, top);
		drawView.applyImageRect(this, rect);
		drawView.invalidate();

	}
	
	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		if(bitmap != null)
		{
			sourceBitmap=bitmap;
			Bitmap mBitmap = decodeResourceBitmap(R.drawable.btn_addphoto, false);
			if(frameIndex==-1)
				currentFrame=FrameTemplates.createCenteredFrame(EditScreen.this, sourceBitmap.getWidth(), sourceBitmap.getHeight(),imageUrl,isCollage);						
			new FrameCreateTask().execute(frameIndex);
			drawView.setStickerSource(frameId,mBitmap, screenSize);

		}
		else
		{
			finish();
		}
		
	}

	/**
	 * Crops and writes the captured bitmap in the background, then opens ShareActivity with the
	 * saved path and closes this screen. On failure it shows a warning. The capture is recycled in
	 * either case.
	 */
	public class SaveImageTask extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders the two, so no
         * locking is needed.
         */
        boolean saved = false;
		public SaveImageTask(Bitmap source) {
			bitmap = source;

		}

		@Override
		protected void onPreExecute() {
			savingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// An already recycled capture is skipped, leaving saved false, so the warning toast
			// appears.
			if (!bitmap.isRecycled()) {
				bitmap=cropToContent(bitmap);
                saved = saveToGallery(bitmap);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			savingDialog.dismiss();
            if (saved) {
                Intent intent = new Intent(EditScreen.this, ShareActivity.class);
                intent.putExtra("savedImagePath", savedFile.getAbsolutePath());
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(EditScreen.this, getString(R.string.save_toast_warning), Toast.LENGTH_LONG).show();
            }
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
			super.onPostExecute(result);
		}
	}

	public void showPhotoLicense(View v) {
		// Opens the license screen only when the launching intent supplied a license.
		if (licenseUrl != null) {
			Intent intent = new Intent(this, PhotoLicenseActivity.class);
			intent.putExtra("license", licenseUrl);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Shows a loaded ad before the default back handling closes the screen.
		if (com.ads.core.AdManager.isAdLoaded(getApplication()))
			com.ads.core.AdManager.showAd(this);
		super.onBackPressed();
	}
}
