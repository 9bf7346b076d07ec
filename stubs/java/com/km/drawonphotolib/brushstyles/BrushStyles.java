package com.km.drawonphotolib.brushstyles;

/**
 * Stand-in for the maker's drawing library: the style id of every brush. Each brush class returns
 * its id from getStyle(); the picker lists the styles in this order.
 */
public class BrushStyles {
    public static final int COMMON = 0, FUR = 1, TRIANGLE = 2, BEADS = 3, BRIGHT = 4, CRAYON = 5,
            NEON = 6, GEM = 7, BLOSSOM = 8, SPRITE = 9, SEA = 10, REVERSE = 11, RANDOM_FLOWERS = 12,
            HEARTS = 13, LEAVES = 14, STARS = 15, SHAPES = 16, DRAWABLE = 17, LINE = 18, DOTTED = 19,
            DASHED = 20, RIBBON = 21, WEB = 22, STAMP = 23, PENCIL = 24, CHALK = 25, MARKER = 26,
            INK = 27, SPRAY = 28, GLOW = 29, SHADOW = 30, BLUR = 31, PATTERN = 32, NORMAL = 33,
            OUTLINE = 34, DASH = 35, DOT = 36, EMBOSS = 37, SKETCH = 38, STAR = 39, HEART = 40,
            CIRCLE = 41, SQUARE = 42, STICKER = 43;
}
