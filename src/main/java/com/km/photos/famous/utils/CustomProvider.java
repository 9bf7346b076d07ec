/*
 * A FileProvider subclass with one static helper that maps a File to a content Uri under this
 * package's provider authority.
 */
package com.km.photos.famous.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The app's FileProvider (authority "<package>.provider", roots in res/xml/provider_paths.xml).
 * The system creates it when the app starts; it keeps its Context so that getUri can turn a file
 * on external storage into a content Uri without one.
 */
public class CustomProvider extends FileProvider {

    private static Context context;

    @Override
    public boolean onCreate() {
        context = getContext();
        return super.onCreate();
    }

    public static Uri getUri(File file) {
        // Works only after onCreate has stored the context; FileProvider throws
        // IllegalArgumentException for a file outside the configured roots.
        return getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
