/*
 * Loads thumbnails for image views in a grid without blocking the main thread. load shows a cached
 * bitmap at once, or clears the view and decodes on the shared AsyncTask pool. The result is
 * posted back to the main thread, where it is cached and shown only if the view's tag still names
 * the same file. release stops later results from being cached and empties the cache.
 */
package com.km.photos.famous.cutpaste.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

/**
 * Decodes image files into thumbnails of about width x height off the main thread and keeps them
 * in memory. A recycled view shows only the file it was last asked for.
 */
public class TextureCache {

    private final int width, height;
    /**
     * No size function is given, so the limit counts entries: at most 40 thumbnails stay in
     * memory.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
    /**
     * Posts decode results to the main thread, where the cache, the released flag and the views
     * are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean released;

    public TextureCache(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void load(final String filePath, final ImageView imageView) {
        // The tag records the latest request for this view, so a reused view ignores results for
        // files it showed before.
        imageView.setTag(filePath);
        // A rewritten file gets a new key, so its old thumbnail is not shown.
        final String key = filePath + ":" + new File(filePath).lastModified();
        Bitmap cached = cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Cleared so a reused view does not keep showing another file's thumbnail while decoding.
        imageView.setImageDrawable(null);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumb = decode(filePath);
                // A file that can't be decoded leaves the view blank and is not cached, so the
                // next load tries again.
                if (thumb == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results arriving after release are dropped, so the cache is not
                        // refilled.
                        if (released) {
                            return;
                        }
                        cache.put(key, thumb);
                        if (filePath.equals(imageView.getTag())) {
                            imageView.setImageBitmap(thumb);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads only the bounds first, then decodes with the largest power-of-two sample that keeps
     * both sides at least the target size.
     */
    private Bitmap decode(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        // Example with a 4000 x 3000 file and a 200 x 200 target: sample goes 2, 4, 8, then stops
        // because 3000 / 16 = 187 is below 200, so the image decodes at 500 x 375.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public void release() {
        released = true;
        cache.evictAll();
    }
}
