/*
 * Checks the live wallpaper settings screen against WallpaperPrefs and the manifest. Choosing the
 * 30 s radio stores 30000 ms, and a fresh screen shows that radio checked. The reset button sets
 * the reset flag, and the set button fires ACTION_CHANGE_LIVE_WALLPAPER naming
 * SlideshowWallpaperService. Finally the service is resolved from the package's manifest, and a
 * WallpaperInfo is built from it to confirm the service's permission and its settings activity.
 */
package com.km.photos.famous.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.widget.RadioButton;

import com.km.photos.famous.R;
import com.km.photos.famous.lwp.service.SlideshowWallpaperService;
import com.km.photos.famous.utils.WallpaperPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperMainActivityTest {

    @Test
    public void storesIntervalRequestsResetAndOpensTheChooserForTheService() throws Exception {
        WallpaperMainActivity screen = Robolectric.setupActivity(WallpaperMainActivity.class);
        ((RadioButton) screen.findViewById(R.id.radioInterval30s)).performClick();
        assertEquals(30000, WallpaperPrefs.getSwitchInterval(screen));
        // A second, newly created screen must show the choice checked, so the screen reads the
        // stored interval back when it is created.
        assertTrue(((RadioButton) Robolectric.setupActivity(WallpaperMainActivity.class)
                .findViewById(R.id.radioInterval30s)).isChecked());

        screen.findViewById(R.id.buttonResetSlideshow).performClick();
        assertTrue(WallpaperPrefs.isResetRequested(screen));

        screen.findViewById(R.id.buttonSetWallpaper).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName service = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(SlideshowWallpaperService.class.getName(), service.getClassName());

        // The system finds the service by its action, guarded by BIND_WALLPAPER, with this screen
        // as its settings.
        ResolveInfo info = screen.getPackageManager().resolveService(new Intent(WallpaperService.SERVICE_INTERFACE)
                .setPackage(screen.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(service.getClassName(), info.serviceInfo.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, info.serviceInfo.permission);
        // The WallpaperInfo constructor throws if the wallpaper meta-data or its XML is missing,
        // so reaching this assertion already proves both exist.
        assertEquals(WallpaperMainActivity.class.getName(), new WallpaperInfo(screen, info).getSettingsActivity());
    }
}
