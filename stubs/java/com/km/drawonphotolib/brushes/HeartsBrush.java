package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: hearts strewn around the stroke. */
public class HeartsBrush extends HeartBrush {
    public HeartsBrush() {
        super(BrushStyles.HEARTS);
        scatter = 1;
    }
}
