/*
 * Callback with one method that receives a selected integer value.
 */
package com.km.photos.famous.cutpaste.util.utils;

public interface ValueCallback {
    public void onValueSelected(int value);
}
