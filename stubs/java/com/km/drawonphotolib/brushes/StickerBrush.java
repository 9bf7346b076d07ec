package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Stand-in for the maker's drawing library: a star sticker image stamped along the stroke. */
public class StickerBrush extends Brush {
    protected final Drawable sticker;

    public StickerBrush(Context context) {
        this(BrushStyles.STICKER, context);
    }

    protected StickerBrush(int style, Context context) {
        super(style);
        stampEvery = 2.5f;
        sticker = context.getResources().getDrawable(android.R.drawable.star_big_on).mutate();
    }

    @Override
    protected void drawStamp(Canvas canvas, float x, float y, int index) {
        sticker.setBounds((int) (x - size), (int) (y - size), (int) (x + size), (int) (y + size));
        sticker.setAlpha(paint.getAlpha());
        sticker.draw(canvas);
    }
}
