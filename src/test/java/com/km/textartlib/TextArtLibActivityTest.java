/*
 * Tests TextArtLibActivity, started with a colour extra under a chosen key. The EditText and
 * Button that Fixtures.find returns are used to type text and press done. Done returns RESULT_OK
 * and puts the path of the PNG it saved into the textimgurl extra, and the test then inspects that
 * image pixel by pixel.
 */
package com.km.textartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;

import com.km.photos.famous.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextArtLibActivityTest {

    private static TextArtLibActivity start(String colorKey, int color) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextArtLibActivity.class).putExtra(colorKey, color);
        return Robolectric.buildActivity(TextArtLibActivity.class, intent).setup().get();
    }

    @Test
    public void doneSavesTheTypedTextAsAPngInTheGivenColour() {
        int green = 0xFF00A000;
        TextArtLibActivity tool = start(TextArtExtras.EXTRA_DEFAULT_COLOR, green);
        Fixtures.find(tool, EditText.class).setText("Hello");
        Fixtures.find(tool, Button.class).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        Bitmap text = BitmapFactory.decodeFile(shadowOf(tool).getResultIntent().getStringExtra("textimgurl"));
        // A five-letter word in one line is expected to come out more than twice as wide as it is
        // tall.
        assertTrue(text.getWidth() > 2 * text.getHeight());
        int solid = 0;
        int clear = 0;
        // Every fully opaque pixel must be exactly the requested colour; partly transparent edge
        // pixels are not checked, and fully clear ones are counted as background.
        for (int x = 0; x < text.getWidth(); x++) {
            for (int y = 0; y < text.getHeight(); y++) {
                int pixel = text.getPixel(x, y);
                if (Color.alpha(pixel) == 255) {
                    assertEquals(green, pixel);
                    solid++;
                } else if (Color.alpha(pixel) == 0) {
                    clear++;
                }
            }
        }
        // More than 500 solid pixels shows that text was drawn, and more clear than solid shows
        // that the background was left transparent.
        assertTrue(solid > 500);
        assertTrue(clear > solid);
    }

    @Test
    public void everyCallersColourKeyReachesTheTextField() {
        // Callers pass the colour under any of three keys from two classes, and each one must
        // reach the text field.
        String[] keys = {TextArtExtras.EXTRA_DEFAULT_COLOR, TextArtExtras.EXTRA_TEXT_COLOR, TextArtConstants.EXTRA_TEXT_COLOR};
        for (String key : keys) {
            assertEquals(Color.BLUE, Fixtures.find(start(key, Color.BLUE), EditText.class).getCurrentTextColor());
        }
    }

    @Test
    public void doneWithoutTextAsksForOne() {
        TextArtLibActivity tool = start(TextArtExtras.EXTRA_TEXT_COLOR, Color.RED);
        // With no text typed, done only shows a toast and leaves the activity open.
        Fixtures.find(tool, Button.class).performClick();
        assertFalse(tool.isFinishing());
        assertEquals("Type a text first", ShadowToast.getTextOfLatestToast());
    }
}
