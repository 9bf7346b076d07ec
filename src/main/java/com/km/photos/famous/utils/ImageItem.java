/*
 * A TransformItem that draws one line of text centred on its own origin, so the base class can
 * move, scale and turn it like a bitmap. Both constructors build a single Paint from a font file,
 * a size and a colour. The width comes from measuring the text, and the height from the font's
 * ascent and descent. getCallback and setCallback carry the centre, x/y scale and angle over to
 * another item.
 */
package com.km.photos.famous.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.km.photos.famous.textoverimageview.OverlayBitmapItem.OverlayCallback;

import java.io.File;

/**
 * A text item: the text and colour saved in WallpaperPrefs, drawn with the given font file,
 * typeface style, size in pixels and alpha. A non-null hex colour ("#RRGGBB") wins over the
 * saved one.
 */
public class ImageItem extends TransformItem {
    private final String text, font;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageItem(String font, int typefaceType, int size, int alpha, String hexColor,
                     Resources r, Context context) {
        text = WallpaperPrefs.getText(context);
        this.font = font;
        // A missing or non-file font path falls back to the default typeface, and Typeface.create
        // applies the style on top.
        Typeface base = font != null && new File(font).isFile()
                ? Typeface.createFromFile(font) : Typeface.DEFAULT;
        paint.setTypeface(Typeface.create(base, typefaceType));
        paint.setTextSize(size);
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        paint.setColor(hexColor != null ? Color.parseColor(hexColor) : WallpaperPrefs.getTextColor(context));
        // Set after the colour, because setColor also replaces the alpha.
        paint.setAlpha(alpha);
    }

    /** The given text in the font file, at the given size and colour ("#AARRGGBB" wins if given). */
    public ImageItem(String font, String text, int size, int color, String hexColor, Resources r,
                     Context context) {
        this.text = text;
        this.font = font;
        paint.setTypeface(font != null && new File(font).isFile() ? Typeface.createFromFile(font) : Typeface.DEFAULT);
        paint.setTextSize(size);
        // Here the alpha comes only from the colour itself.
        paint.setColor(hexColor != null ? Color.parseColor(hexColor) : color);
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
        // The baseline is chosen so the glyph box is centred on zero: with ascent -20 and descent
        // 5 it sits at 7.5, so the text spans -12.5 to 12.5.
        canvas.drawText(text, -getContentWidth() / 2, -(paint.ascent() + paint.descent()) / 2, paint);
    }

    public int getColor() {
        return paint.getColor();
    }

    public String getText() {
        return text;
    }

    /** The font file. */
    public String getPath() {
        return font;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    /** The item's place as a gesture state, for setCallback on the item rebuilt in its stead. */
    public OverlayCallback getCallback() {
        OverlayCallback callback = new OverlayCallback();
        // Uses xyScale rather than uniform scale, so setPosition copies scaleX and scaleY
        // separately and a stretched item keeps its shape.
        callback.set(centerX, centerY, false, 1, true, scaleX, scaleY, true, angle);
        return callback;
    }

    public void setCallback(OverlayCallback callback) {
        // The receiving item's movable flag still decides whether the centre is taken.
        setPosition(callback);
    }
}
