/*
 * Holds one listed image's label and file path; both are set once in the constructor and only read
 * afterwards.
 */
package com.km.photos.famous.cutpaste.util.utils;

/**
 * One listed image: its date label and its file path.
 */
public class ImageEntry {

    private String title;
    private String path;

    public ImageEntry(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
