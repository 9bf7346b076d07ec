/*
 * Steps the help screen's demo animation on the paused main looper by advancing virtual time
 * instead of waiting. The trace over AppConstants.OUTLINE_POINTS starts only with HelpCutView's
 * first draw, so the test draws the view once by hand. After 100 ms per point the animation hides
 * and the cut-out image shows. One second later the pasted image replaces it, and after another
 * second the demo starts over.
 */
package com.km.photos.famous.helpview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.km.photos.famous.R;
import com.km.photos.famous.cutpaste.util.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void demoTracesShowsCutOutThenPastedImageThenRestarts() {
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity activity = controller.get();
        View animation = activity.findViewById(R.id.layoutAnimation);
        View finalLayout = activity.findViewById(R.id.linearFinalImage);
        ImageView finalImage = activity.findViewById(R.id.imageViewFinal);
        HelpCutView cutView = activity.findViewById(R.id.sticker);

        // The trace starts with the view's first draw.
        cutView.draw(new Canvas(Bitmap.createBitmap(cutView.getWidth(), cutView.getHeight(), Bitmap.Config.ARGB_8888)));
        // 50 ms short of 100 ms per outline point, the trace is still running and the animation is
        // visible.
        idle(100L * AppConstants.OUTLINE_POINTS.length - 50);
        assertEquals(View.VISIBLE, animation.getVisibility());

        // 100 ms more takes time 50 ms past the end of the trace.
        idle(100);
        assertEquals(View.GONE, animation.getVisibility());
        assertEquals(View.VISIBLE, finalLayout.getVisibility());
        // getCreatedFromResId shows which drawable the ImageView currently holds.
        assertEquals(R.drawable.help_wildanimal_transprant, shadowOf(finalImage.getDrawable()).getCreatedFromResId());

        idle(1000);
        assertEquals(R.drawable.help_wildanimal_wildanimal, shadowOf(finalImage.getDrawable()).getCreatedFromResId());

        idle(1000);
        assertEquals(View.VISIBLE, animation.getVisibility());
        assertEquals(View.GONE, finalLayout.getVisibility());
    }

    private static void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs every task that falls due
        // within that span, with no real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
