/*
 * Runs the shape collage editor. A background frame image is loaded into ShapeCollageView, and an
 * SVG shape is parsed and scaled to the view once the view has been laid out. The user then fills
 * the shape with a gallery photo and adds text, stickers and freehand strokes. Tool clicks go
 * through onClick either to child activities, whose results come back through onActivityResult by
 * request code, or to the shape strip and color panel. Shape loading runs on a background task
 * that rewrites the shared ShapePaths.paths list, which the photo-frame methods then read at index
 * 0.
 */
package com.km.photos.famous.shapecollagescreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.drawonphotolib.ColorPickerPanel;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushSelectedListener;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photos.famous.R;
import com.km.photos.famous.ShareActivity;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.photos.famous.flickr.PhotoLicenseActivity;
import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.frame.FrameItem;
import com.km.photos.famous.frame.FrameTemplates;
import com.km.photos.famous.listeners.OnFrameSelectListener;
import com.km.photos.famous.lwp.bean.WallpaperCatalog;
import com.km.photos.famous.shapecollagescreen.shapes.OnShapeSelectedListener;
import com.km.photos.famous.shapecollagescreen.shapes.ShapeResources;
import com.km.photos.famous.utils.GestureTracker.TouchEvent;
import com.km.photos.famous.task.BitmapLoadTask;
import com.km.photos.famous.utils.ColorPalette;
import com.km.photos.famous.utils.CustomProvider;
import com.km.photos.famous.utils.PickerPrefs;
import com.km.photos.famous.utils.StickerItem;
import com.km.photos.famous.utils.WallpaperPrefs;
import com.km.shapes.ShapeLoader;
import com.km.shapes.ShapePaths;
import com.km.shapes.SvgParser;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own listener for tool clicks, brush choice, shape choice and the collage view's
 * button and tap callbacks, so the user's actions on this screen land in methods of this class.
 */
