/*
 * Exercises the magnify settings screen. Two toggle images each flip one flag stored through
 * MagnifySettings and swap between the on and off drawables. Tapping the colour preview opens a
 * dialog with three seek bars, and the confirmed values become both the stored colour and the
 * preview's background. Dialog button clicks are followed by a main-looper idle, so posted work
 * finishes before the stored values are read.
 */
package com.km.photos.famous.cutpaste.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.km.photos.famous.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    @Test
    public void togglesFlipTheirStoredFlagAndImage() {
        SettingScreen screen = Robolectric.setupActivity(SettingScreen.class);
        ImageView cut = screen.findViewById(R.id.imageview_checkbox_mgnify_cut);
        ImageView advanced = screen.findViewById(R.id.imageview_checkbox_mgnify_adv_edit);
        // Both flags start enabled, so the cut toggle shows the on image.
        assertEquals(R.drawable.toggle_on, shadowOf(cut.getDrawable()).getCreatedFromResId());

        // Turning cut off must leave the advanced-edit flag and image untouched, so each toggle
        // owns only its own flag.
        cut.performClick();
        assertFalse(MagnifySettings.isCutMagnifyEnabled(screen));
        assertTrue(MagnifySettings.isAdvanceEditMagnifyEnabled(screen));
        assertEquals(R.drawable.toggle_off, shadowOf(cut.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.toggle_on, shadowOf(advanced.getDrawable()).getCreatedFromResId());

        // After these two clicks the states are swapped: advanced goes off and cut comes back on.
        advanced.performClick();
        cut.performClick();
        assertTrue(MagnifySettings.isCutMagnifyEnabled(screen));
        assertFalse(MagnifySettings.isAdvanceEditMagnifyEnabled(screen));
        assertEquals(R.drawable.toggle_on, shadowOf(cut.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.toggle_off, shadowOf(advanced.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedColourIsStoredAndShown() {
        SettingScreen screen = Robolectric.setupActivity(SettingScreen.class);
        ImageView preview = screen.findViewById(R.id.imageview_current_color);
        // White is the colour shown before any pick.
        assertEquals(Color.WHITE, ((ColorDrawable) preview.getBackground()).getColor());

        preview.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        List<SeekBar> bars = new ArrayList<>();
        // Bars are gathered from the whole dialog window in layout order, so indexes 0, 1 and 2
        // are taken as red, green and blue.
        collectSeekBars(picker.getWindow().getDecorView(), bars);
        assertEquals(3, bars.size());
        // A distinct value per channel makes a swapped channel fail: the result must be rgb(0x12,
        // 0x34, 0x56) and not some permutation of it.
        bars.get(0).setProgress(0x12);
        bars.get(1).setProgress(0x34);
        bars.get(2).setProgress(0x56);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the button click run before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();

        int picked = Color.rgb(0x12, 0x34, 0x56);
        assertEquals(picked, MagnifySettings.getStoredColor(screen));
        assertEquals(picked, ((ColorDrawable) preview.getBackground()).getColor());
    }

    @Test
    public void cancelledPickerKeepsTheStoredColour() {
        SettingScreen screen = Robolectric.setupActivity(SettingScreen.class);
        screen.findViewById(R.id.imageview_current_color).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling without touching the bars must leave the default white stored.
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, MagnifySettings.getStoredColor(screen));
    }

    /**
     * Walks the view tree depth first, visiting children in index order, so bars are collected in
     * the order they are laid out. A SeekBar is added without looking inside it.
     */
    private static void collectSeekBars(View view, List<SeekBar> out) {
        if (view instanceof SeekBar) {
            out.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSeekBars(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
