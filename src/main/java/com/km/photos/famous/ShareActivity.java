/*
 * Displays a saved picture and offers it to other apps. onCreate turns the "savedImagePath" extra
 * into a File kept in savedImage, and onShareClick later wraps that same file as a content Uri for
 * a chooser.
 */
package com.km.photos.famous;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.km.photos.famous.utils.CustomProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows the picture just saved (extra "savedImagePath") and shares it through the system's chooser
 * as a content Uri.
 */
public class ShareActivity extends Activity {

    private File savedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The extra must be present: the File constructor throws on a null path.
        savedImage = new File(getIntent().getStringExtra("savedImagePath"));
        // The image loader takes URIs, so the absolute path is prefixed with the file scheme.
        ImageLoader.getInstance().displayImage("file://" + savedImage.getAbsolutePath(), (ImageView) findViewById(R.id.imageSaved));
    }

    public void onShareClick(View view) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, CustomProvider.getUri(savedImage));
        // Without this grant the receiving app could not open the content Uri.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share_via)));
    }
}
