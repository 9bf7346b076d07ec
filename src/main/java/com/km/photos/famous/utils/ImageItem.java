package com.km.photos.famous.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.File;

/**
 * A text item: the text and colour saved in WallpaperPrefs, drawn with the given font file,
 * typeface style, size in pixels and alpha. A non-null hex colour ("#RRGGBB") wins over the
 * saved one.
 */
public class ImageItem extends TransformItem {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageItem(String font, int typefaceType, int size, int alpha, String hexColor,
                     Resources r, Context context) {
        text = WallpaperPrefs.getText(context);
        Typeface base = font != null && new File(font).isFile()
                ? Typeface.createFromFile(font) : Typeface.DEFAULT;
        paint.setTypeface(Typeface.create(base, typefaceType));
        paint.setTextSize(size);
        paint.setColor(hexColor != null ? Color.parseColor(hexColor) : WallpaperPrefs.getTextColor(context));
        paint.setAlpha(alpha);
    }

    /** Centres the text in the rect at its own size. */
    @Override
    public void place(Resources r, RectF rect) {
        setState(rect.centerX(), rect.centerY(), 1, 1, 0);
    }

    @Override
    protected float getContentWidth() {
        return paint.measureText(text);
    }

    @Override
    protected float getContentHeight() {
        return paint.descent() - paint.ascent();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawText(text, -getContentWidth() / 2, -(paint.ascent() + paint.descent()) / 2, paint);
    }
}
