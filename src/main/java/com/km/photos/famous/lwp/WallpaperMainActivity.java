/*
 * Lets the user pick the slideshow interval, request a slideshow restart and open the system
 * live-wallpaper picker. The interval radio buttons carry their millisecond values as tags, and
 * the stored value is read and written through WallpaperPrefs. The restart button only stores a
 * flag. The set-wallpaper button tries the direct preview intent for SlideshowWallpaperService and
 * falls back to the general chooser.
 */
package com.km.photos.famous.lwp;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.km.photos.famous.R;
import com.km.photos.famous.lwp.service.SlideshowWallpaperService;
import com.km.photos.famous.utils.WallpaperPrefs;

/**
 * Live-wallpaper home: the slideshow interval, a slideshow restart, and the system chooser that
 * sets SlideshowWallpaperService. Also the wallpaper's settings screen.
 */
public class WallpaperMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_main);
        // Each radio button's tag is its interval in milliseconds.
        RadioGroup intervals = (RadioGroup) findViewById(R.id.radioGroupInterval);
        // The stored interval becomes text so it can be compared with each button's String tag; a
        // value that matches no tag leaves every button unchecked.
        String stored = String.valueOf(WallpaperPrefs.getSwitchInterval(this));
        for (int i = 0; i < intervals.getChildCount(); i++) {
            // equals against the tag object means a button whose tag is not an equal String never
            // matches.
            if (stored.equals(intervals.getChildAt(i).getTag())) {
                ((RadioButton) intervals.getChildAt(i)).setChecked(true);
            }
        }
        // The listener is attached only after the stored choice is checked, so restoring it does
        // not write the same value back.
        intervals.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag must be a String of digits; any other tag throws here
                // when parsed as a long.
                WallpaperPrefs.setSwitchInterval(WallpaperMainActivity.this,
                        Long.parseLong((String) group.findViewById(checkedId).getTag()));
            }
        });
    }

    public void onResetClick(View v) {
        // Only a flag is stored through WallpaperPrefs; nothing in this method touches the running
        // wallpaper.
        WallpaperPrefs.setResetRequested(this, true);
        Toast.makeText(this, R.string.wallpaper_reset_done, Toast.LENGTH_SHORT).show();
    }

    public void onSetWallpaperClick(View v) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The extra names this app's service, so the system preview opens on it directly instead
        // of listing every live wallpaper.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(this, SlideshowWallpaperService.class));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Launchers without the direct preview still have the plain chooser.
            startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        }
    }
}
