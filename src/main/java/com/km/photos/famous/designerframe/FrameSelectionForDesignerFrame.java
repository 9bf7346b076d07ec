/*
 * Builds a scrolling two-column grid of square thumbnails in code, rendering each frame's preview
 * at startup from the FrameLayouts tables through Dimens and DrawViewForDesignerFrame. A tap maps
 * the frame to its layout, picks the portrait or landscape editor by isLandscape, and passes the
 * frame index and slot count as extras.
 */
package com.km.photos.famous.designerframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.km.photos.famous.frame.Dimens;
import com.km.photos.famous.textoverimageview.DrawViewForDesignerFrame;

/**
 * The designer frames as thumbnails, two to a row. A tap opens the frame in the screen of its
 * layout's orientation, with the frame index and its number of photo slots.
 */
public class FrameSelectionForDesignerFrame extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(2);
        // Half the screen width per cell; for example, 1080 px gives 540 px cells and 33 px
        // padding (540 / 16 in integer division).
        int side = getResources().getDisplayMetrics().widthPixels / 2;
        for (int i = 0; i < FrameLayouts.layoutIds.length; i++) {
            // Copied into a final local so that each click listener keeps its own index.
            final int frameIndex = i;
            ImageView thumbnail = new ImageView(this);
            thumbnail.setPadding(side / 16, side / 16, side / 16, side / 16);
            thumbnail.setImageBitmap(createThumbnail(i));
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFrame(frameIndex);
                }
            });
            // Adding with an explicit width and height fixes every cell at side x side.
            grid.addView(thumbnail, side, side);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(grid);
        setContentView(scrollView);
    }

    /** The frame at a quarter of its size, slots white. */
    private Bitmap createThumbnail(int frameIndex) {
        // The full-size frame bitmap only sets the thumbnail's dimensions; it is drawn scaled into
        // the thumbnail and then recycled.
        Bitmap frame = Dimens.createFrameBitmap(this, FrameLayouts.layoutIds[frameIndex]);
        Bitmap thumbnail = Bitmap.createBitmap(frame.getWidth() / 4, frame.getHeight() / 4, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.WHITE);
        // Draws the frame and its two corner decorations scaled into the whole thumbnail rect.
        DrawViewForDesignerFrame.drawFrame(new Canvas(thumbnail),
                new RectF(0, 0, thumbnail.getWidth(), thumbnail.getHeight()), frame,
                Dimens.decodeBitmap(this, FrameLayouts.frameResIds[frameIndex]),
                Dimens.decodeBitmap(this, FrameLayouts.overlayResIds[frameIndex]));
        // Only the scaled thumbnail is kept, so the full-size bitmap is recycled here.
        frame.recycle();
        return thumbnail;
    }

    private void openFrame(int frameIndex) {
        int layout = FrameLayouts.layoutIds[frameIndex];
        Intent intent = new Intent(this, FrameLayouts.isLandscape(layout)
                ? ActivityDesignerFrameLandscape.class : ActivityDesignerFramePortrait.class);
        intent.putExtra("frameindex", frameIndex);
        // The slot count comes from the layout; for example, frame 2 uses layout 2 and sends 3.
        intent.putExtra("fnumberofPhotoSelection", FrameLayouts.getSlotCoordinates(layout).length);
        startActivity(intent);
    }
}
