/*
 * Checks the four colour effects pixel by pixel on a one-row swatch of known colours. Every effect
 * must keep each pixel's alpha; grey must have equal channels; sepia and old photo must be
 * brownish; old photo must avoid the extremes; and the negative must invert red. Each effect gets
 * its own fresh swatch, so one effect changing its input can't change another's result.
 */
package com.km.photos.famous.cutpaste.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapEffectsTest {

    /**
     * The last colour, transparent, is left out of the per-colour loop and only checked at the end
     * for keeping alpha 0.
     */
    private static final int[] COLOURS = {Color.RED, Color.rgb(30, 200, 90), Color.BLUE, Color.WHITE, Color.BLACK,
            Color.argb(128, 200, 100, 50), Color.TRANSPARENT};

    private static Bitmap swatch() {
        Bitmap b = Bitmap.createBitmap(COLOURS.length, 1, Bitmap.Config.ARGB_8888);
        // Unpremultiplied, so the half-alpha colour keeps its channels as given instead of having
        // them scaled by alpha.
        b.setPremultiplied(false);
        b.setPixels(COLOURS, 0, COLOURS.length, 0, 0, COLOURS.length, 1);
        return b;
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), 1);
        return p;
    }

    @Test
    public void eachEffectGivesItsColoursAndKeepsAlpha() {
        int[] grey = pixels(BitmapEffects.toBlackAndWhite(swatch()));
        int[] sepia = pixels(BitmapEffects.toSepia(swatch()));
        int[] old = pixels(BitmapEffects.toOldPhoto(swatch()));
        int[] negative = pixels(BitmapEffects.toExtraEffect(swatch()));
        for (int i = 0; i < COLOURS.length - 1; i++) {
            int c = COLOURS[i];
            for (int[] out : new int[][]{grey, sepia, old, negative}) {
                assertEquals(Color.alpha(c), Color.alpha(out[i]));
            }
            assertTrue(Color.red(grey[i]) == Color.green(grey[i]) && Color.green(grey[i]) == Color.blue(grey[i]));
            // Sepia and old photo are brownish: red over green over blue.
            for (int[] out : new int[][]{sepia, old}) {
                assertTrue(Color.red(out[i]) >= Color.green(out[i]) && Color.green(out[i]) >= Color.blue(out[i]));
            }
            // Old photo is faded: no true black or white.
            assertTrue(Color.blue(old[i]) > 20 && Color.red(old[i]) < 235);
            // Within 1 of the inverse, e.g. red 200 gives 55.
            assertEquals(255 - Color.red(c), Color.red(negative[i]), 1);
        }
        assertEquals(Color.rgb(76, 76, 76), grey[0]);
        // White in sepia keeps red and green at 255 and lowers blue to 239.
        assertEquals(Color.rgb(255, 255, 239), sepia[3]);
        assertEquals(0, Color.alpha(grey[COLOURS.length - 1]));
    }
}
