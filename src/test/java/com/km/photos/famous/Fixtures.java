/*
 * Static helpers shared by the screen tests. find walks an activity's view tree for the first view
 * of a type, click presses a view by its text, clearCutOuts empties the cut-out folder, writePhoto
 * writes a solid JPEG with a chosen modification time, and recordMediaInserts swaps in a
 * MediaStore provider that records inserted rows. Callers rely on writePhoto's colour matching
 * EditScreenTest.PHOTO, and on recordMediaInserts being called before the save it observes.
 */
package com.km.photos.famous;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.km.photos.famous.cutpaste.util.utils.AppConstants;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: find a view of a screen built in code, write a photo on external storage, record
 * what the screens register in the media store.
 */
public final class Fixtures {

    /**
     * No instances; only the static methods are used.
     */
    private Fixtures() {
    }

    /** The first view of the given type in the activity's window, depth first. */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        // Starting at the decor view also reaches views added to the window outside the content
        // layout.
        return find(activity.getWindow().getDecorView(), type);
    }

    /**
     * Pre-order and depth first: the view comes before its children, and children go in index
     * order. The first match wins, and the result is null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view of the activity that shows the string. */
    public static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if no view shows the text, which fails the calling test.
        found.get(0).performClick();
    }

    /** Deletes the saved cut-outs and their folder, which other tests expect absent. */
    public static void clearCutOuts() {
        File dir = new File(AppConstants.CUT_DIR);
        // listFiles gives null when the folder is absent, and the loop condition allows for that.
        // Only direct children are deleted, and the folder delete succeeds only once it is empty.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        dir.delete();
    }

    /** Writes a small solid JPEG to file, with the given modification time. */
    public static File writePhoto(File file, long lastModified) throws IOException {
        // Creates missing folders such as DCIM/Camera, which the gallery and save-directory tests
        // need.
        file.getParentFile().mkdirs();
        // 40×30 is the 4:3 shape that EditScreenTest's column span for a one-slot photo depends
        // on.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The same value as EditScreenTest.PHOTO, so saved and drawn pixels can be compared
        // against it.
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, which is why assertColour allows ±12 per channel.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set after the stream has closed, so the write cannot change the time again; the gallery
        // test orders photos by it.
        file.setLastModified(lastModified);
        return file;
    }

    /**
     * Stands in for the media store, whose Robolectric fake refuses rows with a file path (_data),
     * the way the screens register their pictures. Returns the rows inserted from now on.
     */
    public static List<ContentValues> recordMediaInserts() {
        final List<ContentValues> rows = new ArrayList<>();
        // Registers under MediaStore.AUTHORITY, so the screens' inserts reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                // rows is the same list returned to the caller, so inserts made after this method
                // returns show up in the caller's list.
                rows.add(values);
                // The id is the row count, so the first insert gets id 1.
                return ContentUris.withAppendedId(uri, rows.size());
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return rows;
    }
}
