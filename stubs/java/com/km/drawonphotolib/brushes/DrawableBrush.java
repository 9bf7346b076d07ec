package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Stand-in for the maker's drawing library: the star image, filled with the colour, stamped along
 * the stroke.
 */
public class DrawableBrush extends StickerBrush {
    public DrawableBrush(Context context) {
        super(BrushStyles.DRAWABLE, context);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        sticker.setColorFilter(getColor(), PorterDuff.Mode.SRC_IN);
        super.drawStroke(canvas);
    }
}
