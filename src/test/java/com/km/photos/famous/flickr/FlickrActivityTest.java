/*
 * Runs the photo search screen end to end against a local PhotoSearchServer that serves the photos
 * written into a temporary folder. setUp writes three solid-colour photos and starts the server.
 * It then stores the server's address in the "flickr_api_url" preference, and only after that
 * builds FlickrActivity, so the preference is in place when the screen is created. Each test types
 * words through search(), which clicks the button and drains the main looper; AsyncTask bodies run
 * inline because the executor is overridden. The first test follows a pick into
 * ShapeCollageActivity and on to PhotoLicenseActivity, checking the file bytes, licence text and
 * frame index carried by each intent.
 */
package com.km.photos.famous.flickr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photos.famous.R;
import com.km.photos.famous.shapecollagescreen.ShapeCollageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import flickrstub.PhotoSearchServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlickrActivityTest {
    /**
     * TemporaryFolder deletes its files after every test, so photos written here never carry over
     * into the next test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PhotoSearchServer server;
    private File photos;
    private FlickrActivity search;

    @Before
    public void setUp() throws Exception {
        // Runs every AsyncTask body on the calling thread, so a search finishes inside a
        // main-looper idle with no real worker thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The expected licence text below credits this folder name, "kim", as the author.
        photos = folder.newFolder("kim");
        // Colours pair with names by index, so "Rose-Garden.png" gets 0xFF22AA44, the green the
        // first grid thumbnail is expected to show.
        int[] colours = {0xFFCC2244, 0xFF22AA44, 0xFF2244CC};
        String[] names = {"red_rose.jpg", "Rose-Garden.png", "blue sky.jpg"};
        for (int i = 0; i < names.length; i++) {
            // As wide as a Flickr medium-size photo.
            Bitmap photo = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(new File(photos, names[i]))) {
                // Names ending in "png" are written as PNG and the rest as JPEG at quality 90; the
                // lossless PNG is what lets the green be compared exactly with assertEquals.
                photo.compress(names[i].endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Port 0 is passed and the port actually bound is read back through getPort() when the URL
        // is built.
        server = new PhotoSearchServer(photos, "127.0.0.1", 0, "4");
        // commit() writes synchronously, so the URL is stored before the activity below is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("flickr_api_url", "http://127.0.0.1:" + server.getPort() + "/services/rest/").commit();
        // A frameindex of -1 is expected to come out unchanged in the intent that opens the
        // collage.
        search = Robolectric.buildActivity(FlickrActivity.class, new Intent().putExtra("frameindex", -1)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the text, clicks search and idles the main looper, so the request, the parsing and the
     * adapter update are all done before the grid is returned.
     */
    private GridView search(String words) {
        ((EditText) search.findViewById(R.id.editSearch)).setText(words);
        search.findViewById(R.id.buttonSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) search.findViewById(R.id.gridPhotos);
    }

    @Test
    public void matchingPhotosAreListedAndAPickOpensTheCollageWithTheFileAndItsLicence() throws Exception {
        GridView grid = search("rose");
        // "rose" matches "red_rose.jpg" and "Rose-Garden.png" regardless of case, but not "blue
        // sky.jpg".
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.textMessage).getVisibility());
        View cell = grid.getAdapter().getView(0, null, grid);
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) cell).getDrawable()).getBitmap();
        // A green pixel at (30, 20) shows that the first cell is "Rose-Garden.png", not
        // "red_rose.jpg".
        assertEquals(0xFF22AA44, thumbnail.getPixel(30, 20));

        // Position 0 with id 0 picks the first cell; the idle that follows lets the download
        // finish and the next activity start.
        grid.performItemClick(cell, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(ShapeCollageActivity.class.getName(), open.getComponent().getClassName());
        // The "url" extra is a local file path whose bytes must equal the served file byte for
        // byte, so the photo is stored without being re-encoded.
        assertArrayEquals(Files.readAllBytes(new File(photos, "Rose-Garden.png").toPath()),
                Files.readAllBytes(new File(open.getStringExtra("url")).toPath()));
        assertEquals("“Rose-Garden” by kim, licence: https://creativecommons.org/licenses/by/2.0/", open.getStringExtra("license"));
        assertEquals(-1, open.getIntExtra("frameindex", 0));

        // The photo becomes the collage's background, and the licence view opens the licence. The
        // collage's tasks run in order on one background thread, as AsyncTask runs them.
        ExecutorService background = Executors.newSingleThreadExecutor();
        // The collage is built after this switch, so its AsyncTasks go to the single background
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShapeCollageActivity collage = Robolectric.buildActivity(ShapeCollageActivity.class, open).setup().get();
        // Waiting on an empty task returns only after every task queued before it on the one
        // thread has finished; the shutdown and the looper idle then deliver their results to the
        // UI.
        background.submit(() -> { }).get();
        background.shutdown();
        shadowOf(Looper.getMainLooper()).idle();
        View view = collage.findViewById(R.id.shapeCollageView);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // A pixel 3 px from the left edge at mid-height shows the picked photo's green, which
        // means the photo is drawn as the background.
        assertEquals(0xFF22AA44, shown.getPixel(3, view.getHeight() / 2));
        collage.findViewById(R.id.licenseView).performClick();
        Intent licence = shadowOf(collage).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), licence.getComponent().getClassName());
        assertEquals(open.getStringExtra("license"), licence.getStringExtra("license"));
    }

    @Test
    public void noMatchAndNoServerEachShowAMessage() {
        TextView message = (TextView) search.findViewById(R.id.textMessage);
        assertEquals(0, search("rose tulip").getAdapter().getCount());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(search.getString(R.string.text_no_photos), message.getText().toString());

        server.stop();
        assertEquals(0, search("rose").getAdapter().getCount());
        assertEquals(search.getString(R.string.text_please_check_internet_connection), message.getText().toString());
    }

    @Test
    public void aPhotoWhoseNameHasASpaceIsListedAndFetched() throws Exception {
        // The file name contains a space, and the fetched bytes must still match it exactly.
        GridView grid = search("blue sky");
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertArrayEquals(Files.readAllBytes(new File(photos, "blue sky.jpg").toPath()),
                Files.readAllBytes(new File(open.getStringExtra("url")).toPath()));
    }
}
