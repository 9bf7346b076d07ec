/*
 * Saves bitmaps as PNG files and loads them back. save records each path it wrote, delete removes
 * one file and its record, and clear deletes every file still recorded.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps bitmaps as PNG files for BitmapHistory. Loaded bitmaps are mutable, so they can be edited
 * again.
 */
public class BitmapStore {

    private List<String> paths = new ArrayList<String>();

    public BitmapStore(Context context) {
    }

    public void save(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Recorded only when opening the stream succeeded, so clear never touches a path that
            // failed to open.
            paths.add(path);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Returns null when the file is missing or can't be decoded.
     */
    public Bitmap load(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public void delete(String path) {
        new File(path).delete();
        paths.remove(path);
    }

    /**
     * Deletes every file this store still holds.
     */
    public void clear() {
        // Only files saved through this instance are listed, so files written elsewhere in the
        // same folders are not deleted.
        for (String path : paths) {
            new File(path).delete();
        }
        paths.clear();
    }
}
