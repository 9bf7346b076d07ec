/*
 * Decodes the image file named by the "imgPath" extra and shows it centred on a dark grey
 * background. When the path is missing or decoding fails, it shows a short failure toast and
 * closes instead.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.km.photos.famous.R;

/**
 * Shows one saved creation ("imgPath") full size.
 */
public class ImageDisplayScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("imgPath");
        // A missing extra skips decoding, so a missing path and a failed decode both reach the
        // same failure branch below.
        Bitmap bitmap = path == null ? null : BitmapUtils.decodeScaledFile(path, getResources().getDisplayMetrics());
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.text_failed_to_load), Toast.LENGTH_SHORT).show();
            // The return keeps setContentView from running on a finishing activity that has no
            // bitmap.
            finish();
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.DKGRAY);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        setContentView(imageView);
    }
}
