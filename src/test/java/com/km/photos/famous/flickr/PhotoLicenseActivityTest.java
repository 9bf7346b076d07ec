/*
 * Opens PhotoLicenseActivity with a licence link in the "license" extra. It checks that the text
 * view shows the link verbatim and carries a URLSpan with the same URL, so the text is a link and
 * not plain text.
 */
package com.km.photos.famous.flickr;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.km.photos.famous.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoLicenseActivityTest {

    @Test
    public void licenceLinkIsShownAsALink() {
        String link = "https://creativecommons.org/licenses/by/2.0/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoLicenseActivity.class).putExtra("license", link);
        PhotoLicenseActivity screen = Robolectric.buildActivity(PhotoLicenseActivity.class, intent).setup().get();
        TextView text = (TextView) screen.findViewById(R.id.textLicense);
        assertEquals(link, text.getText().toString());
        // If no span covers the text, spans is empty and spans[0] fails the test with an index
        // exception.
        URLSpan[] spans = ((Spanned) text.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals(link, spans[0].getURL());
    }
}
