/*
 * Callback with one method that takes no arguments, used to signal that an action has finished.
 */
package com.km.photos.famous.cutpaste.util.utils;

public interface ActionCallback {
    public void onDone();
}
