/*
 * AsyncTask that loads one image synchronously with the shared Universal Image Loader off the main
 * thread and passes the bitmap to an OnFrameSelectListener. Unless silent, a spinner dialog that
 * cannot be cancelled covers the screen from onPreExecute until the result arrives. Any loading
 * exception is printed and turned into a null result. A non-silent task then shows an
 * internet-connection toast and still calls the callback with null; a silent task skips the
 * callback.
 */
package com.km.photos.famous.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.photos.famous.R;
import com.km.photos.famous.listeners.OnFrameSelectListener;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap>{
 
	Context context;
	String imageUrl;
	ProgressDialog progressDialog;
	OnFrameSelectListener callback;
	boolean silent;
	
	public BitmapLoadTask(Context context, String imageUrl, OnFrameSelectListener callback, boolean isSilent) {
		this.context = context;
		this.imageUrl = imageUrl;
		this.callback =  callback;
		this.silent = isSilent;
		
	}
	
	@Override
	protected void onPreExecute() {
		if(!silent) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(R.string.text_loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap orgImage = null;
		try {
			orgImage = ImageLoader.getInstance().loadImageSync(imageUrl);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return orgImage;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		onBitmapLoaded(bitmap);
	}

	/**
	 * onPostExecute goes through this method, so subclasses can change result handling by
	 * overriding it. It runs on the main thread, where the dialog and toast are used.
	 */
	protected void onBitmapLoaded(Bitmap bmp) {

		if(progressDialog != null)
			progressDialog.dismiss();
		
		// The callback runs with a null bitmap only when the task is not silent.
		if (bmp != null) {
			callback.onBitmapLoaded(bmp);
		}else{
			if(!silent) {
				Toast.makeText(context,
						context.getString(R.string.text_please_check_internet_connection), Toast.LENGTH_LONG)
						.show();
				callback.onBitmapLoaded(bmp);
			}
		}
	}
	
}
