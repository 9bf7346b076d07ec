package com.km.photos.famous.lwp.bean;

import com.km.photos.famous.frame.FrameTemplates;

import java.util.ArrayList;

/**
 * The images the live wallpaper shows, as "drawable://<id>" URIs, and the parser of such URIs.
 */
public class WallpaperCatalog {

    public static String[] pictureFrameUris = FrameTemplates.drawableUris;
    public static String[] wallpaperUris = FrameTemplates.previewUris;
    /**
     * Both lists start empty and no code in this class fills them.
     */
    public static ArrayList<String> pictureFrameList = new ArrayList<>();
    public static ArrayList<String> wallpaperList = new ArrayList<>();

    /** The resource id in "drawable://<id>". */
    public static int resourceIdForUri(String uri) {
        return Integer.parseInt(uri.substring(uri.indexOf("drawable://") + "drawable://".length()));
    }
}
