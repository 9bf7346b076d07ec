/*
 * An activity that lets the user fill the photo slots of a chosen frame layout and save the result
 * as a JPEG. setUpView reads the frame index and the required photo count from the launching
 * intent, prepares the slots and starts a background task that builds the frame bitmap. Tapping a
 * slot stores its number in pendingSlot and opens a gallery picker with request code 1. The path
 * that comes back is decoded off the UI thread and placed into that slot. Save counts the placed
 * photos and, only on an exact match with the required count, renders the view, crops transparent
 * margins, writes the file, registers it with the media store and opens the share screen.
 */
package com.km.photos.famous.designerframe;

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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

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

/**
 * Serves as the click listener for the save button and receives slot taps and item-menu requests
 * from the draw view, which are wired up in setUpView.
 */
public class ActivityDesignerFramePortrait extends Activity implements View.OnClickListener,
        DrawViewForDesignerFrame.OnTapListener, DrawViewForDesignerFrame.OnButtonClickListener {

    private DrawViewForDesignerFrame drawView;
    private int lastFrameIndex = -1;
    /**
     * Read from the "frameindex" intent extra and used to index FrameLayouts.layoutIds,
     * frameResIds and overlayResIds.
     */
    private int frameIndex = 0;

    private File savedFile;
    private View shapeSelectionLayout;
    /**
     * Recomputed from scratch on each save click, so its value between clicks is not relied on.
     */
    int placedImageCount;
    private ProgressDialog progressDialog;
    /**
     * One-based slot number stored before the picker opens and read back in addPhotoFromPath once
     * the picker result arrives.
     */
    private int pendingSlot;
    /**
     * Value taken from FrameLayouts.layoutIds; it keys both the slot coordinates and the frame
     * bitmap built by Dimens.
     */
    private int layoutIndex = 0;
    private Point screenSize;
    /**
     * Required number of photos, from the "fnumberofPhotoSelection" extra with a default of 1;
     * saving is refused until exactly this many photos are placed.
     */
    int photoSelectionCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_frame_landscape);
        placedImageCount = 0;
        // Shared with SaveCollageTask, which shows it before saving and dismisses it afterwards;
        // being non-cancelable, it blocks interaction during the write.
        progressDialog = new ProgressDialog(ActivityDesignerFramePortrait.this);
        progressDialog.setMessage("Saving Image...");
        progressDialog.setCancelable(false);
        shapeSelectionLayout = findViewById(R.id.layoutShapeselection);
        setUpView();

        if(com.ads.core.AdManager.isAdLoaded(getApplication()))
            com.ads.core.AdManager.showAd(this);
    }

    /**
     * Returns the display size in pixels as reported by the resource display metrics.
     */
    private static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Point size = new Point();
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;
        return size;
    }

    private void setUpView() {
        // Must be set before initSlots and before any photo decode, both of which use it.
        screenSize = getScreenSize(ActivityDesignerFramePortrait.this);
        drawView = (DrawViewForDesignerFrame) findViewById(R.id.drawViewForDesigner);
        drawView.setFreHandDrawMode(false);
        drawView.setOnTapListener(this);
        drawView.setOnButtonClickListener(this);
        // The add-photo button is decoded without density scaling and handed to initSlots as the
        // image drawn in empty slots.
        Bitmap editButtonResource = loadFrameBitmap(R.drawable.btn_addphoto, false);
        frameIndex = getIntent().getIntExtra("frameindex", 0);
        photoSelectionCount = getIntent().getIntExtra("fnumberofPhotoSelection", 1);
        // An index outside layoutIds would throw ArrayIndexOutOfBoundsException here, before any
        // view setup finishes.
        layoutIndex = FrameLayouts.layoutIds[frameIndex];
        drawView.setLaout(layoutIndex);

        // The frame is built asynchronously, so initSlots below runs before the frame bitmap
        // exists; the frame is applied later in FrameLoadTask's onPostExecute.
        FrameLoadTask frameLoadTask = new FrameLoadTask();
        frameLoadTask.execute(frameIndex);

        drawView.initSlots(layoutIndex, editButtonResource, screenSize);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches openGallery; only confirmed picks are handled, and the picker
        // returns the chosen file path under the "path" extra.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            final String picturePath = data.getStringExtra("path");
            if (picturePath != null) {
                AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

                    // A dialog local to this task, separate from the activity's save dialog.
                    ProgressDialog progressDialog;

                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(ActivityDesignerFramePortrait.this);
                        progressDialog.setMessage(getString(R.string.text_loading_picture_in_frame));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    protected Boolean doInBackground(String... params) {
                        // Runs on the worker thread; any exception is caught in
                        // addPhotoInBackground and turned into false.
                        return addPhotoInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(Boolean wasSuccessful) {
                        onAddFinished(wasSuccessful);
                    }

                    protected Boolean addPhotoInBackground(String... params) {
                        try {
                            return addPhotoFromPath(params[0]);
                        } catch (Exception e) {
                            Log.v("KM", "Error while adding", e);
                            return false;
                        }
                    }

                    // Runs on the UI thread: it dismisses the dialog, redraws, and shows a toast
                    // only when the photo could not be placed.
                    protected void onAddFinished(Boolean wasSuccessful) {
                        progressDialog.dismiss();
                        drawView.invalidate();
                        if (!wasSuccessful) {
                            Toast.makeText(ActivityDesignerFramePortrait.this,
                                    getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG).show();
                        }
                    }
                };
                task.execute(picturePath);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.text_unable_to_load_photo),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    private boolean addPhotoFromPath(String path) {
        // Each row holds centerX, centerY, width and height for a zero-based slot. A pendingSlot
        // of 0 would index row -1 and throw, which addPhotoInBackground reports as a failure.
        float[][] frameCoOrds = FrameLayouts.getSlotCoordinates(layoutIndex);
        float centerX = frameCoOrds[pendingSlot - 1][0];
        float centerY = frameCoOrds[pendingSlot - 1][1];
        float width = frameCoOrds[pendingSlot - 1][2];
        float height = frameCoOrds[pendingSlot - 1][3];
        // Bounds come from the tapped slot (pendingSlot is one-based). Right and bottom extend
        // 40 units past the slot, so a slot centred at (200, 300) sized 100 x 80 gives
        // (150, 260, 290, 380).
        RectF rectF = new RectF(centerX - width / 2, centerY - height / 2,

                centerX + width / 2 + 40, centerY + height / 2 + 40);
        
        Bitmap bitmap = null;
        // Decoding requests bounds of half the screen, e.g. 540 x 960 on a 1080 x 1920 display; a
        // null result makes the method return false.
        bitmap = BitmapLoader.decodeSampledBitmap(this, path, screenSize.x / 2, screenSize.y / 2);
        
        // The mapped rect is what fitImageToRect receives, while setFrameRect gets the unmapped
        // layout-space rect; both are computed here so the Runnable can capture them.
        RectF frameRect = drawView.mapToViewRect(rectF);
        if (bitmap != null) {
            Resources resource = getResources();

            OverlayBitmapItem overlayBitmapItem = new OverlayBitmapItem(bitmap, resource);

            overlayBitmapItem.setFrameRect(rectF);
            overlayBitmapItem.setPath(path);
            overlayBitmapItem.setInFrame(true);
            overlayBitmapItem.setSelected(false);
            // The view is changed on the UI thread only; this method runs in doInBackground.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawView.addImage(overlayBitmapItem);

                    drawView.fitImageToRect(getBaseContext(), frameRect);

                    drawView.markSlotFilled(pendingSlot - 1);
                }
            });
            // True means the view update has been posted to the UI thread, not that it has already
            // run.
            return true;
        }
        return false;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgViewSave:
                // Only entries that are OverlayBitmapItem instances are counted. For example, with
                // 3 photos required and 2 placed, the else branch shows a toast and nothing is
                // saved.
                placedImageCount = 0;
                for (int i = 0; i < drawView.getImages().size(); i++) {
                    if (drawView.getImages().get(i) instanceof OverlayBitmapItem)
                        placedImageCount++;
                }
                shapeSelectionLayout.setVisibility(View.GONE);
                if (photoSelectionCount == placedImageCount) {
                    drawView.setFreHandDrawMode(false);
                    // The flag is set only for the synchronous capture and is cleared before the
                    // save task starts.
                    drawView.isCapturing = true;
                    Bitmap collagebitmap = captureCanvas();
                    drawView.isCapturing = false;
                    try {
                        saveCollage(collagebitmap);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(ActivityDesignerFramePortrait.this, getString(R.string.text_failed_to_load),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ActivityDesignerFramePortrait.this, getString(R.string.toast_msg_save_clicked),
                            Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of the view's size. Areas the view leaves undrawn
     * stay transparent, which is what cropToContent looks for.
     */
    private Bitmap captureCanvas() {
        Bitmap collageBitmap;
        collageBitmap = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(collageBitmap);
        drawView.draw(canvas);

        return collageBitmap;
    }

    private void saveCollage(Bitmap collageBitmap) throws FileNotFoundException {
        new SaveCollageTask(collageBitmap).execute();
    }

    /**
     * Crops and writes the captured bitmap on a worker thread, records the outcome in saved, and
     * acts on it on the UI thread.
     */
    public class SaveCollageTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
         */
        boolean saved = false;

        public SaveCollageTask(Bitmap collagebitmap) {
            this.bitmap = collagebitmap;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return saveInBackground(params);
        }

        protected Void saveInBackground(Void... params) {
            // An already recycled bitmap is skipped, so saved stays false and the warning toast
            // appears.
            if (bitmap.isRecycled())
                return null;
            // The field now refers to the cropped bitmap, and that is the bitmap recycled in
            // onSaveFinished.
            bitmap = cropToContent(bitmap); // removes transparent space around collage
            saved = saveBitmapToFile(bitmap);
            return null;
        }

        /**
         * On success it opens ShareActivity with the file's absolute path under "savedImagePath"
         * and finishes this activity; on failure it shows a toast and the user stays on this
         * screen.
         */
        protected void onSaveFinished(Void result) {
            progressDialog.dismiss();
            if (saved) {
                Intent previewIntent = new Intent(ActivityDesignerFramePortrait.this, ShareActivity.class);

                // savedFile was assigned by saveBitmapToFile during doInBackground.
                previewIntent.putExtra("savedImagePath", savedFile.getAbsolutePath());
                startActivity(previewIntent);

                finish();
            } else {
                Toast.makeText(ActivityDesignerFramePortrait.this, getString(R.string.save_toast_warning),
                        Toast.LENGTH_LONG).show();
            }


            // Recycled whatever the outcome, once the result has been handled.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }


            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaveFinished(result);

        }
    }

    /**
     * Writes the bitmap as a JPEG into the folder chosen by getSaveDirectory, named "Taj" plus the
     * current milliseconds, e.g. "Taj123456.jpg", then registers it with the media store. Any
     * exception is logged and returns false.
     */
    private boolean saveBitmapToFile(Bitmap collageBitmap) {
        File directory = getSaveDirectory();

        String newFileName = "Taj" + System.currentTimeMillis() + ".jpg";

        // Assigned before writing, so after a failure it still names the file that was attempted.
        savedFile = new File(directory, newFileName);

        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(savedFile);
            try {
                // Quality 100. JPEG carries no alpha channel, so any transparency left after
                // cropping is not kept in the file.
                collageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws; the
                // exception still reaches the outer catch.
                outputStream.close();
            }

            /**
             * Saving file to Gallery, so that it shows up in gallery
             * */
            ContentValues values = new ContentValues();

            // The row holds the file path and, as DATE_TAKEN, the file's last-modified time in
            // milliseconds.
            values.put(MediaStore.Images.Media.DATA, savedFile.getPath());

            values.put(MediaStore.Images.Media.DATE_TAKEN, savedFile.lastModified());

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


            Uri contentUri = CustomProvider.getUri(savedFile);
            // Change observers are notified on the URI that CustomProvider returns for the saved
            // file.
            getContentResolver().notifyChange(contentUri, null);

            return true;
        } catch (Exception e) {
            Log.v("KM", "Error saving collage", e);
            return false;
        }
    }

    /**
     * Picks the save folder in order of preference: DCIM/Camera if it exists as a directory;
     * otherwise the DCIM subfolder with the most entries, leaving out ".thumbnails" and "Facebook"
     * in any letter case; otherwise the public Pictures folder. For example, with A holding 5
     * entries, B 12 and .thumbnails 300, B is chosen.
     */
    public File getSaveDirectory() {
        File dcimDirectory = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File cameraDirectory = new File(dcimDirectory, "Camera");
        if (cameraDirectory.exists() && cameraDirectory.isDirectory()) {
            return cameraDirectory; // if Camera Folder is already present, return it
        }

        // Find the folder with maximum pictures
        File[] files = dcimDirectory.listFiles();

        if (files != null && files.length > 0) {

            int maxPicturesCount = 0;
            File directoryWithMaxPictures = null;
            for (File directory : files) {
                // The count is of all entries, subfolders included. The strict greater-than means
                // that on a tie the folder met first keeps its place, and listFiles gives no fixed
                // order. Folders with no entries never win.
                if (directory.isDirectory() && directory.listFiles() != null
                        && directory.listFiles().length > maxPicturesCount && !directory.getName().equalsIgnoreCase(".thumbnails")
                        && !directory.getName().equalsIgnoreCase("Facebook")) {
                    maxPicturesCount = directory.listFiles().length;
                    directoryWithMaxPictures = directory;
                }
            }
            if (directoryWithMaxPictures != null) {
                return directoryWithMaxPictures;
            }
        }

        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }


    /**
     * Scans every pixel for any value other than 0, which in ARGB_8888 is fully transparent black.
     * This relies on captureCanvas leaving undrawn areas transparent. If no pixel is set, top
     * stays at the height and bottom at 0, so the height is below one and the input bitmap is
     * returned unchanged.
     */
    private Bitmap cropToContent(Bitmap bitmap) {
        int top, bottom, left, right;
        top = bitmap.getHeight();
        bottom = right = 0;
        left = bitmap.getWidth();
        int width;
        // Visits every pixel with getPixel, column by column, so the cost grows with width times
        // height.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    if (top > y)
                        top = y;
                    if (bottom < y)
                        bottom = y;
                    if (left > x)
                        left = x;
                    if (right < x)
                        right = x;
                }
            }
        }
        // If content pixels span x 10 to 49 and y 5 to 24, the crop starts at (10, 5) and is 40 by
        // 20 pixels.
        width = right - left + 1;
        int height = bottom - top + 1;
        if (width <= 0 || height <= 0)
            return bitmap;
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onDestroy() {
        // Resets the shared text preferences to their defaults: white, font 0 and style 0.
        WallpaperPrefs.setText(ActivityDesignerFramePortrait.this, "Photoworks");
        WallpaperPrefs.setTextColor(ActivityDesignerFramePortrait.this, Color.WHITE);
        WallpaperPrefs.setFontIndex(ActivityDesignerFramePortrait.this, 0);
        WallpaperPrefs.setTextStyle(ActivityDesignerFramePortrait.this, 0);
        super.onDestroy();
    }


    /**
     * Builds the frame bitmap for the current layoutIndex on a worker thread. On the UI thread it
     * then decodes the frame and overlay resources, hands all of them to the draw view and
     * dismisses its own dialog.
     */
    private class FrameLoadTask extends AsyncTask<Integer, Object, Bitmap> {

        ProgressDialog progressDialog;
        private Bitmap frameBitmap;
        private int frameResId;
        private int secondaryResId;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ActivityDesignerFramePortrait.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.text_frame_creating));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return loadFrameInBackground(params);
        }

        protected Bitmap loadFrameInBackground(Integer... params) {
            // The resource ids are resolved here and kept in fields so applyFrame can decode them
            // on the UI thread.
            frameResId = FrameLayouts.frameResIds[frameIndex];
            secondaryResId = FrameLayouts.overlayResIds[frameIndex];
            frameBitmap = Dimens.createFrameBitmap(ActivityDesignerFramePortrait.this, layoutIndex);

            return frameBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            applyFrame(result);
        }

        protected void applyFrame(Bitmap result) {

            // When no frame bitmap was built, neither the overlays nor the frame are set, but the
            // dialog is still dismissed.
            if (result != null) {

                Bitmap tileBg = Dimens.decodeBitmap(ActivityDesignerFramePortrait.this, frameResId);
                Bitmap sticker = Dimens.decodeBitmap(ActivityDesignerFramePortrait.this, secondaryResId);

                drawView.setOverlayBitmaps(tileBg, sticker);

                // A result wider than tall, e.g. 1200 x 800, uses Dimens.landscape; an 800 x 800
                // square or any taller bitmap uses Dimens.portrait.
                if (result.getWidth() > result.getHeight())
                    drawView.setFrameBitmap(result, Dimens.landscape);

                else
                    drawView.setFrameBitmap(result, Dimens.portrait);


                drawView.invalidate();
            }

            // Any failure while dismissing is ignored so it cannot stop the task from completing.
            try {
                progressDialog.dismiss();
            } catch (Throwable t) {
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Decodes a drawable as RGB_565 with dithering. Density scaling applies only when isFrame is
     * true, and the shown caller passes false. A decode exception is logged and the method returns
     * null.
     */
    private Bitmap loadFrameBitmap(int resId, boolean isFrame) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        options.inScaled = isFrame ? true : false;
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        } catch (Exception e) {
            Log.v("KM", "Error Getting Bitmap ", e);
        }

        return bitmap;
    }

    /**
     * Launches the picker with isLandscape false and designerscreen true under request code 1,
     * which onActivityResult checks. Any launch failure is logged and shown as a short toast.
     */
    private void openGallery() {
        try {
            Intent i = new Intent(ActivityDesignerFramePortrait.this, GalleryActivity.class);
            i.putExtra("isLandscape", false);
            i.putExtra("designerscreen", true);
            startActivityForResult(i, 1);
        } catch (Exception e) {
            Log.v("KM", "Error launching Gallery App", e);
            Toast.makeText(ActivityDesignerFramePortrait.this,
                    getString(R.string.text_you_dont_have_a_gallery_app_to_select), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSlotTapped(int frameIndex, int slotIndex) {
        pendingSlot = slotIndex;
        shapeSelectionLayout.setVisibility(View.GONE);
        openGallery();
    }


    @Override
    public void showItemMenu(final Object item, final GestureTracker.TouchEvent event) {

        if (item != null) {
            AlertDialog.Builder menu = new AlertDialog.Builder(ActivityDesignerFramePortrait.this);
            menu.setTitle(getString(R.string.text_choose_your_option));
            if (item instanceof OverlayBitmapItem) {

                menu.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    drawView.removeImage(item);
                                    if (item instanceof OverlayBitmapItem) {
                                        // The slot is found from the press position, not from the
                                        // item's stored frame rect.
                                        selectSlotAt(event);
                                    }
                                    drawView.invalidate();
                                }

                            }
                        });

            } else if (item instanceof ImageItem) {

                menu.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    drawView.removeImage(item);
                                    if (item instanceof ImageItem) {

                                        drawView.invalidate();
                                    }
                                }

                            }
                        });


            } else if (item instanceof StickerItem) {

                menu.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    drawView.removeImage(item);

                                    if (item instanceof StickerItem) {

                                        drawView.invalidate();
                                    }
                                }

                            }
                        });


            }

            menu.create().show();
        }


    }

    /**
     * Tests the slots in order using their plain bounds, without the 40-unit extension used in
     * addPhotoFromPath, mapped to view space. The first slot that contains the touch point is
     * marked empty by its zero-based index, and a touch outside every slot changes nothing. For
     * example, a slot centred at (200, 300) sized 100 x 80 covers (150, 260, 250, 340) before
     * mapping.
     */
    private void selectSlotAt(GestureTracker.TouchEvent event) {
        float[][] frameCoOrd = FrameLayouts.getSlotCoordinates(layoutIndex);
        for (int i = 0; i < frameCoOrd.length; i++) {
            float centerX = frameCoOrd[i][0];
            float centerY = frameCoOrd[i][1];
            float width = frameCoOrd[i][2];
            float height = frameCoOrd[i][3];
            RectF rect = new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
            RectF frameRect = drawView.mapToViewRect(rect);
            if (frameRect.contains(event.getX(), event.getY())) {
                drawView.markSlotEmpty(i);
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // An ad that has already loaded is shown before the default back handling closes the
        // activity.
        if (com.ads.core.AdManager.isAdLoaded(getApplication()))
            com.ads.core.AdManager.showAd(this);
        super.onBackPressed();
    }

}
