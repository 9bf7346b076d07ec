/*
 * List adapter that shows each image entry as a row with a title and a thumbnail. Rows are
 * inflated once and reused through a holder kept in the view's tag. Thumbnails load through a
 * TextureCache exposed as a public field, and each row's height is set to a quarter of the screen
 * height.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photos.famous.R;
import com.km.photos.famous.cutpaste.util.cache.TextureCache;

import java.util.ArrayList;

public class ImageListAdapter extends ArrayAdapter<ImageEntry> {
    private ArrayList<ImageEntry> items = new ArrayList<ImageEntry>();
    private int layoutResId;
    private Context context;
    private int itemHeight;
    public TextureCache imageLoader;

    public ImageListAdapter(Context context, int layoutResourceId, ArrayList<ImageEntry> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        imageLoader = new TextureCache(context, 200, 200);
        // The full screen height in pixels, divided by four for each row in getView.
        itemHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ListViewHolder holder = null;

        if (row == null) {
            // The context must be an Activity, because the inflater is taken from it. Any other
            // context throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ListViewHolder();
            holder.titleView = (TextView) row.findViewById(R.id.text);
            holder.thumbView = (ImageView) row.findViewById(R.id.image);
            row.setTag(holder);
        } else {
            holder = (ListViewHolder) row.getTag();
        }

        ImageEntry item = items.get(position);
        holder.titleView.setText(item.getTitle());

        // Loader errors are ignored, so the thumbnail view keeps whatever it showed before.
        try {
            imageLoader.load(item.getPath(), holder.thumbView);
        } catch (Exception e) {
        }
        // A row is a quarter of the screen height, for example 480 pixels on a 1920-pixel screen.
        // It is set on every call so reused rows get it too.
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight / 4));

        return row;
    }

    /**
     * Keeps the row's views so that reused rows skip findViewById.
     */
    static class ListViewHolder {
        TextView titleView;
        ImageView thumbView;
    }
}
