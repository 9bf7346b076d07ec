/*
 * Fills a container with one tappable labelled icon per effect. Each tap passes that entry's
 * drawable resource id, not its position, to the callback.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the effect strip: one icon with its name per entry; a tap reports the icon's id.
 */
public class EffectMenu {

    /**
     * names must have at least as many entries as icons, or indexing it throws.
     */
    public static void populate(Activity activity, LinearLayout container, final ValueCallback callback,
                                final int[] icons, String[] names) {
        // Earlier items are removed, so calling this again replaces the strip rather than adding
        // to it.
        container.removeAllViews();
        // Eight density-independent pixels, for example 16 pixels at density 2.
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < icons.length; i++) {
            final int icon = icons[i];
            TextView item = new TextView(activity);
            item.setText(names[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(Color.WHITE);
            item.setPadding(pad, pad, pad, pad);
            // The icon is drawn above the label.
            item.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onValueSelected(icon);
                }
            });
            container.addView(item);
        }
    }
}
