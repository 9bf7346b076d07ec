/*
 * Robolectric tests for ColorPickerPanel that drive its own sliders, style list and buttons. Each
 * test opens the panel inside a FrameLayout hosted by a plain Activity. Both listeners append what
 * they receive to the picked list, so the order of callbacks can be asserted: a chosen brush and
 * then its colour, or a single cancel marker. Native graphics mode makes bitmap pixels real, which
 * the last test needs to check where each brush paints.
 */
package com.km.drawonphotolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushes.BrushTest;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.StarBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushSelectedListener;
import com.km.drawonphotolib.settings.BrushSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerPanelTest {
    private Activity activity;
    private FrameLayout host;
    /**
     * Shared by all panels within a test; clear it between opens to start counting again.
     */
    private final List<Object> picked = new ArrayList<Object>();
    private final OnBrushSelectedListener brushes = new OnBrushSelectedListener() {
        @Override
        public void onBrushSelected(Object brush) {
            picked.add(brush);
        }
    };
    private final ColorPickerPanel.OnColorPickedListener colors =
            new ColorPickerPanel.OnColorPickedListener() {
        @Override
        public void onColorPicked(ColorPickerPanel panel, int color) {
            picked.add(color);
        }

        @Override
        public void onCancel(ColorPickerPanel panel) {
            picked.add("cancel");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        host = new FrameLayout(activity);
        activity.setContentView(host);
    }

    /**
     * Adds the panel's view to the host before calling show, and fails early if the panel does not
     * report showing.
     */
    private ColorPickerPanel open(BrushSettings settings) {
        ColorPickerPanel panel =
                new ColorPickerPanel(activity, Color.BLACK, true, colors, brushes, settings);
        host.addView(panel.getView());
        panel.show();
        assertTrue(panel.isShowing());
        return panel;
    }

    private <T extends View> T find(Class<T> type, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Matches visible text and content descriptions alike, then returns the first match of the
        // wanted type, so a label and its slider can share a word.
        host.findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        throw new AssertionError(text);
    }

    private Spinner styles() {
        // Assumes the panel's view is the host's first child and a ViewGroup, and takes its first
        // direct Spinner child.
        ViewGroup panel = (ViewGroup) host.getChildAt(0);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof Spinner) {
                return (Spinner) panel.getChildAt(i);
            }
        }
        throw new AssertionError("no style list");
    }

    @Test
    public void pickedColourSizeAndStyleReachTheBrush() {
        ColorPickerPanel panel = open(null);
        find(SeekBar.class, "Red").setProgress(200);
        find(SeekBar.class, "Green").setProgress(40);
        find(SeekBar.class, "Blue").setProgress(10);
        find(SeekBar.class, "Opacity").setProgress(128);
        find(SeekBar.class, "Size").setProgress(24);
        styles().setSelection(BrushStyles.GLOW);
        // The OK button is found by the platform's own string, so the test follows the device
        // locale.
        find(Button.class, activity.getString(android.R.string.ok)).performClick();

        // The brush arrives first, and its colour follows as a second callback.
        Brush brush = (Brush) picked.get(0);
        assertTrue(brush instanceof GlowBrush);
        assertEquals(BrushStyles.GLOW, brush.getStyle());
        // Opacity is reported apart from the colour, which stays the fully opaque rgb(200, 40,
        // 10).
        assertEquals(Color.rgb(200, 40, 10), brush.getColor());
        assertEquals(24, brush.getSize());
        assertEquals(128, brush.getOpacity());
        assertEquals(brush.getColor(), picked.get(1));
        assertFalse(panel.isShowing());
        // OK also removes the panel's view from the host.
        assertEquals(0, host.getChildCount());
    }

    @Test
    public void lastBrushSettingsReopenThePickerAndCancelPicksNothing() {
        BrushSettings settings = new BrushSettings();
        settings.setColor(Color.rgb(0, 120, 250));
        settings.setOpacity(90);
        settings.setSize(33);
        settings.setStyle(BrushStyles.STAR);
        settings.setSpacing(40);
        open(settings);
        find(Button.class, activity.getString(android.R.string.ok)).performClick();

        Brush brush = (Brush) picked.get(0);
        assertTrue(brush instanceof StarBrush);
        assertEquals(Color.rgb(0, 120, 250), brush.getColor());
        assertEquals(90, brush.getOpacity());
        assertEquals(33, brush.getSize());
        assertEquals(40, brush.getSpacing());

        picked.clear();
        // The host is empty again after the first OK, so this second panel is its only child, and
        // find sees no leftovers.
        ColorPickerPanel panel = open(settings);
        find(Button.class, activity.getString(android.R.string.cancel)).performClick();
        assertEquals("cancel", picked.get(0));
        // Cancel must produce no brush and no colour, only the marker.
        assertEquals(1, picked.size());
        assertFalse(panel.isShowing());
        assertNull(panel.getView().getParent());
    }

    @Test
    public void everyStyleBuildsItsBrushWhichPaintsNearThePathOnly() {
        // Walks every style id from 0 through BrushStyles.STICKER, so the ids must be contiguous.
        for (int style = 0; style <= BrushStyles.STICKER; style++) {
            Brush brush = ColorPickerPanel.newBrush(activity, style);
            assertEquals(style, brush.getStyle());
            // A fixed size keeps the check from depending on each style's default size.
            brush.setSize(8);
            Bitmap bitmap = BrushTest.paint(brush);
            int near = 0;
            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 200; x++) {
                    int alpha = Color.alpha(bitmap.getPixel(x, y));
                    // Pixels more than 32 from the painted path, as BrushTest.away measures it,
                    // must stay fully transparent; nearer ones are counted.
                    if (BrushTest.away(x, y) > 32) {
                        assertEquals(style + " at " + x + "," + y, 0, alpha);
                    } else if (alpha > 0) {
                        near++;
                    }
                }
            }
            // More than 100 painted pixels shows the brush drew something, not only that it stayed
            // near the path.
            assertTrue("style " + style + " painted " + near, near > 100);
        }
    }
}
