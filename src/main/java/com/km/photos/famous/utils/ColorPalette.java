/*
 * Static constants: a ten-colour ARGB array and two folder paths under external storage, built
 * when the class is first loaded.
 */
package com.km.photos.famous.utils;

import android.os.Environment;

/**
 * Colours for new text, and the folders the editors work in.
 */
public class ColorPalette {

    public static int[] colors = {0xFFFFFFFF, 0xFFFFEB3B, 0xFFFF9800, 0xFFF44336, 0xFFE91E63,
            0xFF9C27B0, 0xFF3F51B5, 0xFF03A9F4, 0xFF4CAF50, 0xFF000000};

    public static String WORK_FOLDER = Environment.getExternalStorageDirectory() + "/FamousPhotoFrames";

    public static String TEMP_FOLDER = WORK_FOLDER + "/.temp";
}
