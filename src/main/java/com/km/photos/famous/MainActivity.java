/*
 * Home screen that opens the app's photo-editing screens and shows a bottom banner ad. Every
 * feature button except wallpaper hands its own request code to startFeature. startFeature opens
 * the feature at once if the app can write to external storage, and otherwise asks for that
 * permission under the same code. When the user answers, onRequestPermissionsResult reads that
 * code to recall which feature was wanted. It then opens the feature, or shows a Snackbar whose
 * action leads to the app's system settings page.
 */
package com.km.photos.famous;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.km.photos.famous.designerframe.FrameSelectionForDesignerFrame;
import com.km.photos.famous.fbcover.FacebookCoverActivity;
import com.km.photos.famous.helpview.CutPasteFrames;
import com.km.photos.famous.lwp.WallpaperMainActivity;
import com.km.photos.famous.shapecollagescreen.FrameSelectionForShapeCollageScreen;

public class MainActivity extends AppCompatActivity {

	/**
	 * These codes also identify features: the value sent with requestPermissions comes back in
	 * onRequestPermissionsResult and selects the screen to open. Each code must stay unique and
	 * have a case in both switches, or a tap ends with nothing opened.
	 */
	private final int frameRequestCode = 123;
	private final int cutPhotoRequestCode = 133;
	private final int collageRequestCode = 143;
	private final int designerRequestCode = 153;
	private final int shapeCollageRequestCode = 163;
	private final int fbCoverRequestCode = 173;
	private final int blendRequestCode = 183;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The ad manager is initialised with the Application before the banner is loaded into the
		// adViewBottom frame.
		com.ads.core.AdManager.init(this.getApplication());
		com.ads.core.BannerAd.load(this, (FrameLayout)findViewById(R.id.adViewBottom), 3);
	}

	public void onPhotoFrames(View v) {
		startFeature(frameRequestCode);
	}

	public void onPhotoFramesCollage(View v) {
		startFeature(collageRequestCode);
	}
	
	/**
	 * Wallpaper is the one feature opened directly, without the storage permission check.
	 */
	public void onWallpaper(View v) {
		startActivity(new Intent().setClass(this, WallpaperMainActivity.class));
	}

	public void onClickDesignerFrame(View v) {
		startFeature(designerRequestCode);
	}

	public void onClickShapeCollage(View v){
		startFeature(shapeCollageRequestCode);
	}

	public void onFbCover(View v) {
		startFeature(fbCoverRequestCode);
	}

	public void onClickBlendPhotos(View v) {
		startFeature(blendRequestCode);
	}
	
	public void openCutPhoto(View v) {
		startFeature(cutPhotoRequestCode);
	}
	
	@Override
	public void onBackPressed() {
		// When an ad is loaded, back only shows the ad and this activity stays open; the normal
		// back behaviour runs only when no ad is loaded.
		if(com.ads.core.AdManager.isAdLoaded(this.getApplication())) {
			com.ads.core.AdManager.showAd(this);
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Opens the feature named by requestCode, or starts the storage permission request that will
	 * reopen it later. If permission is missing and the system wants a rationale, the request
	 * waits until the user taps the Snackbar action; otherwise it is made at once. For example,
	 * the collage button passes 143: on grant the switch opens the collage selection, and when not
	 * granted 143 travels through the request and returns to onRequestPermissionsResult.
	 */
	private void startFeature(final int requestCode) {
		final int permissionCheck1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck1 != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.

				Snackbar.make(findViewById(R.id.LinearLayout1),
						R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
						.setAction(R.string.done, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The indefinite Snackbar stays shown until tapped, and only that
								// tap issues the request, still carrying the caller's code.
								ActivityCompat.requestPermissions(MainActivity.this,
										new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
							}
						})
						.show();
			} else {

				// No explanation needed, we can request the permission.
				if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this,
							new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
							requestCode);
				}
			}
		} else {
			// Only reached when permission is already granted; a code with no case here does
			// nothing.
			switch (requestCode) {
				case cutPhotoRequestCode:
					openCutPasteFrames();
					break;
				case frameRequestCode:
					openFrameSelection();
					break;
				case collageRequestCode:
					openCollageSelection();
					break;
				case designerRequestCode:
					openDesignerFrames();
					break;
				case shapeCollageRequestCode:
					openShapeCollage();
					break;
				case fbCoverRequestCode:
					openFacebookCover();
					break;
				case blendRequestCode:
					openBlendPhotos();
					break;

			}
		}
	}

	/**
	 * Rechecks the permission through hasStoragePermission instead of reading grantResults. On
	 * denial it shows an indefinite Snackbar whose action opens the app's settings page, where the
	 * permission can be granted by hand. Codes not listed fall through to the super call only.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case cutPhotoRequestCode:
				if(hasStoragePermission())
					openCutPasteFrames();
				else
					Snackbar.make(findViewById(R.id.LinearLayout1),
							R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									openAppSettings(MainActivity.this);
								}
							})
							.show();
				break;
			case frameRequestCode:
				if(hasStoragePermission())
					openFrameSelection();
				else
					Snackbar.make(findViewById(R.id.LinearLayout1),
							R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									openAppSettings(MainActivity.this);
								}
							})
							.show();
				break;
			case collageRequestCode:
				if(hasStoragePermission())
					openCollageSelection();
				else
					Snackbar.make(findViewById(R.id.LinearLayout1),
							R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									openAppSettings(MainActivity.this);
								}
							})
							.show();
				break;
			case designerRequestCode:
				if(hasStoragePermission())
					openDesignerFrames();
				else
					Snackbar.make(findViewById(R.id.LinearLayout1),
							R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									openAppSettings(MainActivity.this);
								}
							})
							.show();
				break;
			case shapeCollageRequestCode:
				if(hasStoragePermission())
					openShapeCollage();
				else
					Snackbar.make(findViewById(R.id.LinearLayout1),
							R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									openAppSettings(MainActivity.this);
								}
							})
							.show();
				break;
			case fbCoverRequestCode:
				if(hasStoragePermission())
					openFacebookCover();
				else
					Snackbar.make(findViewById(R.id.LinearLayout1),
							R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									openAppSettings(MainActivity.this);
								}
							})
							.show();
				break;
			case blendRequestCode:
				if(hasStoragePermission())
					openBlendPhotos();
				else
					Snackbar.make(findViewById(R.id.LinearLayout1),
							R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									openAppSettings(MainActivity.this);
								}
							})
							.show();
				break;

		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);


	}

	/**
	 * checkCallingOrSelfPermission covers this app's own permission here, because the check runs
	 * inside the app's own process.
	 */
	private boolean hasStoragePermission() {
		return (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Builds a package: URI for this app so the system opens its application-details settings
	 * page. Being static, any activity can call it. FLAG_ACTIVITY_NEW_TASK starts the settings
	 * screen in its own task.
	 */
	public static void openAppSettings(final Activity activity) {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * FrameSelectionScreen serves three features, told apart by extras: isCollage false here,
	 * isCollage true for collages, and blend_photo true for blending.
	 */
	private void openFrameSelection(){
		Intent mIntent = new Intent(MainActivity.this,FrameSelectionScreen.class);
		mIntent.putExtra("isCollage", false);
		startActivity(mIntent);
	}

	private void openCutPasteFrames(){
		Intent mIntent = new Intent(MainActivity.this,CutPasteFrames.class);
		startActivity(mIntent);
	}
	
	private void openCollageSelection(){
		Intent mIntent = new Intent(MainActivity.this,FrameSelectionScreen.class);
		mIntent.putExtra("isCollage", true);
		startActivity(mIntent);
	}

	private void openDesignerFrames(){
		Intent mIntent = new Intent(MainActivity.this,FrameSelectionForDesignerFrame.class);
		startActivity(mIntent);
	}

	/**
	 * Shape collage and Facebook cover both send isCollage false plus their own boolean flag to
	 * their target screens.
	 */
	private void openShapeCollage(){
		Intent mIntent = new Intent(MainActivity.this,FrameSelectionForShapeCollageScreen.class);
		mIntent.putExtra("isCollage", false);
		mIntent.putExtra("isShapeCollage", true);
		startActivity(mIntent);
	}

	private void openFacebookCover(){
		Intent mIntent = new Intent(MainActivity.this,FacebookCoverActivity.class);
		mIntent.putExtra("isCollage", false);
		mIntent.putExtra("isFbCover", true);
		startActivity(mIntent);
	}

	private void openBlendPhotos(){
		Intent mIntent = new Intent(MainActivity.this,FrameSelectionScreen.class);
		mIntent.putExtra("blend_photo", true);
		startActivity(mIntent);
	}
}
