package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: stars strewn around the stroke. */
public class StarsBrush extends StarBrush {
    public StarsBrush() {
        super(BrushStyles.STARS);
        scatter = 1;
    }
}
