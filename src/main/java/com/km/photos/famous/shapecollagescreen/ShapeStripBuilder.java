/*
 * Builds the shape picker: for each shape index it adds an ImageView showing the matching icon,
 * sized 56 dp square with an eighth of that as padding. Each click reports that index to the
 * listener.
 */
package com.km.photos.famous.shapecollagescreen;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.photos.famous.shapecollagescreen.shapes.OnShapeSelectedListener;

/**
 * Fills the shape strip with one icon per shape; a tap on an icon reports that shape's index.
 */
public class ShapeStripBuilder {

    public static void build(Activity activity, LinearLayout strip, final OnShapeSelectedListener listener, int[] icons, int[] shapes) {
        // 56 dp in pixels: at density 2 the icon is 112 px square.
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < shapes.length; i++) {
            // A final copy of the loop index for the click listener to capture.
            final int index = i;
            ImageView icon = new ImageView(activity);
            // icons must have at least as many entries as shapes, or this line throws.
            icon.setImageResource(icons[i]);
            // One eighth on every side: 14 px at 112 px, leaving an 84 px image area.
            icon.setPadding(size / 8, size / 8, size / 8, size / 8);
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onShapeChanged(index);
                }
            });
            strip.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
    }
}
