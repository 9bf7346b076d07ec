package com.km.drawonphotolib.settings;

/**
 * Stand-in for the maker's drawing library: the last brush's values, handed back to the next
 * picker so it opens with them.
 */
public class BrushSettings {
    private int color, opacity = 255, size = 10, style, spacing;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
