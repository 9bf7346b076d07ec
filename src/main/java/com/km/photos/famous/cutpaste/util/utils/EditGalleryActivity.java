/*
 * Shows the saved cut-outs as a grid and opens one in the editor. onResume rebuilds the image list
 * from the PNG files in CUT_DIR, sorted newest first, and refreshes the adapter that onCreate
 * attached. A tap passes the chosen file's absolute path as "editimagepath". When the folder is
 * missing or empty the warning text is shown instead.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.km.photos.famous.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Lists the cut-outs in CUT_DIR, newest first; a tap opens EditActivity on one.
 */
public class EditGalleryActivity extends Activity {

    private GridView gridView;
    private TextView warnText;
    private ImageListAdapter adapter;
    /**
     * The same list object is shared with the adapter, so clearing and refilling it followed by
     * notifyDataSetChanged updates the grid.
     */
    private final ArrayList<ImageEntry> images = new ArrayList<ImageEntry>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutgrid_cp);
        gridView = (GridView) findViewById(R.id.gridView);
        warnText = (TextView) findViewById(R.id.textWarn);
        adapter = new ImageListAdapter(this, R.layout.row_grid_cp, images);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EditGalleryActivity.this, EditActivity.class);
                intent.putExtra("editimagepath", images.get(position).getPath());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescanned on every return, since an edit rewrites or empties cut-outs.
        images.clear();
        File[] files = new File(AppConstants.CUT_DIR).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Lower-casing first means ".PNG" names are listed too.
                return name.toLowerCase().endsWith(".png");
            }
        });
        // listFiles gives null when the folder does not exist, which leaves the list empty.
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Reversed comparison: larger modification times, the newer files, come first.
                    return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
                }
            });
            // Labels use the device's default locale, for example a month abbreviation, day and a
            // 12-hour time.
            SimpleDateFormat format = new SimpleDateFormat("MMM dd hh:mm aaa");
            for (File file : files) {
                images.add(new ImageEntry(format.format(new Date(file.lastModified())), file.getAbsolutePath()));
            }
        }
        adapter.notifyDataSetChanged();
        warnText.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The adapter's image loader is released before the activity goes.
        adapter.imageLoader.release();
        super.onDestroy();
    }
}
