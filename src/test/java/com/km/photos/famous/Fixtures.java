package com.km.photos.famous;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helpers: find a view of a screen built in code, write a photo on external storage.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /** The first view of the given type in the activity's window, depth first. */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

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

    /** Writes a small solid JPEG to file, with the given modification time. */
    public static File writePhoto(File file, long lastModified) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(lastModified);
        return file;
    }
}
