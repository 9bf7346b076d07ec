package com.km.drawonphotolib.brushstyles;

/**
 * Stand-in for the maker's drawing library: told when the picker's OK builds a brush. The object
 * is a com.km.drawonphotolib.brushes.Brush.
 */
public interface OnBrushSelectedListener {
    void onBrushSelected(Object brush);
}
