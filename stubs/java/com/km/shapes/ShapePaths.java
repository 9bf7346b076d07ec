package com.km.shapes;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * Stand-in for the maker's shapes library: the outlines SvgParser reads; index 0 is the current
 * shape.
 */
public class ShapePaths {

    public static ArrayList<Path> paths = new ArrayList<>();
}
