/*
 * Initializes the app-wide image loader with default settings when the process starts, before any
 * screen asks it to display frames, stickers or photos.
 */
package com.km.photos.famous;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the shared image loader once for every screen that loads frames, stickers and photos.
 */
public class FamousApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The loader is a process-wide singleton, so initializing it here once lets every activity
        // call getInstance().displayImage without setting it up again.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
