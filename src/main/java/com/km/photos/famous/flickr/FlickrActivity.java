/*
 * Runs two background tasks. SearchTask builds the query from the typed text, downloads the JSON
 * answer and every thumbnail into the shared cache, then replaces the result list on the UI
 * thread. DownloadTask saves the tapped photo's larger image to the cache folder, then starts the
 * shape collage with the file path, a licence line and the frame index this screen received. The
 * adapter only reads the cache and the list, so getView never touches the network.
 */
package com.km.photos.famous.flickr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.km.photos.famous.R;
import com.km.photos.famous.shapecollagescreen.ShapeCollageActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo search: the typed words go to a Flickr-style REST search (flickr.photos.search) for photos
 * whose licence allows changes; the results show as a grid of thumbnails, and a tap downloads the
 * photo and opens it in the shape collage with its licence.
 */
public class FlickrActivity extends Activity {
    /** Flickr licence ids that allow changes: CC BY-NC-SA, BY-NC, BY, BY-SA, CC0, public domain. */
    private static final String LICENSES = "1,2,4,5,9,10";
    /**
     * Filled by SearchTask before its results are shown, keyed by the url_q address.
     */
    private final BitmapLruCache thumbnails = new BitmapLruCache();
    /**
     * Search results as raw JSON objects; they are replaced only in onPostExecute on the UI
     * thread, and both the adapter and the click handler index them.
     */
    private final List<JSONObject> photos = new ArrayList<>();
    private BaseAdapter adapter;
    private EditText searchBox;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flickr);
        searchBox = (EditText) findViewById(R.id.editSearch);
        messageView = (TextView) findViewById(R.id.textMessage);
        GridView grid = (GridView) findViewById(R.id.gridPhotos);
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(FlickrActivity.this);
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The width fills the column and the height is 100 dp, which is 300 px at
                    // density 3.
                    cell.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                            (int) (100 * getResources().getDisplayMetrics().density)));
                }
                // Reads the cache only; a missing entry gives a null bitmap and an empty cell.
                cell.setImageBitmap(thumbnails.getBitmap(photos.get(position).optString("url_q")));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap starts its own download, so tapping twice downloads twice.
                new DownloadTask(photos.get(position)).execute();
            }
        });
    }

    public void onSearch(View v) {
        // Trimmed so that a blank query starts no search.
        String text = searchBox.getText().toString().trim();
        if (text.length() > 0) {
            new SearchTask(text).execute();
        }
    }

    /** The REST endpoint: the string resource flickr_api_url unless the preference of that name is set. */
    private String apiUrl() {
        // A stored preference takes precedence over the string resource.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("flickr_api_url", getString(R.string.flickr_api_url));
    }

    private static InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 seconds each for connecting and for reading; a timeout surfaces as an
        // IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // Any status other than 200 becomes an IOException, which both tasks turn into their
        // failure result.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // Copies until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed even when reading or writing fails, so callers hand over
            // ownership of both.
            in.close();
            out.close();
        }
    }

    /**
     * Runs the search and fetches every thumbnail into the cache; null when the server cannot be
     * reached or answers with an error.
     */
    private class SearchTask extends AsyncTask<Void, Void, List<JSONObject>> {
        private final String text;

        SearchTask(String text) {
            this.text = text;
        }

        @Override
        protected List<JSONObject> doInBackground(Void... params) {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The text is URL-encoded as UTF-8. The extras field asks for the licence, the
                // owner name, and the url_q and url_z addresses used later; nojsoncallback=1
                // returns plain JSON rather than a callback wrapper; per_page caps the results at
                // 50.
                copy(open(apiUrl() + "?method=flickr.photos.search&api_key=" + getString(R.string.flickr_api_key)
                        + "&text=" + URLEncoder.encode(text, "UTF-8") + "&license=" + LICENSES
                        + "&extras=license,owner_name,url_q,url_z&per_page=50&format=json&nojsoncallback=1"), body);
                JSONObject answer = new JSONObject(body.toString("UTF-8"));
                // The service reports errors in the body with a stat other than ok, so a 200
                // response can still fail here.
                if (!"ok".equals(answer.optString("stat"))) {
                    return null;
                }
                JSONArray found = answer.getJSONObject("photos").getJSONArray("photo");
                List<JSONObject> result = new ArrayList<>();
                for (int i = 0; i < found.length(); i++) {
                    JSONObject photo = found.getJSONObject(i);
                    String thumb = photo.optString("url_q");
                    // Thumbnails already cached from an earlier search are not fetched again; any
                    // single failed fetch makes the whole search return null.
                    if (thumbnails.getBitmap(thumb) == null) {
                        InputStream in = open(thumb);
                        thumbnails.putBitmap(thumb, BitmapFactory.decodeStream(in));
                        in.close();
                    }
                    result.add(photo);
                }
                return result;
            } catch (IOException | JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<JSONObject> result) {
            // Cleared even on failure, so an error leaves an empty grid with the message shown.
            photos.clear();
            if (result != null) {
                photos.addAll(result);
            }
            adapter.notifyDataSetChanged();
            // The text is chosen either way but shown only for an empty list: the connection
            // message after a failure, the no-photos message after an empty success.
            messageView.setText(result == null ? R.string.text_please_check_internet_connection : R.string.text_no_photos);
            messageView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Downloads the photo to a file, then opens the shape collage with it as background. */
    private class DownloadTask extends AsyncTask<Void, Void, File> {
        private final JSONObject photo;

        DownloadTask(JSONObject photo) {
            this.photo = photo;
        }

        @Override
        protected File doInBackground(Void... params) {
            // Named by photo id in the cache folder, so downloading the same photo again
            // overwrites the earlier file.
            File file = new File(getCacheDir(), "flickr_" + photo.optString("id") + ".jpg");
            try {
                copy(open(photo.optString("url_z")), new FileOutputStream(file));
                return file;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                Toast.makeText(FlickrActivity.this, R.string.text_please_check_internet_connection, Toast.LENGTH_LONG).show();
                return;
            }
            String[] licenses = getResources().getStringArray(R.array.flickr_licenses);
            // The licence id indexes the flickr_licenses array; optInt gives 0 when the field is
            // missing, and an id beyond the array's end gives an empty licence name.
            int license = photo.optInt("license");
            Intent intent = new Intent(FlickrActivity.this, ShapeCollageActivity.class);
            intent.putExtra("url", file.getAbsolutePath());
            intent.putExtra("license", getString(R.string.flickr_license_text, photo.optString("title"),
                    photo.optString("ownername"), license < licenses.length ? licenses[license] : ""));
            // Passes on the frame index this screen was started with, or -1 if it had none.
            intent.putExtra("frameindex", getIntent().getIntExtra("frameindex", -1));
            startActivity(intent);
        }
    }
}
