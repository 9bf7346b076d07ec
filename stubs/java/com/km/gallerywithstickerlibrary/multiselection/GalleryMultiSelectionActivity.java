package com.km.gallerywithstickerlibrary.multiselection;

import android.content.Intent;
import android.os.Environment;

import com.km.gallerywithstickerlibrary.gallery.PickerGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's multi-photo gallery: offers the JPEG and PNG files on external storage,
 * newest first, and returns the paths of the ticked ones (at most GalleryConstants.EXTRA_MAX_COUNT)
 * under "arrayImage".
 */
public class GalleryMultiSelectionActivity extends PickerGridActivity {

    @Override
    protected void loadUris() {
        List<File> photos = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), photos);
        Collections.sort(photos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File photo : photos) {
            uris.add("file://" + photo.getAbsolutePath());
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory() && !name.startsWith(".")) {
                collect(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(file);
            }
        }
    }

    @Override
    protected Intent result(ArrayList<String> tickedUris) {
        ArrayList<String> paths = new ArrayList<>();
        for (String uri : tickedUris) {
            paths.add(uri.substring("file://".length()));
        }
        return new Intent().putStringArrayListExtra("arrayImage", paths);
    }
}
