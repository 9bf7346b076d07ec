/*
 * Serves as the cut-and-paste home screen. Each View-taking handler checks a folder on storage and
 * starts the matching screen, or falls back to Start with an isTrim or isPaste extra when the
 * folder is missing or empty. onCut opens GalleryActivity for request code 200. onActivityResult
 * then forwards the picked path and licence to CutActivity or StickerActivity, according to the
 * cutMode flag that the handlers set beforehand. AdManager shows an ad on create and on back
 * whenever isAdLoaded reports one ready.
 */
package com.km.photos.famous.helpview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.km.photos.famous.FrameSelectionScreen;
import com.km.photos.famous.R;
import com.km.photos.famous.cutpaste.util.utils.AppConstants;
import com.km.photos.famous.cutpaste.util.utils.CutActivity;
import com.km.photos.famous.cutpaste.util.utils.EditGalleryActivity;
import com.km.photos.famous.cutpaste.util.utils.ImageListActivity;
import com.km.photos.famous.cutpaste.util.utils.SettingScreen;
import com.km.photos.famous.cutpaste.util.utils.Start;
import com.km.photos.famous.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.photos.famous.smartblend.StickerActivity;

import java.io.File;

public class CutPasteFrames extends Activity
{

  String selectedPath;

  private String licence;

  private String actionTitle;

  private boolean cutSelected;

  private boolean isCollage;

  private boolean cutMode = false;

  Uri imageUri = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_cp);
    View mAdView = findViewById(R.id.adViewBottom);
    com.ads.core.BannerAd.load(this, (FrameLayout) mAdView, 3);
    if (com.ads.core.AdManager.isAdLoaded(getApplication()))
    {
      com.ads.core.AdManager.showAd(this);
    }
  }

  public void onViewCreations(View view)
  {
    String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path);
    // The last six characters of the built path are cut off, and the remaining folder is what gets
    // listed.
    String createdPath = path.substring(0, path.length() - 6);

    File file = new File(createdPath);
    if (createdPath.length() > 0)
    {
      // listFiles returns null when the path is not a readable directory, so that case falls
      // through to Start just like an empty folder.
      if (file.exists() && file.listFiles() != null && file.listFiles().length > 0)
      {
        startActivity(new Intent(this, ImageListActivity.class));
      }
      else
      {
        startActivity(new Intent(this, Start.class));
      }
    }
  }

  public void onCut(View view)
  {
    // onActivityResult reads cutMode to pick the next screen, and openGallery passes cutSelected
    // on as isCutSelected.
    this.cutMode = true;
    this.isCollage = false;
    this.cutSelected = true;
    this.actionTitle = getString(R.string.cut_title);
    this.openGallery();
  }

  public void onAdvanced(View view)
  {
    File file = new File(AppConstants.CUT_DIR);
    if (file.exists())
    {
      // The missing-folder branch and the empty-folder branch both send Start the same isTrim
      // extra.
      if (file.listFiles() != null && file.listFiles().length > 0)
      {
        Intent intent = new Intent();
        intent.setClass(this, EditGalleryActivity.class);
        startActivity(intent);
      }
      else
      {
        Intent callStart = new Intent(this, Start.class);
        callStart.putExtra("isTrim", true);
        startActivity(callStart);
      }
    }
    else
    {
      Intent callStart = new Intent(this, Start.class);
      callStart.putExtra("isTrim", true);
      startActivity(callStart);
    }
  }

  public void onPaste(View view)
  {
    File file = new File(AppConstants.CUT_DIR);
    if (file.exists())
    {
      if (file.listFiles() != null && file.listFiles().length > 0)
      {
        this.cutMode = false;
        this.isCollage = false;
        this.cutSelected = false;
        this.actionTitle = getString(R.string.paste_title);
        // Paste goes straight to frame selection with paste_photo set and skips the gallery.
        // cutMode is cleared here, so a later gallery result would route to StickerActivity.
        this.openFrameSelection();
      }
      else
      {
        Intent callStart = new Intent(this, Start.class);
        callStart.putExtra("isPaste", true);
        startActivity(callStart);
      }
    }
    else
    {
      Intent callStart = new Intent(this, Start.class);
      callStart.putExtra("isPaste", true);
      startActivity(callStart);
    }
  }

  public void openFrameSelection()
  {

    Intent cutIntent = new Intent(this, FrameSelectionScreen.class);
    cutIntent.putExtra("paste_photo", true);
    startActivity(cutIntent);

  }

  public void openGallery()
  {

    Intent intent = new Intent(this, GalleryActivity.class);

    intent.putExtra("isCutSelected", this.cutSelected);
    intent.putExtra("cutpastescreen", true);
    // Request code 200 is the only one that onActivityResult acts on.
    startActivityForResult(intent, 200);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Cleared on every result so a licence from an earlier pick is never forwarded.
    this.licence = null;
    // Cancelled picks and other request codes leave the screen unchanged, apart from the licence
    // reset.
    if (resultCode == RESULT_OK && requestCode == 200)
    {
      try
      {

        if (data != null)
        {
          this.selectedPath = data.getStringExtra("path");

          // When the gallery returns no licence it stays null, and the null value is still
          // forwarded as an extra.
          if (data.getStringExtra("licence") != null)
            this.licence = data.getStringExtra("licence");
          Intent intent = new Intent();
          if (cutMode)
          {
            intent.setClass(CutPasteFrames.this, CutActivity.class);
          }
          else
          {
            intent.setClass(CutPasteFrames.this, StickerActivity.class);
          }
          intent.putExtra("url", this.selectedPath);
          intent.putExtra("iscut", cutMode);
          intent.putExtra("licence", this.licence);
          // Both handlers that set isCollage set it to false, and its default is false.
          intent.putExtra("iscollage", isCollage);
          CutPasteFrames.this.startActivity(intent);
        }
        else
        {
          // Marks this activity's own result as cancelled when the gallery returned OK without
          // data.
          setResult(RESULT_CANCELED);
        }
      }

      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public void onClickSetting(View view)
  {
    startActivity(new Intent(this, SettingScreen.class));
  }

  public void onClickShowHelpScreen(View view)
  {
    startActivity(new Intent(this, HelpActivity.class));
  }

  @Override
  public void onBackPressed()
  {
    // Runs the same ad check as onCreate before the normal back handling closes the screen.
    if (com.ads.core.AdManager.isAdLoaded(getApplication()))
    {
      com.ads.core.AdManager.showAd(this);
    }
    super.onBackPressed();
  }
}
