/*
 * Static tables that the designer-frame screens index by frame number: a frame picks a layout, and
 * the layout's slot rectangles say where photos go, in frame units. Frames share layouts and
 * decorations by repeating indices, so the three frame arrays must keep the same length. Landscape
 * layouts 3 to 5 mirror portrait layouts 0 to 2 with x and y swapped.
 */
package com.km.photos.famous.designerframe;

import com.km.photos.famous.R;

/**
 * The designer frames: per frame its layout and two decorations, per layout its photo slots.
 * Frame units: a portrait layout is 600 x 800, a landscape one 800 x 600.
 */
public class FrameLayouts {

    /**
     * The frame's width and height in frame units; which side is which depends on isLandscape.
     */
    public static final int SHORT_SIDE = 600, LONG_SIDE = 800;

    /** Frame index → layout index. */
    public static final int[] layoutIds = {0, 1, 2, 3, 4, 5};

    /** Frame index → decoration drawn in the frame's top-left corner. */
    public static final int[] frameResIds = {R.drawable.designer_deco_1, R.drawable.designer_deco_2,
            R.drawable.designer_deco_3, R.drawable.designer_deco_4, R.drawable.designer_deco_1,
            R.drawable.designer_deco_3};

    /** Frame index → decoration drawn in the frame's bottom-right corner. */
    public static final int[] overlayResIds = {R.drawable.designer_deco_2, R.drawable.designer_deco_3,
            R.drawable.designer_deco_4, R.drawable.designer_deco_1, R.drawable.designer_deco_4,
            R.drawable.designer_deco_2};

    /** Per layout, one row per slot: {centerX, centerY, width, height}; slots lie 60 units apart. */
    private static final float[][][] SLOTS = {
            {{300, 400, 480, 680}},
            {{300, 215, 480, 310}, {300, 585, 480, 310}},
            {{300, 240, 480, 360}, {165, 610, 210, 260}, {435, 610, 210, 260}},
            {{400, 300, 680, 480}},
            {{215, 300, 310, 480}, {585, 300, 310, 480}},
            {{240, 300, 360, 480}, {610, 165, 260, 210}, {610, 435, 260, 210}},
    };

    /**
     * Returns the table's own array rather than a copy, so a caller that changes it changes the
     * layout everywhere; its length is the slot count. Example: layout 1's top slot, centre 215
     * and height 310, spans 60 to 370, and the bottom one spans 430 to 740, leaving 60 units at
     * each edge and between them.
     */
    public static float[][] getSlotCoordinates(int layout) {
        return SLOTS[layout];
    }

    /** Layouts 3 to 5 are wider than high. */
    public static boolean isLandscape(int layout) {
        // Any layout index added after 5 would count as landscape too.
        return layout >= 3;
    }
}
