/*
 * Flips the shared bitmap on a background thread and hands the result back to the edit screen.
 * onPreExecute and onPostExecute run on the main thread around doInBackground, so pd is shown
 * before the work and dismissed after it whatever the outcome. The result replaces
 * BitmapHolder.bitmap and AppConstants.resultBitmap and becomes the image in the given EraseView.
 */
package com.km.photos.famous.cutpaste.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.km.photos.famous.cutpaste.util.utils.AppConstants;
import com.km.photos.famous.cutpaste.util.utils.EditActivity;
import com.km.photos.famous.cutpaste.util.utils.EraseView;

/**
 * Flips BitmapHolder.bitmap in the background, stores the result in BitmapHolder.bitmap and
 * AppConstants.resultBitmap, and shows it on the view.
 */
public class FlipTask extends AsyncTask<Void, Void, Bitmap> {

    private EraseView eraseView;
    private EditActivity activity;
    private FlipDirection direction;

    public FlipTask(EraseView eraseView, EditActivity activity, FlipDirection direction) {
        this.eraseView = eraseView;
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    protected void onPreExecute() {
        activity.pd.show();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap source = BitmapHolder.bitmap;
        // A missing or recycled source gives null, which onPostExecute treats as "no change".
        if (source == null || source.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (direction == FlipDirection.TOP) {
            // Scaling y by -1 about the origin turns the image upside down; createBitmap then
            // places the flipped pixels back in the same width by height frame.
            matrix.preScale(1, -1);
        } else {
            matrix.preScale(-1, 1);
        }
        try {
            // A new bitmap is created, so the source is left as it is.
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        } catch (OutOfMemoryError error) {
            // Running out of memory is treated like a missing source: nothing is replaced.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        activity.pd.dismiss();
        // On null only the dialog is dismissed and the view keeps its current image.
        if (result != null) {
            BitmapHolder.bitmap = result;
            AppConstants.resultBitmap = result;
            eraseView.setEffectBitmap(result);
        }
    }
}
