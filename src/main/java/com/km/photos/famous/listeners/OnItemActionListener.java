/*
 * A single-method callback interface whose method takes no arguments.
 */
package com.km.photos.famous.listeners;

/**
 * An editor that can add a text item built from the saved text settings.
 */
public interface OnItemActionListener {
    void onAddText();
}
