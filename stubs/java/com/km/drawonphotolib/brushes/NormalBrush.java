package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a plain round stroke. */
public class NormalBrush extends Brush {
    public NormalBrush() {
        super(BrushStyles.NORMAL);
    }
}
