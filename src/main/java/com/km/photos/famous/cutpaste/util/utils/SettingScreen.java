/*
 * Settings screen with two magnifier toggles and a colour swatch, all backed by MagnifySettings.
 * Clicks on the image views go through onClickImageView, which flips or edits the stored value.
 * refreshToggles then redraws both toggles and the swatch from storage, so the screen matches the
 * saved preferences. The colour is chosen in a ColorPickerDialog that starts from the stored
 * colour, and picking one saves it and repaints the swatch.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ads.core.AdManager;
import com.km.colorpickerlibrary.ColorPickerDialog;
import com.km.photos.famous.R;

public class SettingScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_screen_cp);
        // The first draw comes from stored preferences, not from the layout's defaults.
        refreshToggles();

        // An ad is shown only when the ad manager reports one loaded for this application.
        if(AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd(this);
        }
    }

    /**
     * Reads each flag from preferences and shows either toggle_on or toggle_off.
     */
    private void refreshToggles() {
        if (MagnifySettings.isCutMagnifyEnabled(this)) {
            ((ImageView) findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.toggle_on);
        } else {
            ((ImageView) findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.toggle_off);
        }

        if (MagnifySettings.isAdvanceEditMagnifyEnabled(this)) {
            ((ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.toggle_on);
        } else {
            ((ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.toggle_off);
        }
        // The swatch shows the stored colour, which is white when none has been saved.
        setPreviewColor(MagnifySettings.getStoredColor(getApplicationContext()));
    }

    /**
     * Picks the setting to change from the clicked view's id. Unknown ids change nothing but still
     * refresh the display.
     */
    public void onClickImageView(View view) {
        switch (view.getId()) {
            case R.id.imageview_checkbox_mgnify_adv_edit:
                // Writes the opposite of the stored flag, so each click flips it.
                if (MagnifySettings.isAdvanceEditMagnifyEnabled(this)) {
                    MagnifySettings.setAdvanceEditMagnifyEnabled(this, false);
                } else {
                    MagnifySettings.setAdvanceEditMagnifyEnabled(this, true);
                }
                break;
            case R.id.imageview_checkbox_mgnify_cut:
                if (MagnifySettings.isCutMagnifyEnabled(this)) {
                    MagnifySettings.setCutMagnifyEnabled(this, false);
                } else {
                    MagnifySettings.setCutMagnifyEnabled(this, true);
                }
                break;
            // The swatch is not repainted here but by the picker's callback once a colour is
            // picked.
            case R.id.imageview_current_color:
                showColorPicker();
                break;
        }
        // Redraws from storage after every click, including the colour case, where the value has
        // not changed yet.
        refreshToggles();
    }

    /**
     * The dialog starts from the stored colour, and cancelling leaves that colour as it was.
     */
    public void showColorPicker() {
        //initiate color picker
        ColorPickerDialog cpd = new ColorPickerDialog(SettingScreen.this, MagnifySettings.getStoredColor(SettingScreen.this), false,
                new ColorPickerDialog.OnColorPickedListener() {

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {

                    }

                    @Override
                    public void onColorPicked(ColorPickerDialog dialog, int color) {
                        MagnifySettings.setStoredColor(SettingScreen.this, color);
                        // Repaints from storage rather than from the picked value, so the swatch
                        // shows what was actually saved.
                        setPreviewColor(MagnifySettings.getStoredColor(getApplicationContext()));
                    }
                });
        cpd.show();
    }

    /**
     * Sets the swatch view's background, not its image.
     */
    private void setPreviewColor(int color) {
        ((ImageView) findViewById(R.id.imageview_current_color)).setBackgroundColor(color);
    }

    @Override
    public void onBackPressed() {
        // A loaded ad is shown before the normal back handling finishes the activity.
        if(AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd(this);
        }
        super.onBackPressed();
    }
}
