/*
 * Builds a cover image shaped to an 851 by 315 aspect on a ViewFacebookCover. Photos, stickers,
 * rendered text art and frame textures come back from child activities through onActivityResult,
 * keyed by request codes 100, 200, 1001 and 1100. Freehand drawing goes through a
 * ColorPickerPanel, and a double tap on a photo or sticker offers to delete it. Large decoding
 * runs in AsyncTasks that add items to the view's list on the UI thread. Saving renders the view
 * into a bitmap, then SaveImageTask crops the transparent margins, scales to 851 by 315, writes a
 * JPEG and opens ShareActivity.
 */
package com.km.photos.famous.fbcover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.drawonphotolib.ColorPickerPanel;
import com.km.drawonphotolib.brushstyles.OnBrushSelectedListener;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.famous.R;
import com.km.photos.famous.ShareActivity;
import com.km.photos.famous.cutpaste.util.utils.ValueCallback;
import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.frame.FrameItem;
import com.km.photos.famous.frame.FrameTemplates;
import com.km.photos.famous.listeners.OnFrameSelectListener;
import com.km.photos.famous.lwp.bean.WallpaperCatalog;
import com.km.photos.famous.task.BitmapLoadTask;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class FacebookCoverActivity extends Activity implements View.OnClickListener, OnBrushSelectedListener, OnFrameSelectListener, ValueCallback, ViewFacebookCover.OnTapListener {
    /**
     * Request codes for the text art and sticker screens; the gallery and frame screens use the
     * literals 100 and 200 in onClick and onActivityResult.
     */
    private final int requestText = 1100;
    private final int requestSticker = 1001;
    private static File workDir;
    private RelativeLayout drawingScreen;
    /**
     * Paths returned by the multi-selection gallery, set in onActivityResult before
     * CollageBuildTask reads them on its worker thread.
     */
    ArrayList<String> selectedImages;
    private ViewFacebookCover collageView;
    private Context appContext;
    private Point screenSize;
    private ImageView showToolsButton;
    private LinearLayout bottomBar;
    /**
     * Size the collage view is given by layoutCollage, after fitting the 851:315 aspect inside the
     * space it had.
     */
    private float scaledWidth;
    private float scaledHeight;

    private ProgressDialog savingDialog;
    private ProgressDialog loadingDialog;
    private RelativeLayout hintLayout;
    private Bitmap textureBitmap;
    /**
     * Sticker paths from the sticker screen, set just before StickerLoadTask starts and read in
     * its background loop.
     */
    private ArrayList<String> stickerPaths;
    /**
     * Set by saveToGallery on the worker thread and read in SaveImageTask.onPostExecute to pass
     * the path to ShareActivity.
     */
    private File savedFile;
    private ProgressDialog waitDialog = null;
    /**
     * Resource used as the starting texture and also passed to the text art screen as its
     * background image.
     */
    private int defaultFrameRes;
    private View toolView;
    /**
     * Position in FrameTemplates.imagePaths chosen on the frame screen; it picks the texture in
     * onActivityResult.
     */
    private int frameIndex;
    String pendingFramePath;
    private FrameItem currentFrame;
    private boolean useAltColor;
    private int savedColor;
    public ColorPickerPanel drawDialog;
    private BrushSettings drawingSettings;
    /**
     * Overlay last hit by a double tap; it is what the delete dialog removes.
     */
    private Object pendingObject;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_cover);
        appContext = FacebookCoverActivity.this;

        // Three non-cancelable progress dialogs, one each for saving, sticker loading and collage
        // building, shown and dismissed by the matching AsyncTask.
        savingDialog = new ProgressDialog(appContext);
        savingDialog.setMessage(getString(R.string.text_saving_image));
        savingDialog.setCancelable(false);

        loadingDialog = new ProgressDialog(appContext);
        loadingDialog.setMessage(getString(R.string.text_loading_stickers));
        loadingDialog.setCancelable(false);

        drawingScreen = (RelativeLayout) findViewById(R.id.parent_drawing_screen);

        // Hides the soft keyboard if a focused view is holding it when the screen opens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Intent mIntent = getIntent();
        String title;
        if (mIntent != null) {
            title = mIntent.getStringExtra("titleKey");
        }

        // Makes sure the shared work folder exists, creating parent folders as needed.
        workDir = new File(ColorPalette.WORK_FOLDER);
        if (!workDir.exists())
            workDir.mkdirs();

        showToolsButton = (ImageView) findViewById(R.id.imageViewShowToolSDialog);
        showToolsButton.setVisibility(View.VISIBLE);
        hintLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);

        colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);

        collageView = (ViewFacebookCover) findViewById(R.id.sticker);
        collageView.setBrushSize(WallpaperPrefs.getBrushSize(this));
        collageView.setDrawColor(Color.parseColor("#FFFFFF"));
        // The view has no measured size until the first layout pass, so sizing waits for this
        // callback; removing the listener at once makes it run only one time.
        drawingScreen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                drawingScreen.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int initialWidth = collageView.getMeasuredWidth();
                int initialHeight = collageView.getMeasuredHeight();

                Log.v("test w h old", initialWidth + " " + initialHeight);

                // Fits an 851:315 area inside the measured size and centres it, so the drawing
                // surface keeps the cover's proportions whatever the screen.
                layoutCollage(851.0F, 315.0F, initialWidth, initialHeight);

                Log.v("test w h new", collageView.getWidth() + " " + collageView.getHeight());

                collageView.invalidate();
            }
        });

        collageView.setOnTapListener(this);

        SharedPreferences shr = PreferenceManager.getDefaultSharedPreferences(this);

        // Loads the stored freehand colour; the "color_2" branch instead recolours the newest text
        // item through replaceLastText.
        if (useAltColor) {
            int newColor = shr.getInt("color_2", Color.WHITE);
            replaceLastText(null, newColor);
        } else {
            savedColor = shr.getInt("color_1", Color.WHITE);
            collageView.setDrawColor(savedColor);
        }

        bottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = (wm).getDefaultDisplay();

        screenSize = getScreenSize(display);


        // Decodes the default frame; if decoding yields null the view is left without a texture
        // until a frame is picked.
        defaultFrameRes = R.drawable.famouspictureframe_1;
        Bitmap newTex = Dimens.decodeBitmap(this, defaultFrameRes);
        if (newTex != null) {
            collageView.setTexture(newTex);
            collageView.invalidate();
        }
        waitDialog = new ProgressDialog(this);
        waitDialog.setTitle("Please Wait!");
        waitDialog.setCancelable(false);
        waitDialog.setMessage("Creating Collage");

        // An ad is shown on entry only when one has already loaded.
        if (com.ads.core.AdManager.isAdLoaded(getApplication())) {
            com.ads.core.AdManager.showAd(this);
        }
    }




    /**
     * Toggles the bottom tool bar: hidden with a slide-down animation when showing, shown with a
     * slide-up one otherwise.
     */
    public void onClickShowToolsDialog(View v) {
        Log.v("FacebookCoverActivity", "onClickShowTools()");
        if (bottomBar.isShown()) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.top_to_bottom_anim));
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_to_up_anim));
        }
    }

    /**
     * Values of the last brush picked in the panel, kept so they can be copied into
     * drawingSettings.
     */
    private RelativeLayout colorLayout;
    private Brush drawObject;
    private int brushColor;
    private int brushSize;
    private int brushStyle;
    private int brushSpacing;
    private int brushOpacity;

    @Override
    public void onBrushSelected(Object object) {

        // A null pick leaves the current drawing object and settings as they were, but the colour
        // layer is still made non-clickable.
        if (object != null) {
            collageView.setDrawingObject(object);
            // The picked object is a Brush. Its colour, size, style, spacing and opacity are
            // copied into the BrushSettings that the next toggleColorPicker hands to the panel.
            drawObject = (Brush) object;
            brushColor = drawObject.getColor();
            brushSize = drawObject.getSize();
            brushStyle = drawObject.getStyle();
            brushSpacing = drawObject.getSpacing();
            brushOpacity = drawObject.getOpacity();

            drawingSettings = new BrushSettings();
            drawingSettings.setColor(brushColor);
            drawingSettings.setSize(brushSize);
            drawingSettings.setStyle(brushStyle);
            drawingSettings.setSpacing(brushSpacing);
            drawingSettings.setOpacity(brushOpacity);
        }

        colorLayout.setClickable(false);
    }

    /**
     * Opens the picker if it is closed and closes it if it is open. A new panel starts from the
     * colour saved in PickerPrefs and from drawingSettings, which stays null until onBrushSelected
     * has run once. While it shows, its view sits inside colorLayout and the layout is clickable.
     */
    public void toggleColorPicker() {
        // A panel still showing is kept, so the tap below closes it.
        if (drawDialog == null || !drawDialog.isShowing())
            drawDialog = new ColorPickerPanel(this, PickerPrefs.getColor(this), true, new ColorPickerPanel.OnColorPickedListener() {
                @Override
                public void onColorPicked(ColorPickerPanel dialog, int color) {

                    // Storing the colour lets the next panel created here start from it.
                    PickerPrefs.setColor(FacebookCoverActivity.this, color);
                    colorLayout.setClickable(false);
                }

                public void onCancel(ColorPickerPanel dialog) {
                    colorLayout.setClickable(false);
                }
            }, FacebookCoverActivity.this, drawingSettings);

        if (drawDialog.isShowing()) {
            colorLayout.removeView(toolView);
            drawDialog.dismiss();
            colorLayout.setClickable(false);
        } else {
            toolView = drawDialog.getView();
            colorLayout.setClickable(true);
            colorLayout.addView(toolView);
            drawDialog.show();
        }
    }

    /**
     * Display.getSize throws NoSuchMethodError on platform levels older than the method, so the
     * deprecated width and height getters fill the point there.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display d) {
        Point p = new Point();
        try {
            d.getSize(p);
        } catch (NoSuchMethodError ignore) { // Older device
            p.x = d.getWidth();
            p.y = d.getHeight();
        }
        return p;
    }

    /**
     * Saving runs off the UI thread; the dialog, crop, scale and file write all happen inside
     * SaveImageTask.
     */
    private void saveCollage(Bitmap bitmap) {
        new SaveImageTask(bitmap).execute();
    }

    /**
     * Decodes the file at full size and adds it as a sticker; a path that fails to decode adds
     * nothing. The target is the bitmap's top-left for centring: a 1080x400 view and a 300x100
     * bitmap give (390, 150).
     */
    private void addImageFromPath(String path) {

        Bitmap b = BitmapFactory.decodeFile(path);
        if (b != null) {
            Resources res = getResources();
            StickerItem item = new StickerItem(b, res);
            collageView.addImage(item);

            int[] targetPointOnScreen = {collageView.getWidth() / 2 - b.getWidth() / 2, collageView.getHeight() / 2 - b.getHeight() / 2};
            collageView.placeAtPoint(FacebookCoverActivity.this, true, targetPointOnScreen);
            collageView.invalidate();
        }

    }

    /**
     * Any result other than RESULT_OK marks this screen's own result as cancelled and adds
     * nothing. Every branch sits inside a catch-all, so a missing extra or a failed decode is
     * printed and the screen stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // Gallery result: the chosen paths come under "arrayImage" and
                    // CollageBuildTask turns them into photo items.
                    case 100:

                        selectedImages = new ArrayList<>();
                        if (resultCode == RESULT_OK && data != null) {
                            selectedImages = data.getStringArrayListExtra("arrayImage");
                            Log.e("FaceBookCoverActivity", "Selected size:" + selectedImages.size());
                            if (selectedImages != null) {
                                new CollageBuildTask().execute();
                            }
                        }
                        break;
                    // Frame result: the index is looked up in a list rebuilt from previewUris each
                    // time, so it always matches the previews the frame screen offers.
                    case 200:

                        frameIndex = data.getExtras().getInt("frameindex");
                        final ImageLoader mImageLoader = ImageLoader.getInstance();
                        currentFrame = new FrameItem();

                        FrameTemplates.imagePaths.clear();
                        Collections.addAll(FrameTemplates.imagePaths, FrameTemplates.previewUris);
                        currentFrame.setPath(FrameTemplates.imagePaths.get(frameIndex));

                        if (currentFrame != null && currentFrame != null && currentFrame.getPath().contains("drawable://")) {
                            int id = WallpaperCatalog.resourceIdForUri(currentFrame.getPath());
                            textureBitmap = Dimens.decodeBitmap(this, id);
                            collageView.setTexture(textureBitmap);
                            collageView.invalidate();
                        } else if (frameIndex != -1 && mImageLoader.getDiskCache().get(FrameTemplates.imagePaths.get(frameIndex)).exists()) {
                            String path = mImageLoader.getDiskCache().get(FrameTemplates.imagePaths.get(frameIndex)).getAbsolutePath();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 1;
                            textureBitmap = BitmapFactory.decodeFile(path, options);
                            collageView.setTexture(textureBitmap);
                            collageView.invalidate();
                        } else {
                            // Otherwise the frame is fetched by BitmapLoadTask, which hands the
                            // result to onBitmapLoaded through this activity as callback.
                            BitmapLoadTask bmpTask = new BitmapLoadTask(this, currentFrame.getPath(), this, false);
                            bmpTask.execute();
                        }
                        pendingFramePath = null;

                        break;
                    // Sticker result: the paths are loaded and placed by StickerLoadTask in the
                    // background.
                    case requestSticker:
                        try {
                            stickerPaths = data.getStringArrayListExtra("StickerpathList");
                            new StickerLoadTask().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // Text result: the text art screen returns a path to a rendered image, added
                    // like a sticker; the tools button is shown whether or not a path came back.
                    case requestText:
                        try {
                            if (resultCode == Activity.RESULT_OK) {
                                if (data != null) {
                                    String s = data.getStringExtra("textimgurl");
                                    if (s != null) {
                                        addImageFromPath(s);
                                    }
                                }
                            }
                            showToolsButton.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                }
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Freehand mode is switched off and the view's saving flag is held true only while
            // captureCollage draws it, so that flag governs what goes into the output. Nothing is
            // saved when the view holds no images.
            case R.id.imageViewSave:
                bottomBar.setVisibility(View.GONE);
                if (collageView.hasImages()) {
                    collageView.setFreHandDrawMode(false);
                    collageView.saving = true;
                    Bitmap bitmap = captureCollage();
                    collageView.saving = false;

                    if (bitmap != null)
                        saveCollage(bitmap);
                    else {
                        Toast.makeText(FacebookCoverActivity.this, getString(R.string.text_unable_to_save_collage), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                }
                break;

            // The text art library is styled entirely through these extras and uses the current
            // default frame as its background.
            case R.id.imageViewAddText:
                bottomBar.setVisibility(View.GONE);
                collageView.setFreHandDrawMode(false);
                showToolsButton.setVisibility(View.VISIBLE);
                collageView.setFreHandDrawMode(false);
                Intent intent1 = new Intent(FacebookCoverActivity.this, TextArtLibActivity.class);

                intent1.putExtra(TextArtConstants.EXTRA_IS_PRO_VERSION, false);
                intent1.putExtra(TextArtConstants.EXTRA_BACK_BUTTON_IMAGE, R.drawable.ic_back);
                intent1.putExtra(TextArtConstants.EXTRA_DONE_BUTTON_IMAGE, R.drawable.selector_done_sticker);
                intent1.putExtra(TextArtConstants.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent1.putExtra(TextArtConstants.EXTRA_TAB_PRESSED_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent1.putExtra(TextArtConstants.EXTRA_SHOW_TUTORIAL, false);
                intent1.putExtra(TextArtConstants.EXTRA_BACKGROUND_IMAGE, defaultFrameRes);
                intent1.putExtra(TextArtConstants.EXTRA_HAS_BACKGROUND_IMAGE, true);
                intent1.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb_txtart);
                intent1.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
                intent1.putExtra(TextArtConstants.EXTRA_MAIN_BACKGROUND, R.drawable.bg_main);
                intent1.putExtra(TextArtConstants.EXTRA_FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
                startActivityForResult(intent1, requestText);
                break;

            case R.id.imageViewSticker:
                bottomBar.setVisibility(View.GONE);
                showToolsButton.setVisibility(View.VISIBLE);
                collageView.setFreHandDrawMode(false);
                Intent intent = new Intent(FacebookCoverActivity.this, StickerCategoryActivity.class);
                intent.putExtra("back_button", R.drawable.ic_backarrow);
                intent.putExtra("done_button", R.drawable.selector_done_btn_large);
                intent.putExtra("top_bar", R.drawable.bg_tab);
                startActivityForResult(intent, requestSticker);
                break;

            // Counts photo items already on the view; the gallery opens only below 15, and each
            // pick allows up to 10 more.
            case R.id.imageViewOpenImage:
                collageView.setFreHandDrawMode(false);
                int imgCount = 0;
                for (int i = 0; i < collageView.getImages().size(); i++) {
                    if (collageView.getImages().get(i) instanceof OverlayBitmapItem)
                        imgCount = imgCount + 1;
                }

                if (imgCount < 15) {
                    showToolsButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);

                    Intent intent2 = new Intent().setClass(FacebookCoverActivity.this, GalleryMultiSelectionActivity.class);
                    intent2.putExtra(GalleryConstants.EXTRA_LIMIT_MESSAGE, getString(R.string.text_maximum_ten_photos_cane_be_selected));
                    intent2.putExtra((GalleryConstants.EXTRA_DONE_BUTTON), R.drawable.selector_done_btn_large);
                    intent2.putExtra((GalleryConstants.EXTRA_MULTI_SELECT), true);
                    intent2.putExtra((GalleryConstants.EXTRA_MAX_COUNT), 10);
                    intent2.putExtra(GalleryConstants.IS_FACEBOOK_COVER, true);
                    startActivityForResult(intent2, 100);
                } else
                    Toast.makeText(appContext, getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit), Toast.LENGTH_SHORT).show();
                break;

            // Turns on freehand mode and opens or closes the colour and brush panel.
            case R.id.imageViewDrawFreehand:
                bottomBar.setVisibility(View.GONE);
                collageView.setFreHandDrawMode(true);
                toggleColorPicker();

                break;
            // The frame screen is told it serves the cover editor, not the collage editor; its
            // result comes back as request 200.
            case R.id.imageViewTexture:
                collageView.setFreHandDrawMode(false);
                Intent frameIntent = new Intent(this, FrameSelectionScreen_Fb.class);
                frameIntent.putExtra("isCollage", false);
                frameIntent.putExtra("isFbCover", true);
                startActivityForResult(frameIntent, 200);
                break;

            default:
                break;
        }
    }

    public void onClickCloseHint(View view) {
        hintLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Renders the view into an ARGB_8888 bitmap of the view's own size, four bytes per pixel, so
     * 1080x400 needs about 1.7 MB. Running out of memory shows a toast and returns null, and the
     * caller then saves nothing.
     */
    private Bitmap captureCollage() {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(collageView.getWidth(),
                    collageView.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Toast.makeText(FacebookCoverActivity.this, getString(R.string.text_unable_to_save_collage), Toast.LENGTH_LONG).show();
            return null;
        }

        Canvas c = new Canvas(bitmap);
        collageView.draw(c);
        return bitmap;
    }

    /*
    This function is used to remove extra transparent pixels
    */
    private Bitmap cropToContent(Bitmap bitmap) {
        // Every pixel is tested. The outer variable walks columns and the inner one rows, so
        // getPixel(y, x) reads column y and row x, and l and r are horizontal bounds. Content in
        // columns 10 to 20 and rows 5 to 8 gives an 11x4 crop. Only a pixel whose whole ARGB value
        // is zero counts as empty, so opaque black is kept.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int l, t, r, b;
        l = w;
        t = h;
        r = b = 0;

        for (int y = 0; y < bitmap.getWidth(); y++) {
            for (int x = 0; x < bitmap.getHeight(); x++) {
                if (bitmap.getPixel(y, x) != 0) {
                    if (l > y) l = y;
                    if (r < y) r = y;
                    if (t > x) t = x;
                    if (b < x) b = x;
                }
            }
        }

        // The bounds are inclusive. A fully transparent bitmap leaves l > r and t > b, and then
        // the uncropped bitmap is returned.
        int content_w = r - l + 1;
        int content_h = b - t + 1;
        if (!(content_w > 0 && content_h > 0)) return bitmap;
        return Bitmap.createBitmap(bitmap, l, t, content_w, content_h);
    }

    /**
     * Formats all four ARGB bytes, alpha first: Color.WHITE gives "#FFFFFFFF".
     */
    private String colorToHex(int color) {
        return String.format("#%08X", color & 0xFFFFFFFF);
    }


    /**
     * Rebuilds the newest item when it is an ImageItem, with a new text or colour. Zero colour or
     * null text keeps the old value, while path, text size and callback are carried over. The old
     * item is removed before the new one is added, so the rebuilt item is last again.
     */
    private void replaceLastText(String replaceText, int replaceColor) {
        //choose random location
        Random r = new Random();
        // Random point between a quarter of the screen and 100 pixels short of its edge: a width
        // of 1080 gives 270 + nextInt(710), that is 270 to 979. nextInt needs a positive bound,
        // which holds for sizes of 134 pixels and up.
        int randomX = (int) (0.25 * screenSize.x) + r.nextInt(screenSize.x - (int) (0.25 * screenSize.x) - 100);
        int randomY = (int) (0.25 * screenSize.y) + r.nextInt(screenSize.y - (int) (0.25 * screenSize.y) - 100);

        Resources res = getResources();

        if (collageView.getImages().size() > 0) {
            int latestIndex = collageView.getImages().size() - 1;
            Object mImageItem = collageView.getImages().get(latestIndex);

            if (mImageItem instanceof ImageItem) {
                int txtSize;

                if (replaceColor != 0) {
                    replaceColor = replaceColor;
                } else {
                    replaceColor = ((ImageItem) mImageItem).getColor();
                }

                if (replaceText != null) {
                    replaceText = replaceText;
                } else {
                    replaceText = ((ImageItem) mImageItem).getText();
                }

                String replacePath = ((ImageItem) mImageItem).getPath();
                String replaceHexColor = colorToHex(replaceColor);
                txtSize = (int) ((ImageItem) mImageItem).getTextSize();

                OverlayBitmapItem.OverlayCallback replacecallback = ((ImageItem) mImageItem).getCallback();

                collageView.getImages().remove(mImageItem);

                ImageItem newItem = new ImageItem(replacePath, replaceText,
                        txtSize, replaceColor, replaceHexColor, res, getBaseContext());

                newItem.setEnabled(true);
                newItem.setEditable(true);
                collageView.addImage(newItem);
                // A 100x50 box whose bottom-left corner is the random point.
                RectF rF = new RectF(randomX, randomY - 50, randomX + 100, randomY);
                collageView.placeInRect(FacebookCoverActivity.this, rF);
                if (replacecallback != null) {
                    newItem.setCallback(replacecallback);
                }
                collageView.invalidate();
            }
        }
    }

    /**
     * Hides the tool bar first so the dialog is not covered; only stickers and photo overlays can
     * be deleted, and a tap on empty space or on another item type does nothing more.
     */
    @Override
    public void onDoubleTap(Object selectedOverlay, GestureTracker.TouchEvent event) {
        pendingObject = selectedOverlay;
        Log.e("FacebookCover", "doubletap");
        if (selectedOverlay != null) {
            Log.e("FacebookCover", "Delete");
            if (bottomBar.isShown()) {
                bottomBar.setVisibility(View.GONE);
                bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.top_to_bottom_anim));
            }

            if (pendingObject instanceof StickerItem) {
                showDeleteDialog(pendingObject, event);
            } else if (pendingObject instanceof OverlayBitmapItem) {
                showDeleteDialog(pendingObject, event);
            }
        }

    }

    /**
     * Shows a yes/no dialog from a custom layout; yes removes the target from the view and no just
     * closes it.
     */
    private void showDeleteDialog(final Object target, GestureTracker.TouchEvent event) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(FacebookCoverActivity.this);
        View view = getLayoutInflater().inflate(R.layout.layout_dialog, null, false);
        mDialog.setView(view);
        Button bYes = (Button) view.findViewById(R.id.buttonDialogYes);
        Button bNo = (Button) view.findViewById(R.id.buttonDialogNo);
        final AlertDialog dialog = mDialog.create();
        dialog.show();

        bYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                collageView.removeImage(target);
                dialog.dismiss();

            }
        });
        bNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Adds a bundled resource as a sticker, centred in the view the same way as addImageFromPath;
     * an id that fails to decode adds nothing.
     */
    @Override
    public void onValueSelected(int id) {
        Bitmap b = BitmapFactory.decodeResource(this.getResources(), id);

        if (b != null) {
            Resources res = getResources();
            StickerItem item = new StickerItem(b, res);
            collageView.addImage(item);

            int[] targetPointOnScreen = {collageView.getWidth() / 2 - b.getWidth() / 2, collageView.getHeight() / 2 - b.getHeight() / 2};
            collageView.placeAtPoint(FacebookCoverActivity.this, true, targetPointOnScreen);
            collageView.invalidate();
        }
    }


    /**
     * With the tool bar open, back only closes it. Otherwise the temp folder is deleted and the
     * view's images are cleared. The image loader's memory and disk caches are emptied and its
     * loader stopped before the screen finishes.
     */
    @Override
    public void onBackPressed() {
        collageView.setFreHandDrawMode(false);

        if (bottomBar.isShown()) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.top_to_bottom_anim));
            showToolsButton.setVisibility(View.VISIBLE);
        } else {
            if (com.ads.core.AdManager.isAdLoaded(getApplication())) {
                com.ads.core.AdManager.showAd(this);
            }

            deleteRecursive(new File(ColorPalette.TEMP_FOLDER));
            collageView.clearImages();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().stop();
            System.gc();
            finish();

        }

    }

    /**
     * Deletes depth-first, since File.delete cannot remove a folder that still has entries.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Fits a w:h rectangle in the available size and centres it with equal margins. A 1080x1500
     * space and 851:315 give a width of 4052 at full height, too wide, so the width becomes 1080
     * and the height 315/851 x 1080 = 399.7, with top and bottom margins of 550.
     */
    private void layoutCollage(float w, float h, float scaleWidth,
                               float scaleHeight) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collageView
                .getLayoutParams();

        scaledWidth = (w / h) * scaleHeight;
        scaledHeight = scaleHeight;

        if (scaledWidth > scaleWidth) {
            scaledWidth = scaleWidth;
            scaledHeight = (h / w) * scaleWidth;
        }

        layoutParams.leftMargin = (int) (scaleWidth - scaledWidth) / 2;
        layoutParams.topMargin = (int) (scaleHeight - scaledHeight) / 2;
        layoutParams.rightMargin = (int) (scaleWidth - scaledWidth) / 2;
        layoutParams.bottomMargin = (int) (scaleHeight - scaledHeight) / 2;
        layoutParams.width = (int) scaledWidth;
        layoutParams.height = (int) scaledHeight;
        collageView.setLayoutParams(layoutParams);

    }

    /**
     * Called by BitmapLoadTask for a frame not yet cached; a null result keeps the texture already
     * shown.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            textureBitmap = bitmap;
            collageView.setTexture(textureBitmap);
            collageView.invalidate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Writes a quality-100 JPEG named with the current milliseconds, so repeated saves get new
     * names. The file is recorded in MediaStore with its path and modification time, and watchers
     * are notified through the provider URI. Any failure returns false, and the stream is closed
     * either way.
     */
    private boolean saveToGallery(Bitmap bmp) {
        File path = getSaveDirectory();
        if (!path.exists()) {
            path.mkdirs();
        }
        String filename = "waterfalls" + System.currentTimeMillis() + ".jpg";
        savedFile = new File(path, filename);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(savedFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, savedFile.getPath());
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, savedFile.lastModified());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Uri fileUri = CustomProvider.getUri(savedFile);

            getContentResolver().notifyChange(fileUri, null);

        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    /**
     * Uses DCIM/Camera when it is a folder. Otherwise it picks the DCIM subfolder with the most
     * entries, ignoring ".thumbnails" and "Facebook" in any case: with A holding 3, B holding 7
     * and Facebook holding 20, B wins. The strict comparison keeps the first of equal folders and
     * never picks an empty one. With no candidate it falls back to Pictures.
     */
    public File getSaveDirectory() {

        File dirLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File path = new File(dirLocation, "Camera");

        if (!path.exists() || !path.isDirectory()) {
            File[] listFiles = dirLocation.listFiles();
            File mPreviousDir=null;
            if (listFiles != null && listFiles.length > 0) {
                int mFileCount = 0;
                for (File mDir : listFiles) {
                    if (mDir.isDirectory() && mDir.listFiles() != null && mDir.listFiles().length > mFileCount
                            && !mDir.getName().equalsIgnoreCase(".thumbnails")
                            && !mDir.getName().equalsIgnoreCase("Facebook")) {
                        mFileCount = mDir.listFiles().length;
                        mPreviousDir = mDir;
                    }
                }
            }
            if(mPreviousDir!=null ){
                path=mPreviousDir;
            }
            else
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        return path;
    }


    /**
     * Lets the view free its resources before the activity goes.
     */
    @Override
    protected void onDestroy() {
        collageView.release();
        super.onDestroy();
    }


    /**
     * Turns the gallery paths into photo items. Decoding runs on the worker thread, each bitmap
     * sampled down toward the view's size, while adding and placing go to the UI thread. The first
     * path that fails to decode stops the loop and keeps items already added. An exception returns
     * 0, which onPostExecute turns into a failure toast.
     */
    class CollageBuildTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            waitDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return createCollage();
        }

        protected Integer createCollage() {

            if (selectedImages != null) {
                try {
                    Bitmap bmp;
                    Bitmap bitmap;
                    Resources res = getResources();
                    for (int i = 0; i < selectedImages.size(); i++) {
                        if (i < selectedImages.size()) {
                            bmp = BitmapLoader.decodeSampledBitmap(appContext, selectedImages.get(i), collageView.getWidth(), collageView.getHeight());
                        } else {
                            bmp = null;
                        }
                        bitmap = bmp;


                        // A failed decode is taken as the end of the batch; the pass over existing
                        // photo items then recycles and removes up to rlimit of them before
                        // breaking out.
                        if (bitmap == null) {
                            int imgCount = 0;
                            for (int j = 0; j < collageView.getImages().size(); j++) {
                                if (collageView.getImages().get(j) instanceof OverlayBitmapItem)
                                    imgCount = imgCount + 1;
                            }
                            int rlimit = imgCount * 0;
                            int removeIndex = 0;
                            for (int j = 0; j < collageView.getImages().size(); j++) {
                                if (collageView.getImages().get(j) instanceof OverlayBitmapItem) {

                                    if (removeIndex < rlimit) {
                                        collageView.recycleImage(((OverlayBitmapItem) collageView.getImages().get(j)));
                                        collageView.removeImage(collageView.getImages().get(j));
                                        removeIndex = removeIndex + 1;

                                    }
                                }
                            }
                            System.gc();
                            break;
                        }
                        Log.e("FacebookCoverActivity", "Bmp size:" + bitmap.getWidth() + "," + bitmap.getHeight());

                        if (bitmap != null) {
                            final OverlayBitmapItem item = new OverlayBitmapItem(bitmap, res);

                            item.setPath(selectedImages.get(i));
                            item.setEditable(false);
                            item.setEnabled(true);
                            // The view's list is changed only on the UI thread, which draws it.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    collageView.addImage(item);
                                    collageView.placeInRect(FacebookCoverActivity.this, null);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("ERROR", e.toString());
                    return 0;
                }
            }
            return 1;
        }

        /**
         * Runs on the UI thread after the background loop; the wait dialog closes before the
         * result is checked.
         */
        protected void onPostExecute(Integer result) {

            if (waitDialog != null)
                waitDialog.dismiss();

            if (result == 0) {

                Toast.makeText(FacebookCoverActivity.this, getString(R.string.text_unable_to_create_collage), Toast.LENGTH_SHORT).show();

            } else {
                Log.v("test", "onPostExecute");
                System.gc();
                collageView.invalidate();
            }

        }
    }

    /**
     * Loads each sticker path synchronously through the image loader on the worker thread; paths
     * that yield no bitmap are skipped.
     */
    class StickerLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadStickers(params);
        }

        protected Void loadStickers(Void... params) {

            if (stickerPaths != null) {
                for (int i = 0; i < stickerPaths.size(); i++) {
                    final Bitmap b = ImageLoader.getInstance().loadImageSync(stickerPaths.get(i));

                    if (b != null) {
                        Resources res = getResources();
                        final StickerItem item = new StickerItem(b, res);
                        // Added and placed on the UI thread, which draws the view's list.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                collageView.addImage(item);

                                // Centred in the collage view, as in addImageFromPath and onValueSelected.
                                int[] targetPointOnScreen = {collageView.getWidth() / 2 - b.getWidth() / 2, collageView.getHeight() / 2 - b.getHeight() / 2};
                                collageView.placeAtPoint(FacebookCoverActivity.this, true, targetPointOnScreen);
                            }
                        });
                    }
                }
            }
            return null;
        }

        /**
         * Closes the dialog only if it is still showing, then hides the tool bar and redraws the
         * stickers.
         */
        protected void onPostExecute(Void result) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            bottomBar.setVisibility(View.GONE);
            collageView.invalidate();
            super.onPostExecute(result);
        }

    }



    /**
     * Saving pipeline for one captured bitmap: crop away fully transparent margins, scale to
     * exactly 851x315 whatever the cropped aspect, then write it. On success ShareActivity opens
     * with the saved path and this screen finishes; on failure a warning toast shows.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {

        Bitmap bmp;
        /**
         * Written on the worker thread and read in onPostExecute, which AsyncTask runs only after
         * doInBackground has returned.
         */
        boolean saved = false;

        public SaveImageTask(Bitmap bmp) {
            this.bmp = bmp;
        }

        protected void onPreExecute() {
            savingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return saveInBackground(params);
        }

        protected Void saveInBackground(Void... params) {
            // A bitmap already recycled is not saved, so saved stays false and the failure toast
            // appears.
            if (bmp.isRecycled() == true)
                return null;

            bmp = cropToContent(bmp);
            bmp = Bitmap.createScaledBitmap(bmp, 851, 315, true);
            saved = saveToGallery(bmp);
            return null;
        }

        protected void onPostExecute(Void result) {
            savingDialog.dismiss();
            if (saved) {
                Intent mPIntent = new Intent(FacebookCoverActivity.this, ShareActivity.class);
                mPIntent.putExtra("savedImagePath", savedFile.getAbsolutePath());
                startActivity(mPIntent);
                finish();
            } else {
                Toast.makeText(FacebookCoverActivity.this, getString(R.string.save_toast_warning), Toast.LENGTH_LONG).show();
            }
            // The scaled bitmap is recycled once saved, after which the reference is dropped.
            if (bmp != null) {
                bmp.recycle();
                bmp = null;
            }
            super.onPostExecute(result);
        }

    }
}
