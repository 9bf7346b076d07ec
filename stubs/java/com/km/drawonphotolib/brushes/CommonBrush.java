package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a plain round stroke. */
public class CommonBrush extends Brush {
    public CommonBrush() {
        super(BrushStyles.COMMON);
    }
}