public class ShapeCollageActivity extends Activity implements View.OnClickListener, OnBrushSelectedListener, OnShapeSelectedListener, OnFrameSelectListener, ShapeCollageView.OnButtonClickListener,
        ShapeCollageView.OnTapListener {
    /**
     * Static, so the frame chosen by loadFrame is held at class level rather than per instance; it
     * is replaced only when loadFrame gets a non-negative index.
     */
    public static FrameItem currentFrame;
    private ImageLoader imageLoader;
    private ShapeCollageView collageView;
    private ShapeLoader shapeLoader;
    private Point screenSize;
    /**
     * Index into ShapeResources.shapeDrawables; LoadShapesTask reads it on its background thread
     * to pick the SVG to parse.
     */
    private int selectedShape;
    private ProgressDialog savingDialog;
    /**
     * Set by saveBitmapToFile and read by SaveCollageTask.showSaveResult to pass the written path
     * on to the share screen.
     */
    private File savedFile;
    /**
     * Both come from the launching intent. A null license hides the license view and makes
     * showPhotoLicense do nothing. A non-null url makes loadFrame's asynchronous fallback load
     * that file path.
     */
    private String license;
    private String imageUrl;
    ImageView zoomBackgroundView;
    Bitmap backgroundBitmap;
    boolean backgroundLoaded;
    boolean isActive = true;
    private int frameIndex = 0;
    private int lastFrameIndex = -1;
    /**
     * Request codes 1100 to 1102 select a branch in onActivityResult; 1103 is used as a literal
     * for the gallery pick.
     */
    private final int requestTextArt = 1100;
    private final int requestFrame = 1101;

    private final int requestSticker = 1102;
    LinearLayout mainOptionBar, subOptionBar;
    View shapesTypeLayout;
    /**
     * Set true when applyPhotoFrame finds a photo frame item to rebuild for a new shape; cleared
     * when a photo frame is tapped for deletion.
     */
    boolean hasPhotoFrame;
    private String photoPath;
    /**
     * The decoded gallery photo, requested at a third of the screen size, reused by
     * applyPhotoFrame to refill a newly chosen shape.
     */
    private Bitmap photoBitmap;
    private RelativeLayout colorLayout;
    private View drawPanelView;
    /**
     * Built from the last brush picked and handed to each newly built color panel, so the panel
     * opens with that brush; stays null until a brush is selected.
     */
    private BrushSettings drawSettings;
    private Brush drawingObject;
    private int brushColor;
    private int brushSize;
    private int brushStyle;
    private int brushOpacity;
    private int brushSpacing;

    public ColorPickerPanel drawPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_collage);
        mainOptionBar = (LinearLayout) findViewById(R.id.bottombar_mainOption);
        subOptionBar = (LinearLayout) findViewById(R.id.bottombar_subOption);
        shapesTypeLayout = (View) findViewById(R.id.layout_shapes_type);
        zoomBackgroundView = (ImageView) findViewById(R.id.imgViewZoomBg);
        zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
        colorLayout = (RelativeLayout)findViewById(R.id.colorRelative);

        shapeLoader = new ShapeLoader(ShapeCollageActivity.this);
        selectedShape = 0;
        collageView = (ShapeCollageView) findViewById(R.id.shapeCollageView);
        collageView.setOnTapListener(this);
        setupGridStyles();
        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.text_saving_image));
        savingDialog.setCancelable(false);
        // frameindex defaults to 0, so without the extra the first template frame becomes the
        // background.
        frameIndex = getIntent().getIntExtra("frameindex", 0);
        license = getIntent().getStringExtra("license");
        imageUrl = getIntent().getStringExtra("url");
        if (license == null) {
            findViewById(R.id.licenseView).setVisibility(View.GONE);
        }
        // Must be assigned before loadFrame below, which reads this loader's disk cache.
        imageLoader = ImageLoader.getInstance();
        if (backgroundBitmap == null) {
            loadFrame(frameIndex);
        }
        ViewTreeObserver vto = collageView.getViewTreeObserver();
        // Shape loading waits for the first layout because LoadShapesTask scales the parsed path
        // to the collage view's width and height, which are zero before the view is measured. The
        // listener removes itself, so this runs once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                collageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // screenSize is set only here; the gallery result branch divides it by three to
                // size the decoded photo.
                screenSize = getScreenSize(display);
                collageView.setOnButtonClickListener(ShapeCollageActivity.this);
                new LoadShapesTask().execute();
                // Freehand drawing starts off, and the brush size comes from saved preferences.
                collageView.setFreHandDrawMode(false);
                collageView.setBrushSize(WallpaperPrefs.getBrushSize(ShapeCollageActivity.this));

            }
        });
        // An ad is shown at start only when the ad manager reports one loaded.
        if (com.ads.core.AdManager.isAdLoaded(getApplication())){
            com.ads.core.AdManager.showAd(this);
        }
    }

    private void loadFrame(int frameIndex) {
        if (frameIndex >= 0) {
            currentFrame = FrameTemplates.buildFrameItems(this, 1).get(frameIndex);
        }
        // The first two branches set backgroundBitmap synchronously, so the caller can apply it at
        // once; the third leaves the old bitmap in place until the task reports back.
        if (frameIndex != -1 && (currentFrame != null) && currentFrame.getPath() != null
                && currentFrame.getPath().contains("drawable://")) {
            backgroundBitmap = Dimens.decodeBitmap(this, WallpaperCatalog.resourceIdForUri(currentFrame.getPath()));
        } else if (frameIndex != -1 && imageLoader.getDiskCache().get(FrameTemplates.imagePaths.get(frameIndex)).exists()) {
            String path = imageLoader.getDiskCache().get(FrameTemplates.imagePaths.get(frameIndex)).getAbsolutePath();
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A sample size of 1 decodes the cached frame at its full resolution.
            o.inSampleSize = 1;
            backgroundBitmap = BitmapFactory.decodeFile(path, o);
        } else {
            if (imageUrl != null) {
                new BitmapLoadTask(this, "file://" + imageUrl, this, false).execute();
            } else {
                new BitmapLoadTask(this, currentFrame.getPath(), this, false).execute();
            }
        }
    }

    /**
     * Marks the change before parsing starts. Once the new shape is parsed, LoadShapesTask then
     * moves any existing photo frame onto it instead of resetting the collage to the placeholder
     * shape.
     */
    @Override
    public void onShapeChanged(int shape) {
        selectedShape = shape;
        shapeChanged = true;
        new LoadShapesTask().execute();
    }

    /**
     * Passes the brush to the collage view for later strokes. It copies the brush's color, size,
     * style, opacity and spacing into a fresh BrushSettings, which toggleDrawMode gives to the
     * next panel it builds. A null brush changes nothing but still makes colorLayout
     * non-clickable.
     */
    @Override
    public void onBrushSelected(Object drawingObject) {
        if (drawingObject != null) {collageView.setDrawingObject(drawingObject);
            this.drawingObject = (Brush) drawingObject;
            brushColor = this.drawingObject.getColor();
            brushSize = this.drawingObject.getSize();
            brushStyle = this.drawingObject.getStyle();
            brushOpacity = this.drawingObject.getOpacity();
            brushSpacing = this.drawingObject.getSpacing();
            drawSettings = new BrushSettings();
            drawSettings.setColor(brushColor);
            drawSettings.setSize(brushSize);
            drawSettings.setStyle(brushStyle);
            drawSettings.setOpacity(brushOpacity);
            drawSettings.setSpacing(brushSpacing);

        }
        colorLayout.setClickable(false);
    }

    /**
     * Builds a new panel, seeded with the last saved color, unless one is showing; a call while it
     * shows hides it. While the panel is shown, colorLayout is clickable; picking a color or
     * cancelling makes it non-clickable again.
     */
    public void toggleDrawMode(){
        if (drawPanel == null || !drawPanel.isShowing()) {
            drawPanel  = new ColorPickerPanel(this, PickerPrefs.getColor(ShapeCollageActivity.this), true, new ColorPickerPanel.OnColorPickedListener() {

                @Override
                public void onColorPicked(ColorPickerPanel dialog, int color) {
                    PickerPrefs.setColor(ShapeCollageActivity.this,color);
                    colorLayout.setClickable(false);
                }

                @Override
                public void onCancel(ColorPickerPanel dialog) {
                    colorLayout.setClickable(false);
                }
            },this, drawSettings);
            // ShapeCollageView builds its later strokes for these styles.
            drawPanel.setStyles(BrushStyles.NORMAL, BrushStyles.NEON, BrushStyles.OUTLINE, BrushStyles.GLOW, BrushStyles.SPRAY,
                    BrushStyles.PATTERN, BrushStyles.BLUR, BrushStyles.DASH, BrushStyles.DOT, BrushStyles.EMBOSS, BrushStyles.SHADOW,
                    BrushStyles.SKETCH, BrushStyles.CHALK, BrushStyles.STAR, BrushStyles.HEART, BrushStyles.CIRCLE, BrushStyles.SQUARE,
                    BrushStyles.STICKER);
        }

        if(drawPanel.isShowing()){
            colorLayout.removeView(drawPanelView);
            drawPanel.dismiss();
        }
        else{
            drawPanelView = drawPanel.getView();
            colorLayout.setClickable(true);
            colorLayout.addView(drawPanelView);
            drawPanel.show();
        }
    }

    /**
     * Moves the user's photo onto the newly parsed shape. It removes the first PhotoFrameItem
     * found and, if there was one, rebuilds it from photoBitmap inside the bounds of path 0;
     * otherwise it only installs the new outline. With no images the loop never runs, and
     * hasPhotoFrame keeps its earlier value.
     */
    private void applyPhotoFrame() {
        for (int i = 0; i < collageView.getImages().size(); i++) {
            if (collageView.getImages().get(i) instanceof PhotoFrameItem) {
                hasPhotoFrame = true;
                collageView.removeItem(collageView.getImages().get(i));
                break;
            } else {
                hasPhotoFrame = false;
            }
        }

        if (hasPhotoFrame) {

            PhotoFrameItem photoFrameItem = new PhotoFrameItem(photoBitmap, getResources());
            RectF bounds = new RectF();
            ShapePaths.paths.get(0).computeBounds(bounds, true);
            // The photo is scaled to cover the shape's bounds, using the width ratio unless the
            // scaled height falls short and then the height ratio. For bounds 600 by 600 and a 400
            // by 100 photo, 600/400 gives 1.5; the height of 150 is short, so 600/100 gives 6.
            float scale = (bounds.width() / photoBitmap.getWidth());
            if (photoBitmap.getHeight() * scale < bounds.height()) {
                scale = (bounds.height() / photoBitmap.getHeight());
            }
            // A floor of 0.4 stops large photos from shrinking further. Bounds 200 by 200 with a
            // 1000 by 800 photo give 0.2, then 0.25 from the height, which is raised to 0.4.
            if (scale < 0.4f) {
                scale = 0.4f;
            }
            photoFrameItem.setScaleX(scale);
            photoFrameItem.setScaleY(scale);
            photoFrameItem.setPath(photoPath);
            // Overlay 0 is hidden while a photo fills the shape, and confirmDelete calls
            // showOverlay(0) when that photo is removed.
            collageView.hideOverlay(0);
            collageView.addItem(photoFrameItem);
            collageView.applyToItem(getBaseContext(), bounds, ShapePaths.paths.get(0));
            collageView.invalidate();
        } else {
            collageView.setSvgPath(ShapePaths.paths.get(0));
            collageView.invalidate();
        }
    }

    private void applyBackground() {
        collageView.setBackgroundBitmap(backgroundBitmap);
    }

    /**
     * Installs path 0 as the shape and fills its bounds with the add-photo drawable, the empty
     * state shown until a photo is picked.
     */
    private void applyDefaultShape() {
        RectF bounds = new RectF();
        ShapePaths.paths.get(0).computeBounds(bounds, true);
        collageView.setSvgPath(ShapePaths.paths.get(0));
        collageView.setCropBitmap(bounds, loadBitmapResource(R.drawable.btn_addphoto, false));
    }

    @Override
    public void onBackPressed() {
        // Back handling continues whether or not an ad was shown.
        if (com.ads.core.AdManager.isAdLoaded(getApplication())){
            com.ads.core.AdManager.showAd(this);
        }
        super.onBackPressed();
    }

    /**
     * Resets the collage to its starting look, applying the current background first and then the
     * placeholder shape. LoadShapesTask calls it on the UI thread for a load that is not a shape
     * change.
     */
    private void refreshCollage(int shapeIndex) {
        applyBackground();
        applyDefaultShape();

    }

    /**
     * Decodes a drawable as RGB_565 with dithering, a format without an alpha channel. With
     * isSVGImage false, inScaled is off, so the bitmap keeps the resource's pixel size instead of
     * being density-scaled. Any decode exception is logged and null is returned.
     */
    private Bitmap loadBitmapResource(int resourceId, boolean isSVGImage) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (!isSVGImage) {
                options.inScaled = false;
            } else {
                options.inScaled = true;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
        } catch (Exception e) {
            Log.v("KM", "Error Getting Bitmap ", e);
        }

        return bitmap;
    }

    /**
     * Wraps the picked photo in a PhotoFrameItem, sized with the same cover-then-floor rule as
     * applyPhotoFrame. It clips the item to the given shape path and hides overlay 0. The new item
     * is added next to the existing items and marked unselected; the gallery result passes index
     * 0.
     */
    private void addPhotoFrame(String photoPath, int shapeIndex) {
        PhotoFrameItem photoFrameItem = new PhotoFrameItem(photoBitmap, getResources());
        RectF bounds = new RectF();
        ShapePaths.paths.get(shapeIndex).computeBounds(bounds, true);
        float scale = (bounds.width() / photoBitmap.getWidth());
        if (photoBitmap.getHeight() * scale < bounds.height()) {
            scale = (bounds.height() / photoBitmap.getHeight());
        }
        if (scale < 0.4f) {
            scale = 0.4f;
        }
        photoFrameItem.setScaleX(scale);
        photoFrameItem.setScaleY(scale);
        photoFrameItem.setPath(photoPath);
        photoFrameItem.setSelected(false);
        collageView.hideOverlay(0);
        collageView.addItem(photoFrameItem);
        collageView.applyToItem(getBaseContext(), bounds, ShapePaths.paths.get(shapeIndex));
        collageView.invalidate();
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point screenSize = new Point();
        try {
            display.getSize(screenSize);
        }
        // Display.getSize is missing on older API levels
        catch (NoSuchMethodError e) {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }

        return screenSize;
    }

    /**
     * Hands the shape icons and drawables to ShapeStripBuilder with this activity as the listener,
     * so picks come back through onShapeChanged.
     */
    private void setupGridStyles() {
        LinearLayout shapeLayout = (LinearLayout) findViewById(R.id.ll_container_free_grid_style);
        ShapeStripBuilder.build(this, shapeLayout, this, ShapeResources.shapeIcons, ShapeResources.shapeDrawables);
    }

    /**
     * doInBackground empties ShapePaths.paths, parses the selected shape's SVG back into it and
     * scales it to the collage view's current size; the tasks run one after another, so a later
     * task never clears the list while an earlier one parses into it.
     */
    private class LoadShapesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... d) {
            // Cleared before parsing so that index 0, read by the photo-frame and delete code,
            // refers to the newly parsed shape.
            ShapePaths.paths.clear();
            // The drawable id is converted to its full resource name and back to an identifier
            // under this app's package before parsing.
            String resName = getResources().getResourceName(ShapeResources.shapeDrawables[selectedShape]);
            int shapeIdentifier = getResources().getIdentifier(resName, "drawable", getPackageName());
            SvgParser.parse(ShapeCollageActivity.this, shapeIdentifier);
            shapeLoader.scaleToSize(collageView.getWidth(), collageView.getHeight());
            // On a load that is not a shape change, the collage is reset through runOnUiThread,
            // because view calls cannot be made from this background thread. After a shape change
            // the reset is skipped, and onPostExecute moves the photo instead.
            if (!shapeChanged) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshCollage(1);
                    }
                });
            }
            return null;
        }

        /**
         * Runs on the UI thread after parsing, so the shape change can be applied to the view
         * directly.
         */
        protected void onPostExecute(Void p) {
            super.onPostExecute(p);
            if (shapeChanged) {
                applyPhotoFrame();
            }

            collageView.invalidate();

        }
    }

    /**
     * Draws the whole view into a new ARGB_8888 bitmap of its current size; areas the view leaves
     * unpainted stay transparent, and cropToContent later trims them.
     */
    private Bitmap captureCollage() {
        Bitmap b = Bitmap.createBitmap(collageView.getWidth(), collageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        collageView.draw(c);
        return b;
    }

    /**
     * Starts the save on a background task and returns at once; the task, not this method, reports
     * success or failure.
     */
    private void saveCollage(Bitmap b) throws FileNotFoundException {
        new SaveCollageTask(b).execute();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the chosen save directory. It registers the
     * file with the media store using its path and modification time, then signals a change on the
     * provider URI for that file. On any exception it logs and returns false; the stream is closed
     * either way.
     */
    private boolean saveBitmapToFile(Bitmap b) {

        File directory = getSaveDirectory();
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The file name is this prefix, the current time in milliseconds and .jpg, so saves made
        // in different milliseconds get different names.
        String timestamp = "waterfalls" + System.currentTimeMillis();

        String fileName = timestamp + ".jpg";

        savedFile = new File(directory, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savedFile);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.DATA, savedFile.getPath());
            values.put(MediaStore.Images.Media.DATE_TAKEN, savedFile.lastModified());

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Uri uri = CustomProvider.getUri(savedFile);
            getContentResolver().notifyChange(uri, null);

            return true;

        } catch (Exception e) {
            Log.v("", "Error saving collage", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.v("", "Error closing collage file", e);
                }
            }
        }
    }

    /**
     * Prefers DCIM/Camera when it exists as a directory. Otherwise it takes the DCIM subfolder
     * holding the most entries, skipping two excluded names case-insensitively. It falls back to
     * the public Pictures directory when no subfolder qualifies.
     */
    public File getSaveDirectory() {
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDir = new File(dcimDir, "Camera");
        if (cameraDir.exists() && cameraDir.isDirectory()) {
            return cameraDir;
        } else {
            File[] files = dcimDir.listFiles();
            int len = 0;
            File folder = null;
            if (null != files && files.length > 0)
                for (File file : files) {
                    if (file.isDirectory()) {
                        File[] entries = file.listFiles();
                        // Because the comparison is strict and starts from 0, an empty folder is
                        // never chosen, and on a tie the first folder listed wins. For folders
                        // with 3, 7 and 7 entries, the first folder with 7 is kept.
                        if (entries != null && entries.length > len && (!file.getName().equalsIgnoreCase(".thumbnails"))
                                && (!file.getName().equalsIgnoreCase("Facebook"))) {
                            len = entries.length;
                            folder = file;
                        }
                    }
                }
            if (null != folder)
                return folder;
            else
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

    }

    /**
     * Shows the saving dialog, crops and writes the capture off the UI thread, then acts on the UI
     * thread. On success it opens the share screen with the saved path and closes this activity;
     * otherwise it shows a warning toast.
     */
    public class SaveCollageTask extends AsyncTask<Void, Void, Void> {
        Bitmap b;
        boolean saved = false;

        public SaveCollageTask(Bitmap b) {
            this.b = b;
        }

        @Override
        protected void onPreExecute() {
            savingDialog.show();
        }

        protected Void doInBackground(Void... d) {
            // A recycled capture is skipped with saved still false, so the result step shows the
            // warning.
            if (b.isRecycled()) {
                return null;
            }
            b = cropToContent(b);
            saved = saveBitmapToFile(b);
            return null;
        }

        protected void onPostExecute(Void p) {
            showSaveResult(p);
        }

        protected void showSaveResult(Void p) {
            savingDialog.dismiss();
            if (saved) {
                Intent i = new Intent(ShapeCollageActivity.this, ShareActivity.class);
                i.putExtra("savedImagePath", savedFile.getAbsolutePath());
                ShapeCollageActivity.this.startActivity(i);
                ShapeCollageActivity.this.finish();

            } else {
                Toast.makeText(ShapeCollageActivity.this, getString(R.string.save_toast_warning), Toast.LENGTH_LONG).show();
            }
            // The bitmap held by the task is recycled once the result has been handled; by then
            // the file on disk already holds its pixels.
            if (b != null) {
                b.recycle();
                b = null;
            }
            super.onPostExecute(p);
        }

    }

    /**
     * Crops to the bounding box of non-transparent pixels, inclusive of its last column and row,
     * reading every pixel. A fully transparent bitmap leaves minx above maxx, so width is not
     * positive and the input comes back unchanged.
     */
    private Bitmap cropToContent(Bitmap b) {
        int minx = b.getWidth();
        int miny = b.getHeight();
        int maxx = 0;
        int maxy = 0;
        // Scans column by column. For a 4 by 3 bitmap with opaque pixels only at (1,1) and (2,2),
        // the bounds end as minx 1, maxx 2, miny 1, maxy 2, giving a 2 by 2 crop starting at
        // (1,1).
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) == Color.TRANSPARENT)
                    continue;
                if (miny > y)
                    miny = y;
                if (maxy < y)
                    maxy = y;
                if (minx > x)
                    minx = x;
                if (maxx < x)
                    maxx = x;
            }
        }
        int width = maxx - minx + 1;
        int height = maxy - miny + 1;
        if (width > 0 && height > 0)
            return Bitmap.createBitmap(b, minx, miny, width, height);
        else
            return b;
    }

    /**
     * The text, shape, shape-done, draw and sticker cases first leave background zoom mode and
     * reset its icon. Most cases also turn freehand drawing off; the draw case instead turns it on
     * and toggles the color panel.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.imgViewAddText:
            if (collageView.isZoomMode()) {
                zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
                collageView.setZoomBackground(false);
            }
            // A random palette color seeds the text tool, which is also told to use random colors.
            int color = pickRandom(ColorPalette.colors);
            collageView.setFreHandDrawMode(false);
            Intent textArtIntent = new Intent(ShapeCollageActivity.this, TextArtLibActivity.class);
            textArtIntent.putExtra(TextArtExtras.EXTRA_FULLSCREEN, false);
            textArtIntent.putExtra(TextArtExtras.EXTRA_BACK_ICON, R.drawable.ic_back);
            textArtIntent.putExtra(TextArtExtras.EXTRA_DONE_ICON, R.drawable.selector_done_sticker);
            textArtIntent.putExtra(TextArtExtras.EXTRA_TAB_BG,
                    R.drawable.tab_selectbackground_selected);
            textArtIntent.putExtra(TextArtExtras.EXTRA_TAB_SELECTED_BG,
                    R.drawable.tab_selectbackground_selected);
            textArtIntent.putExtra(TextArtExtras.EXTRA_SHOW_AD, false);
            textArtIntent.putExtra(TextArtExtras.EXTRA_TEXT_COLOR, color);
            textArtIntent.putExtra(TextArtExtras.EXTRA_RANDOM_COLOR, true);
            textArtIntent.putExtra(TextArtExtras.EXTRA_SEEKBAR_THUMB,
                    R.drawable.thumb_txtart);
            textArtIntent.putExtra(TextArtExtras.EXTRA_SEEKBAR_BG,
                    R.drawable.bg_seekbar1);
            textArtIntent.putExtra(TextArtExtras.EXTRA_MAIN_BG,
                    R.drawable.bg_main);
            textArtIntent.putExtra(TextArtExtras.EXTRA_FONT_SIZE_BG, R.drawable.bg_fontsize_txtart);
            startActivityForResult(textArtIntent, requestTextArt);
            break;

        case R.id.imgViewChangeShapes:
            if (collageView.isZoomMode()) {
                zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
                collageView.setZoomBackground(false);
            }
            collageView.setFreHandDrawMode(false);
            // Opening the shape picker swaps the main bar for the sub bar and shape strip; the
            // done case swaps them back.
            mainOptionBar.setVisibility(View.GONE);
            subOptionBar.setVisibility(View.VISIBLE);
            shapesTypeLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.imgViewShapeDone:
            if (collageView.isZoomMode()) {
                zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
                collageView.setZoomBackground(false);
            }
            collageView.setFreHandDrawMode(false);
            subOptionBar.setVisibility(View.GONE);
            shapesTypeLayout.setVisibility(View.GONE);
            mainOptionBar.setVisibility(View.VISIBLE);
            break;
        case R.id.imgViewDraw:
            if (collageView.isZoomMode()) {
                zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
                collageView.setZoomBackground(false);
            }
            subOptionBar.setVisibility(View.GONE);
            shapesTypeLayout.setVisibility(View.GONE);
            collageView.setFreHandDrawMode(true);
            toggleDrawMode();
            break;

        case R.id.imgViewSticker:
            if (collageView.isZoomMode()) {
                zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
                collageView.setZoomBackground(false);
            }
            collageView.setFreHandDrawMode(false);
            Intent stickerIntent = new Intent(ShapeCollageActivity.this, StickerCategoryActivity.class);
            stickerIntent.putExtra("back_button", R.drawable.ic_backarrow);
            stickerIntent.putExtra("done_button", R.drawable.selector_done_btn_large);
            stickerIntent.putExtra("top_bar", R.drawable.bg_tab);
            startActivityForResult(stickerIntent, requestSticker);
            break;

        case R.id.imgViewSave:
            collageView.setFreHandDrawMode(false);
            boolean hasFrame = false;
            // Saving needs at least one photo frame item in the collage; otherwise only a hint
            // toast is shown.
            if (collageView.getImages().size() > 0) {
                for (int i = 0; i < collageView.getImages().size(); i++) {
                    if (collageView.getImages().get(i) instanceof PhotoFrameItem) {
                        hasFrame = true;
                        break;
                    } else {
                        hasFrame = false;
                    }
                }
            }

            if (hasFrame) {
                // isCapturing is raised only for the draw into the bitmap and lowered before the
                // save task starts.
                collageView.isCapturing = true;
                Bitmap b = captureCollage();
                collageView.isCapturing = false;
                try {
                    saveCollage(b);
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
     * Returns a uniformly chosen element; an empty array makes nextInt throw
     * IllegalArgumentException.
     */
    public static int pickRandom(int[] sampleArray) {
        final Random random = new Random();
        int idx = random.nextInt(sampleArray.length);
        return sampleArray[idx];
    }

    boolean shapeChanged = false;

    /**
     * Dispatches on the request code. Text art returns a rendered image path, the sticker picker a
     * list of image URIs, and the gallery (1103) a photo path, while frame results reload the
     * background. Results other than RESULT_OK, or without data, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case requestTextArt:
            if (resultCode == RESULT_OK && data != null) {
                String txtBitmapPath = data.getStringExtra("textimgurl");
                if (txtBitmapPath != null) {
                    addImageFromFile(txtBitmapPath);
                }
            }
            break;
        case requestFrame:
            if (resultCode == RESULT_OK && data != null) {
                // A missing extra gives -1, so loadFrame keeps the current frame and reloads
                // asynchronously. applyBackground then applies the old bitmap until
                // onBitmapLoaded replaces it.
                frameIndex = data.getIntExtra("frameindex", -1);
                loadFrame(frameIndex);
                applyBackground();
            }
            break;
        case requestSticker:
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> stickercol = data.getStringArrayListExtra("StickerpathList");
                if (stickercol != null) {
                    for (int i = 0; i < stickercol.size(); i++) {
                        // Each sticker is loaded synchronously on the UI thread and centered; in a
                        // 1080 by 1920 view, a 200 by 100 sticker gets offset (440, 910). Stickers
                        // that fail to load are skipped.
                        Bitmap stickerBitmap = ImageLoader.getInstance().loadImageSync(stickercol.get(i));
                        if (stickerBitmap != null) {
                            StickerItem imgItem = new StickerItem(stickerBitmap, this.getResources());
                            collageView.addItem(imgItem);
                            int[] offset = new int[] { (collageView.getWidth() / 2) - (stickerBitmap.getWidth() / 2), (collageView.getHeight() / 2)
                                    - (stickerBitmap.getHeight() / 2) };
                            collageView.applyFill(ShapeCollageActivity.this, true, offset);
                        }
                    }
                    collageView.invalidate();
                }
            }
            break;
        case 1103:
            if (resultCode == RESULT_OK && data != null) {
                String path = data.getStringExtra("path");
                if (path != null) {
                    photoPath = path;
                    // The photo is decoded against a third of the screen size, a 360 by 640 target
                    // for a 1080 by 1920 screen, and then placed in shape 0.
                    photoBitmap = com.km.photos.famous.utils.BitmapLoader.decodeSampledBitmap(ShapeCollageActivity.this, photoPath, screenSize.x / 3, screenSize.y / 3);
                    addPhotoFrame(photoPath, 0);
                }

            }
            break;
        default:
            break;
        }
    }

    /**
     * Adds the text image as a sticker, horizontally centered and offset a third of the way down.
     * In a 1080 by 1920 view, a 200 by 100 image gets offset (440, 607), since integer division
     * makes 1920/3 equal 640 and 100/3 equal 33. Files that fail to decode are ignored.
     */
    private void addImageFromFile(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        if (b != null) {
            StickerItem imgItem = new StickerItem(b, this.getResources());
            collageView.addItem(imgItem);
            int[] offset = new int[] { (collageView.getWidth() / 2) - (b.getWidth() / 2), (collageView.getHeight() / 3) - (b.getHeight() / 3) };
            collageView.applyFill(ShapeCollageActivity.this, true, offset);
            collageView.invalidate();
        }
    }

    /**
     * A button press in the collage view opens the gallery, and onActivityResult places the
     * returned photo in shape 0.
     */
    @Override
    public void onButtonClick(int index) {
        openGallery();
    }

    /**
     * The extra marks the gallery as opened from this screen; its result returns under request
     * code 1103.
     */
    private void openGallery() {
        Intent galleryIntent = new Intent(ShapeCollageActivity.this, GalleryActivity.class);
        galleryIntent.putExtra("shapeSCreen", true);
        startActivityForResult(galleryIntent, 1103);
    }

    /**
     * Offers deletion only when the tap point lies inside a sticker or photo frame item; other
     * items, and taps outside them, are ignored. For a photo frame, hasPhotoFrame is cleared as
     * soon as the dialog opens, before the user answers.
     */
    @Override
    public void onObjectTapped(final Object item, TouchEvent pointer, int action) {

        if (item instanceof StickerItem && ((StickerItem) item).contains(pointer.getX(), pointer.getY())) {
            confirmDelete(item);
        } else if (item instanceof PhotoFrameItem && ((PhotoFrameItem) item).contains(pointer.getX(), pointer.getY())) {
            confirmDelete(item);
            hasPhotoFrame = false;
        }
    }

    /**
     * Shows a yes/no dialog built from a custom layout. Yes removes the item, and for a photo
     * frame it also shows overlay 0 again and reinstalls path 0 so the empty shape returns. No
     * only dismisses the dialog.
     */
    private void confirmDelete(final Object item) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        final View dialogLayout = getLayoutInflater().inflate(R.layout.layout_dialog_cp, null, false);
        alertDialog.setView(dialogLayout);
        final Button yesButton = (Button) dialogLayout.findViewById(R.id.buttonDialogYes);
        Button noButton = (Button) dialogLayout.findViewById(R.id.buttonDialogNo);
        final AlertDialog dialogShow = alertDialog.create();
        dialogShow.show();
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                collageView.removeItem(item);
                dialogShow.dismiss();
                if (item instanceof PhotoFrameItem) {
                    collageView.showOverlay(0);
                    collageView.setSvgPath(ShapePaths.paths.get(0));
                }

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogShow.dismiss();

            }
        });
    }

    /**
     * Receives the BitmapLoadTask result started by loadFrame. A bitmap replaces the background
     * and triggers a redraw; null closes the activity.
     */
    @Override
    public void onBitmapLoaded(Bitmap result) {

        if (result != null) {
            backgroundBitmap = result;
            if (backgroundLoaded) {
                applyBackground();
                collageView.invalidate();
            } else {
                applyBackground();
                collageView.invalidate();
            }
        } else {
            // Error Occurred, close activity
            finish();
        }
    }

    /**
     * Toggles background zoom on the collage view and swaps the button icon to match the new
     * state.
     */
    public void onClickZoomBackground(View view) {
        if (collageView.isZoomMode()) {
            zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
            collageView.setZoomBackground(false);
        } else {
            zoomBackgroundView.setImageResource(R.drawable.btn_adjust_enabled);
            collageView.setZoomBackground(true);
        }
    }

    /**
     * Opens the license screen with the license text from the launching intent; without that text
     * nothing happens.
     */
    public void showPhotoLicense(View v) {
        if (license != null) {
            Intent intent = new Intent(this, PhotoLicenseActivity.class);
            intent.putExtra("license", license);
            startActivity(intent);
        }
    }

}
