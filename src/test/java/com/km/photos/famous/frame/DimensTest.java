/*
 * Checks Dimens' bitmap helpers against the frame templates. One test resolves the tenth frame's
 * URI to its drawable id and decodes it at its pixel size. The other builds a circular slot mask
 * and erases it into a copy of a frame at each FramePoint with a DST_OUT paint. It then checks
 * that only the slot areas turn transparent. FrameTemplates.imagePaths is static, so the test
 * refills it before building frame items.
 */
package com.km.photos.famous.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.km.photos.famous.R;
import com.km.photos.famous.lwp.bean.WallpaperCatalog;
import com.km.photos.famous.textoverimageview.OverlayBitmapItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DimensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFrameUriResolvesToItsDrawableAndDecodesAtItsPixelSize() {
        // Index 9 is the tenth URI, and it must map to famouspictureframe_10.
        int id = WallpaperCatalog.resourceIdForUri(FrameTemplates.drawableUris[9]);
        assertEquals(R.drawable.famouspictureframe_10, id);
        Bitmap frame = Dimens.decodeBitmap(context, id);
        // 854 by 480 is the drawable's own pixel size, so the decode applies no density scaling.
        assertEquals(854, frame.getWidth());
        assertEquals(480, frame.getHeight());
    }

    @Test
    public void theSlotMaskPunchesItsShapeAtEachFramePointAndNothingElse() {
        // Clearing before addAll leaves exactly the template URIs, whatever an earlier test put
        // there.
        FrameTemplates.imagePaths.clear();
        FrameTemplates.imagePaths.addAll(Arrays.asList(FrameTemplates.drawableUris));
        FrameItem item = FrameTemplates.buildFrameItems(context, 2).get(0);
        Bitmap frame = Dimens.decodeBitmap(context, WallpaperCatalog.resourceIdForUri(item.getPath()));
        Bitmap mask = Dimens.createShapeBitmap(context, item.getPoints(), frame.getWidth(), frame.getHeight(),
                R.drawable.circle, item.getWidth(), item.getHeight());
        // A slot is 2 x radius wide: the circle is opaque, the corners around it transparent.
        assertEquals(200, mask.getWidth());
        // Shifting right by 24 keeps the alpha byte: 255 (opaque) at the mask's centre (100, 100),
        // and 0 at (5, 5) in the corner outside the circle.
        assertEquals(255, mask.getPixel(100, 100) >>> 24);
        assertEquals(0, mask.getPixel(5, 5) >>> 24);

        // The editors draw it with an erasing paint over each frame point (frame units = pixels).
        Resources res = context.getResources();
        Bitmap out = frame.copy(Bitmap.Config.ARGB_8888, true);
        Paint erase = new Paint();
        // DST_OUT keeps the destination only where the source is transparent, so the opaque circle
        // clears the frame and the transparent corners leave it as it was.
        erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        for (FramePoint p : item.getPoints()) {
            OverlayBitmapItem slot = new OverlayBitmapItem(mask, res);
            slot.setPaint(erase);
            // A 200 by 200 rectangle centred on the point matches the mask size, so the mask is
            // drawn at 1:1.
            slot.place(res, new RectF(p.getCenterX() - 100, p.getCenterY() - 100, p.getCenterX() + 100,
                    p.getCenterY() + 100), true);
            slot.draw(new Canvas(out));
        }
        for (FramePoint p : item.getPoints()) {
            int x = (int) p.getCenterX(), y = (int) p.getCenterY();
            assertEquals(0, out.getPixel(x, y) >>> 24);
            // (x + 90, y) is 90 px from the centre, inside the radius of 100, so it is cleared; (x
            // + 90, y + 90) is about 127 px away, outside the circle, so the frame stays opaque
            // there.
            assertEquals(0, out.getPixel(x + 90, y) >>> 24);
            assertEquals(255, out.getPixel(x + 90, y + 90) >>> 24);
        }
        // The top-middle pixel (427 is half of 854) must match the untouched frame, so nothing
        // outside the slots is erased.
        assertEquals(frame.getPixel(427, 20), out.getPixel(427, 20));

        // With no points, createShapeBitmap returns null instead of an empty mask.
        assertNull(Dimens.createShapeBitmap(context, new ArrayList<FramePoint>(), 854, 480,
                R.drawable.circle, 854, 480));
    }
}
