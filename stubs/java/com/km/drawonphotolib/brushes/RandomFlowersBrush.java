package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: blossoms strewn at random around the stroke. */
public class RandomFlowersBrush extends BlossomBrush {
    public RandomFlowersBrush() {
        super(BrushStyles.RANDOM_FLOWERS);
        scatter = 1.5f;
    }
}
