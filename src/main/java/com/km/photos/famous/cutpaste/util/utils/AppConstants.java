/*
 * Holds shared static values for the cut-and-paste screens. These are three folder paths under
 * external storage, parallel arrays of filter icons and names, two bitmap slots that any code in
 * the process can read or replace, file-name suffixes, a default brush size and a fixed list of
 * outline points.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.km.photos.famous.R;

import java.io.File;

public class AppConstants {

    /**
     * Each path is built once, when the class loads, from the external storage root at that
     * moment.
     */
    public static final String CUT_DIR = Environment.getExternalStorageDirectory() + File.separator + "picsuite" + File.separator + "PhotoCutPaste" + File.separator + "Cut";
    public static final String ADVANCE_CUT_DIR = Environment.getExternalStorageDirectory() + File.separator + "picsuite" + File.separator + "PhotoCutPaste" + File.separator + "AdvanceCut";
    public static final String OUTPUT_DIR = Environment.getExternalStorageDirectory() + File.separator + "picsuite" + File.separator + "PhotoCutPaste" + File.separator + "Output";

    /**
     * The icons match FILTER_NAMES by index, so both arrays must keep the same order and the same
     * length of six.
     */
    public static final int[] FILTER_ICONS = {
            R.drawable.effect_flipvertical_normal,
            R.drawable.effect_fliphorizontal_normal,
            R.drawable.effect_blackandwhite_normal,
            R.drawable.effect_oldphoto_normal,
            R.drawable.effect_sepia_normal,
            R.drawable.effect_orignal_normal};

    public static String[] FILTER_NAMES = new String[]{
            "Flip Vertical",
            "Flip Horizontal",
            "Black and White",
            "Old Photo",
            "Sepia",
            "Original"};

    /**
     * Each slot holds at most one bitmap for the whole process, and nothing in this class clears
     * or recycles them.
     */
    public static Bitmap sourceBitmap = null;
    public static Bitmap resultBitmap = null;

    public static String CROPPED_SUFFIX = "_cropped";
    public static String TRIMMED_SUFFIX = "_trimmed";
    public static String ORIGINAL_SUFFIX = "_original";
    /**
     * This is not final, so any caller can change the default for the rest of the process.
     */
    public static int DEFAULT_BRUSH_SIZE = 30;
    /**
     * A closed outline of x,y pairs. The first point, (105, 103), is repeated as the last, so
     * joining consecutive pairs closes the shape.
     */
    public static int[][] OUTLINE_POINTS = {{105, 103}, {90, 106}, {79, 106}, {76, 116}, {68, 134}, {63, 156}, {67, 171}, {65, 188}, {53, 202}, {49, 227}, {43, 248}, {47, 273}, {55, 282},

            {68, 286}, {84, 296}, {65, 315}, {60, 323}, {37, 331}, {23, 355}, {30, 376}, {46, 389}, {75, 390}, {110, 387}, {168, 391}, {185, 386}, {216, 386}, {257, 389}, {305, 386}, {307, 371},

            {332, 389}, {402, 383}, {400, 352}, {388, 352}, {374, 369}, {358, 386}, {273, 282}, {255, 281}, {259, 216}, {283, 203}, {304, 205}, {315, 200}, {311, 191}, {316, 181}, {353, 157},

            {388, 121}, {410, 117}, {422, 120}, {421, 128}, {430, 128}, {435, 116}, {436, 100}, {425, 92}, {443, 72}, {440, 70}, {402, 98}, {337, 115}, {323, 119}, {305, 129}, {283, 130},

            {238, 133}, {230, 126}, {211, 86}, {197, 49}, {178, 36}, {151, 26}, {129, 34}, {110, 46}, {102, 76}, {105, 103}};


}
