/*
 * Scans three storage folders recursively once in onCreate and sorts the matches by modification
 * time. That one list backs both the thumbnail grid and the click handler, so a grid position
 * always indexes the same file that is returned. Thumbnails load asynchronously through the shared
 * ImageLoader.
 */
package com.km.photos.famous.cutpaste.util.utils.customgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.photos.famous.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Photo picker: the JPEG and PNG files under DCIM, Pictures and the app's picsuite folder, newest
 * first, as a grid of thumbnails (hidden folders such as .thumbnails are skipped). A tap returns the photo's absolute path under "path".
 */
public class GalleryActivity extends Activity {

    /**
     * Filled only by collect during onCreate; the adapter wraps this same list, so its order is
     * the grid's order.
     */
    private final List<File> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(new File(Environment.getExternalStorageDirectory(), "picsuite"));
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped (b before a) so larger timestamps, the newer files,
                // sort first. Long.compare avoids the overflow that casting a long difference to
                // int could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        // Three cells fill the screen width, so on a 1080-pixel-wide display each square thumbnail
        // is 360 pixels.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = (GridView) findViewById(R.id.gridGallery);
        // This view is shown instead of the grid when no photo was found.
        grid.setEmptyView(findViewById(R.id.textNoPhotos));
        // Resource id 0 is never inflated, because getView builds its own ImageView.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused; layout params and scale type are set on every call
                // either way.
                ImageView thumb = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                thumb.setLayoutParams(new AbsListView.LayoutParams(size, size));
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // ImageLoader takes a URI, so the absolute path gets the file scheme prefix.
                ImageLoader.getInstance().displayImage("file://" + getItem(position).getAbsolutePath(), thumb);
                return thumb;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("path", photos.get(position).getAbsolutePath()));
                finish();
            }
        });
    }

    /**
     * Adds matching files under dir depth-first. listFiles returns null for a folder that is
     * missing or cannot be read, which ends that branch without an error.
     */
    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased so that extensions such as .JPG or .Png also match.
            String name = file.getName().toLowerCase();
            if (file.isDirectory() && !name.startsWith(".")) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(file);
            }
        }
    }
}
