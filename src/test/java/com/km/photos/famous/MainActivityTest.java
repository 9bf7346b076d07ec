/*
 * Robolectric tests of the home screen's buttons and of the storage permission that guards them.
 * With the permission granted, each button must start its feature's first screen, and that screen
 * must accept the intent. Without it, a click only requests the permission: a grant then opens the
 * feature, and a refusal shows a message whose action opens this app's system settings. Buttons
 * are found by their visible text through findByText. Started intents are read from the activity's
 * shadow, which hands each one out once.
 */
package com.km.photos.famous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.km.photos.famous.designerframe.FrameSelectionForDesignerFrame;
import com.km.photos.famous.fbcover.FacebookCoverActivity;
import com.km.photos.famous.helpview.CutPasteFrames;
import com.km.photos.famous.lwp.WallpaperMainActivity;
import com.km.photos.famous.shapecollagescreen.FrameSelectionForShapeCollageScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void everyButtonWithThePermissionOpensItsFeatureScreen() {
        // Granted before the screen starts, so every click below goes straight to its feature
        // instead of asking for the permission.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Each row pairs a button's label resource with the activity class its click must start.
        Object[][] buttons = {
                {R.string.home_photo_frames, FrameSelectionScreen.class},
                {R.string.home_collage, FrameSelectionScreen.class},
                {R.string.home_blend, FrameSelectionScreen.class},
                {R.string.home_cut_paste, CutPasteFrames.class},
                {R.string.home_designer, FrameSelectionForDesignerFrame.class},
                {R.string.home_shape_collage, FrameSelectionForShapeCollageScreen.class},
                {R.string.home_fb_cover, FacebookCoverActivity.class},
                {R.string.home_wallpaper, WallpaperMainActivity.class}};
        for (Object[] button : buttons) {
            findByText(home.getWindow().getDecorView(), home.getString((Integer) button[0])).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent of its own click.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            // The feature's first screen starts from that intent.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) button[1];
            // Builds the feature screen from the very intent the click made and checks that it did
            // not finish itself during setup.
            assertFalse(Robolectric.buildActivity(screen, next).setup().get().isFinishing());
        }
    }

    @Test
    public void withoutThePermissionItIsRequestedAndAGrantOpensTheFeature() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        findByText(home.getWindow().getDecorView(), home.getString(R.string.home_collage)).performClick();
        // The recorded request gives the code and permission list that the result is later
        // delivered with.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // The system's permission screen opens, not the feature.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        // Null shows the click started nothing else, in particular not the feature.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Granted in the shadow before the result arrives, so any permission check the activity
        // makes on that result also passes.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FrameSelectionScreen.class.getName(), next.getComponent().getClassName());
        // The collage button tells its screen that it is a collage through this extra.
        assertTrue(next.getBooleanExtra("isCollage", false));
    }

    @Test
    public void aRefusalShowsTheSnackbarWhoseActionOpensTheAppSettings() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        findByText(home.getWindow().getDecorView(), home.getString(R.string.home_fb_cover)).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the main looper's pending work so the message posted after the refusal is in the
        // view tree.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());

        View decor = home.getWindow().getDecorView();
        assertNotNull(findByText(decor, home.getString(R.string.permissions_not_granted_rw)));
        findByText(decor, home.getString(R.string.goToPermissionSetting)).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is aimed at this app through a package: Uri built from its own
        // package name.
        assertEquals("package:" + home.getPackageName(), settings.getData().toString());
    }

    @Test
    public void backWithNoAdLoadedClosesTheScreen() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Depth-first search from view for the first TextView, Buttons included, whose text equals
     * text; contentEquals also matches styled CharSequence text. Returns null when nothing in the
     * tree matches.
     */
    private static TextView findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
