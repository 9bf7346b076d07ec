/*
 * Holds two bitmap helpers. One draws a bitmap centred into a new ARGB_8888 bitmap of a fixed
 * size, scaling it down only when it does not fit, and recycles the input. The other decodes an
 * image file at half resolution when either side exceeds the screen.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapUtils {

    /**
     * Returns a new targetWidth by targetHeight bitmap and recycles source, so callers must not
     * use source afterwards.
     */
    public static Bitmap fitBitmap(Bitmap source, int targetWidth, int targetHeight) {
        final RectF viewRect = new RectF(0, 0, source.getWidth(), source.getHeight());
        final RectF boundsRect = new RectF(0, 0, targetWidth, targetHeight);
        Bitmap newBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);

        // A source that fits is drawn at its own size, centred. Its rect starts at 0,0, so its
        // centre is half its size: a 100x50 source in a 300x200 target lands at (100, 75, 200,
        // 125).
        if (boundsRect.contains(viewRect)) {
            viewRect.set(
                    boundsRect.centerX() - viewRect.centerX(),
                    boundsRect.centerY() - viewRect.centerY(),
                    boundsRect.centerX() + viewRect.centerX(),
                    boundsRect.centerY() + viewRect.centerY());
            newCanvas.drawBitmap(source, null, viewRect, null);
        } else {
            // A larger source is scaled uniformly with CENTER so the whole image fits. The shorter
            // side is left transparent.
            Matrix matrix = new Matrix();
            matrix.setRectToRect(viewRect, boundsRect, Matrix.ScaleToFit.CENTER);
            newCanvas.drawBitmap(source, matrix, null);
        }
        if (source != null) {
            source.recycle();
        }
        return newBitmap;
    }

    /**
     * Decodes the file twice, first only its bounds and then its pixels. Returns null when the
     * file cannot be opened.
     */
    public static Bitmap decodeScaledFile(String path, DisplayMetrics mDisplayMetric) {
        FileInputStream mFileInputStream=null;
        try {
            mFileInputStream = new FileInputStream(path);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(mFileInputStream, null, opt);
            StreamUtils.closeQuietly(mFileInputStream);
            final BitmapFactory.Options option = new BitmapFactory.Options();
            // For example, a 3000x2000 photo on a 1080x1920 screen decodes to 1500x1000. The
            // halving is applied once, however large the image.
            if (opt.outHeight > mDisplayMetric.heightPixels || opt.outWidth > mDisplayMetric.widthPixels) {
                // images larger than the screen are decoded at half size
                option.inSampleSize = 2;
            }
            // The file is reopened because the first stream was read and closed. The finally block
            // closes this second one.
            mFileInputStream = new FileInputStream(path);
            return BitmapFactory.decodeStream(mFileInputStream, null, option);

        } catch (FileNotFoundException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(mFileInputStream);
        }
    }
}
