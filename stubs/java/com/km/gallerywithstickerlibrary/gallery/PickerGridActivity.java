package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Part of the stand-in for the maker's gallery-and-sticker library: a screen built in code with a
 * grid of images (image-loader URIs). A tap ticks or unticks one; past GalleryConstants.EXTRA_MAX_COUNT
 * it shows EXTRA_LIMIT_MESSAGE instead. Done returns the ticked ones in the order ticked.
 */
public abstract class PickerGridActivity extends Activity {

    protected final ArrayList<String> uris = new ArrayList<>();
    private final ArrayList<String> ticked = new ArrayList<>();

    /** Fills uris with the images to offer. */
    protected abstract void loadUris();

    /** The result intent for the ticked URIs. */
    protected abstract Intent result(ArrayList<String> tickedUris);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUris();
        final int max = getIntent().getIntExtra(GalleryConstants.EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        final String limitMessage = getIntent().getStringExtra(GalleryConstants.EXTRA_LIMIT_MESSAGE);
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, uris) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView tile = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                tile.setLayoutParams(new AbsListView.LayoutParams(size, size));
                tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                tile.setPadding(12, 12, 12, 12);
                // Ticked tiles get a dark grey frame and background, a colour no sticker has.
                tile.setBackgroundColor(ticked.contains(getItem(position)) ? 0xFF424242 : 0);
                ImageLoader.getInstance().displayImage(getItem(position), tile);
                return tile;
            }
        };
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String uri = uris.get(position);
            if (ticked.contains(uri)) {
                ticked.remove(uri);
            } else if (ticked.size() < max) {
                ticked.add(uri);
            } else {
                Toast.makeText(this, limitMessage, Toast.LENGTH_SHORT).show();
            }
            adapter.notifyDataSetChanged();
        });
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, result(ticked));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
