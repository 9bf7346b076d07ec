/*
 * Parses the star shape into the static ShapePaths.paths list (cleared first, since it persists
 * between tests) and fits it to a 300x200 view with ShapeLoader.scaleToSize.
 */
package com.km.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Region;

import com.km.photos.famous.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgParserTest {

    @Test
    public void shapeResourceBecomesAClosedPathFittedToTheView() {
        Context context = RuntimeEnvironment.getApplication();
        ShapePaths.paths.clear();
        SvgParser.parse(context, R.drawable.shape_star);
        new ShapeLoader(context).scaleToSize(300, 200);

        assertEquals(1, ShapePaths.paths.size());
        Path star = ShapePaths.paths.get(0);
        assertTrue(new PathMeasure(star, false).isClosed());
        // The star (90x87 in its 100x100 viewport) fills the height and is centred across.
        RectF bounds = new RectF();
        star.computeBounds(bounds, true);
        assertEquals(0, bounds.top, 0.5);
        assertEquals(200, bounds.bottom, 0.5);
        assertEquals(150, bounds.centerX(), 0.5);
        // Height fitted to 200 gives a scale of 200/87, about 2.3, so the width is 90 * 2.3, about
        // 206.9, and the left edge is about 46.6.
        assertEquals(206.9, bounds.width(), 0.5);
        Region region = new Region();
        region.setPath(star, new Region(0, 0, 300, 200));
        // The region is clipped to the view; (150, 110) is inside the star's body, while (60, 10)
        // is near the top-left corner and outside it.
        assertTrue(region.contains(150, 110));
        assertFalse(region.contains(60, 10));
    }
}
