/*
 * Displays the "license" string extra of the launching intent in a single text view and handles
 * nothing else.
 */
package com.km.photos.famous.flickr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.km.photos.famous.R;

/**
 * Shows the licence of a searched photo (extra "license"), a text or a link that opens in the
 * browser.
 */
public class PhotoLicenseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a TextView with id textLicense; without it the cast and setText
        // below fail.
        setContentView(R.layout.activity_photo_license);
        ((TextView) findViewById(R.id.textLicense)).setText(getIntent().getStringExtra("license"));
    }
}
