/*
 * Lists the collage shapes as two parallel arrays of drawable ids, one for the picker icons and
 * one for the shape paths.
 */
package com.km.photos.famous.shapecollagescreen.shapes;

import com.km.photos.famous.R;

/**
 * The collage shapes, index for index: the strip's icon and the shape resource whose path data
 * com.km.shapes.SvgParser reads. Index 0 is the shape a new collage starts with.
 */
public class ShapeResources {

    public static int[] shapeIcons = { R.drawable.star, R.drawable.circle, R.drawable.heart, R.drawable.rectangle };

    /**
     * Must keep the length and order of shapeIcons, because the two are paired by index.
     */
    public static int[] shapeDrawables = { R.drawable.shape_star, R.drawable.shape_circle, R.drawable.shape_heart,
            R.drawable.shape_rectangle };
}
