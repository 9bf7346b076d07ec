/*
 * Lists the cover textures in a two-column grid built in code, loading each preview URI
 * asynchronously through the shared ImageLoader. It returns the tapped position to the caller as
 * its result, and that position is an index into FrameTemplates.previewUris in the order shown.
 */
package com.km.photos.famous.fbcover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.photos.famous.frame.FrameTemplates;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The cover textures: a grid of FrameTemplates' previews. A tap returns its index as "frameindex".
 */
public class FrameSelectionScreen_Fb extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        // Resource id 0 is never inflated, because getView creates its own views.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, FrameTemplates.previewUris) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A reused cell keeps its settings; displayImage is simply called again with the
                // new position's URI.
                ImageView preview = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                // Lets each cell's height follow the preview's aspect ratio; the padding below is
                // in raw pixels, not dp.
                preview.setAdjustViewBounds(true);
                preview.setPadding(4, 4, 4, 4);
                ImageLoader.getInstance().displayImage(getItem(position), preview);
                return preview;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index reaches the caller only if it started this screen for a result; finish
                // returns to it.
                setResult(RESULT_OK, new Intent().putExtra("frameindex", position));
                finish();
            }
        });
        setContentView(grid);
    }
}
