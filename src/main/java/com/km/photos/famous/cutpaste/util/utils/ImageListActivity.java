/*
 * Shows the PNG files of one external-storage folder as a grid, newest first, each captioned with
 * a date read from its file name. Each onResume starts an AsyncTask that rescans the folder in the
 * background into the images field. On the UI thread it then builds a new ImageGridAdapter over
 * that list. Tapping a cell opens ImageDisplayScreen with that image's path, and a folder with no
 * PNGs closes the screen. An ad is shown on creation and on back press when one is loaded.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ads.core.AdManager;
import com.km.photos.famous.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ImageListActivity extends Activity
{
    private GridView gridView;
    private ArrayList<ImageEntry> images = new ArrayList<ImageEntry>();
    private ImageGridAdapter adapter;
    private TextView warnText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.layoutgrid_cp);

	gridView = (GridView) findViewById(R.id.gridView);

	warnText = (TextView) findViewById(R.id.textWarn);
	// The warning stays hidden until a scan finds no images.
	warnText.setVisibility(View.GONE);

	// An ad is shown only when the ad manager reports one loaded for this application.
	if (AdManager.isAdLoaded(getApplication())) {
	    AdManager.showAd(this);
	}
    }

    private void loadImages()
    {
	// A fresh list is built instead of clearing the old one, so the adapter currently shown keeps
	// its own list untouched during the scan.
	images = new ArrayList<ImageEntry>();
	String filePath = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path);
	// Drops the last six characters of the joined path, so the image_path string resource must end
	// with six characters that are not part of the folder path.
	filePath = filePath.substring(0, filePath.length() - 6);

	Log.v("KM", "filePath :" + filePath);
	File imageFolder = new File(filePath);

	// A missing folder leaves the list empty, which later closes the screen.
	if (imageFolder.exists()) {
	    // Keeps only names ending in .png, in any letter case.
	    File[] listFile = imageFolder.listFiles(new FilenameFilter() {

		@Override
		public boolean accept(File dir, String filename)
		{
		    return filename.toLowerCase().endsWith(".png");
		}
	    });

	    // Sort in inverse order
	    if (listFile != null) {
		// Compares file2 against file1, so newer lastModified times come first. Files changed at
		// 2000 and 1000 ms sort as 2000, then 1000.
		Arrays.sort(listFile, new Comparator() {

		    @Override
		    public int compare(Object o1, Object o2)
		    {
			return compareByModified((File) o1, (File) o2);
		    }

		    public int compareByModified(File file1, File file2)
		    {
			return Long.valueOf(file2.lastModified()).compareTo(Long.valueOf(file1.lastModified()));
		    }
		});

		for (int j = 0; j < listFile.length; j++) {
		    // These formatters use the default locale and time zone, so month names and the am/pm
		    // marker follow the device settings.
		    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");

		    DateFormat sdfCaptured = new SimpleDateFormat(
			    "yyyyMMddHHmmss");
		    // Characters from index 6 (or from the dot of a shorter name) up to the last dot are
		    // read as a yyyyMMddHHmmss stamp. That is 14 digits, shown as "MMM dd hh:mm aaa".
		    String dateTaken = listFile[j].getName().substring(
			    Math.min(6, listFile[j].getName().lastIndexOf(".")),
			    listFile[j].getName().lastIndexOf("."));
		    try {
			dateTaken = sdf.format(sdfCaptured.parse(dateTaken));
		    }
		    catch (ParseException e) {
			// keep the raw name part when it is not a timestamp
		    }

		    // Captions and paths are added in the sorted order, which the grid then shows.
		    images.add(new ImageEntry(dateTaken, listFile[j]
			    .getAbsolutePath()));
		}
	    }

	}
    }

    @Override
    public void onResume()
    {
	super.onResume();
	// Runs on every resume, so returning to this screen rescans the folder and rebuilds the
	// adapter.
	new AsyncTask<String, ArrayList<ImageEntry>, ImageGridAdapter>() {

	    @Override
	    protected ImageGridAdapter doInBackground(String... params)
	    {
		return loadInBackground(params);
	    }

	    @Override
	    protected void onPostExecute(ImageGridAdapter result)
	    {
		showGrid(result);
	    }

	    // The background step only fills the images field and returns null. showGrid reads that
	    // field on the UI thread.
	    protected ImageGridAdapter loadInBackground(String... params)
	    {
		loadImages();
		return null;
	    }

	    protected void showGrid(ImageGridAdapter result)
	    {
		// Decides from the images field filled in the background, not from the null result.
		if (images.size() > 0) {
		    warnText.setVisibility(View.GONE);

		    adapter = new ImageGridAdapter(ImageListActivity.this,
			    R.layout.row_grid_cp, images);
		    gridView.setAdapter(adapter);
		    // The listener is set again with each new adapter and reads the path from the tapped
		    // item.
		    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
			{
			    Intent intent = new Intent(ImageListActivity.this,
				    ImageDisplayScreen.class);
			    // The position indexes the adapter's list; a rescan fills a new images list in the
			    // background until its grid is shown.
			    intent.putExtra("imgPath", ((ImageEntry) parent
				    .getItemAtPosition(position)).getPath());
			    startActivity(intent);
			}
		    });
		}
		else {
		    // With no PNGs the grid is hidden, the warning is shown and the activity closes.
		    gridView.setVisibility(View.GONE);
		    warnText.setVisibility(View.VISIBLE);
		    finish();
		}
		super.onPostExecute(result);
	    }
	}.execute();
    }

    @Override
    public void onBackPressed()
    {
	// A loaded ad is shown before the normal back handling finishes the activity.
	if (AdManager.isAdLoaded(getApplication())) {
	    AdManager.showAd(this);
	}
	super.onBackPressed();
    }
}
