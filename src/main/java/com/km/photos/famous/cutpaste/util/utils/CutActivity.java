/*
 * Cuts a free-hand shape out of a photo and passes it on to the advanced editor. CutView draws the
 * photo fitted to the screen and collects the traced outline in view coordinates. When the finger
 * lifts, the outline is mapped into photo pixels and handed to cut, which builds the cut-out and
 * its matching original rectangle. SaveTask then writes the files in the background and opens
 * EditActivity with their paths, finishing this screen.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.photos.famous.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the picked photo ("url"); the user traces an outline with a finger. Lifting the finger
 * closes the outline and cuts the enclosed pixels onto transparency, trimmed to their bounds.
 * The cut-out goes to CUT_DIR (paste), ADVANCE_CUT_DIR (advanced edit, with the photo's
 * rectangle as the original) and the image_path folder (my creations); then EditActivity opens.
 */
public class CutActivity extends Activity {

    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // A missing extra or an undecodable file both end the screen with a message.
        photo = url == null ? null : BitmapUtils.decodeScaledFile(url, getResources().getDisplayMetrics());
        if (photo == null) {
            Toast.makeText(this, getString(R.string.text_unable_to_load_photo), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(new CutView(this));
    }

    /**
     * outline is in photo pixels. Too small an area only shows msg_select_some_Area.
     */
    void cut(Path outline) {
        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        Rect area = new Rect();
        bounds.roundOut(area);
        // intersect clips the box to the photo and returns false when they don't overlap; either
        // side must then exceed 10 pixels. A box from x = -20 to 30 is clipped to 0..30 and kept.
        if (!area.intersect(0, 0, photo.getWidth(), photo.getHeight()) || area.width() <= 10 || area.height() <= 10) {
            Toast.makeText(this, getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
            return;
        }
        // The untouched photo pixels under the box, used both as the fill source and as the saved
        // original.
        Bitmap original = Bitmap.createBitmap(photo, area.left, area.top, area.width(), area.height());
        Bitmap cutOut = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutOut);
        Path shape = new Path(outline);
        // Moved so outline coordinates are relative to the box's top-left, which is pixel (0, 0)
        // of the new bitmap.
        shape.offset(-area.left, -area.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The default fill style paints the closed outline opaque, giving the mask.
        canvas.drawPath(shape, paint);
        // SRC_IN keeps the photo only where the mask was drawn and takes the mask's alpha, so
        // everything outside the outline stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, 0, 0, paint);
        new SaveTask(cutOut, original).execute();
    }

    class SaveTask extends AsyncTask<Void, Void, Void> {

        Bitmap cutOut, original;
        /**
         * One timestamp names both the trimmed file and the advance-edit files, so they share a
         * stem.
         */
        String name = String.valueOf(System.currentTimeMillis());
        String trimmedPath = AppConstants.CUT_DIR + File.separator + name + AppConstants.TRIMMED_SUFFIX + ".png";
        String originalPath = AppConstants.ADVANCE_CUT_DIR + File.separator + name + AppConstants.ORIGINAL_SUFFIX + ".png";
        String creationPath = Environment.getExternalStorageDirectory() + getString(R.string.image_path)
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".png";
        ProgressDialog pd = new ProgressDialog(CutActivity.this);

        SaveTask(Bitmap cutOut, Bitmap original) {
            this.cutOut = cutOut;
            this.original = original;
        }

        @Override
        protected void onPreExecute() {
            pd.setMessage(getString(R.string.text_save_process_in_progress));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            BitmapStore store = new BitmapStore(CutActivity.this);
            // All three folders are created first, since opening a stream fails when a folder is
            // missing.
            for (String dir : new String[]{AppConstants.CUT_DIR, AppConstants.ADVANCE_CUT_DIR, new File(creationPath).getParent()}) {
                new File(dir).mkdirs();
            }
            store.save(trimmedPath, cutOut);
            // The cropped copy is the same cut-out, written under the advance-edit folder.
            store.save(AppConstants.ADVANCE_CUT_DIR + File.separator + name + AppConstants.CROPPED_SUFFIX + ".png", cutOut);
            store.save(originalPath, original);
            store.save(creationPath, cutOut);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            Intent intent = new Intent(CutActivity.this, EditActivity.class);
            // EditActivity finds <name>_cropped and <name>_original from the trimmed file's name.
            intent.putExtra(EditActivity.EXTRA_CROPPED_IMAGE_PATH_KEY, trimmedPath);
            intent.putExtra(EditActivity.EXTRA_ORIGINAL_PATH_KEY, originalPath);
            intent.putExtra(EditActivity.EXTRA_TRIMMED_IMAGE_PATH_KEY, trimmedPath);
            startActivity(intent);
            // Finished so going back from the editor does not return to the cut screen.
            finish();
        }
    }

    /**
     * The photo fitted to the view, the outline being traced and, while tracing, the magnifier.
     */
    class CutView extends View {

        /**
         * Maps photo pixels to view pixels, centred with the aspect ratio kept; set in
         * onSizeChanged, before the first draw.
         */
        private final Matrix matrix = new Matrix();
        private final Path outline = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Is given the same outline object, so changes to outline during tracing are seen the next
         * time it draws.
         */
        private final PathStroke stroke;
        private boolean tracing, magnify;
        private int magnifyColor;
        private float touchX, touchY;

        CutView(Context context) {
            super(context);
            setBackgroundColor(Color.DKGRAY);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.argb(200, 255, 255, 0));
            stroke = new PathStroke(outline, (int) paint.getStrokeWidth(), paint.getColor(), paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            matrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), new RectF(0, 0, w, h),
                    Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(photo, matrix, null);
            stroke.draw(canvas);
            if (tracing && magnify) {
                // The magnifier is drawn with the view-space outline, so the traced line shows
                // inside the loupe too.
                EraseView.drawMagnifier(this, canvas, photo, matrix, outline, paint, touchX, touchY, magnifyColor);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            touchX = e.getX();
            touchY = e.getY();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    tracing = true;
                    // Settings are read at each press, so a change applies from the next stroke.
                    magnify = MagnifySettings.isCutMagnifyEnabled(getContext());
                    magnifyColor = MagnifySettings.getStoredColor(getContext());
                    // A new press discards any earlier outline.
                    outline.reset();
                    outline.moveTo(touchX, touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    outline.lineTo(touchX, touchY);
                    break;
                case MotionEvent.ACTION_UP:
                    tracing = false;
                    outline.lineTo(touchX, touchY);
                    outline.close();
                    // Example: a 2000 x 1000 photo in a 1000 x 1000 view has scale 0.5 and a 250
                    // pixel top margin, so view point (500, 500) maps back to photo pixel (1000,
                    // 500).
                    Path inPhoto = new Path(outline);
                    Matrix inverse = new Matrix();
                    matrix.invert(inverse);
                    inPhoto.transform(inverse);
                    // Cleared before cutting, so the yellow line vanishes even when the area is
                    // rejected.
                    outline.reset();
                    cut(inPhoto);
                    break;
                default:
                    break;
            }
            invalidate();
            return true;
        }
    }
}
