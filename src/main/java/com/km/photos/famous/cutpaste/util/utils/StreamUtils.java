/*
 * Static helper that lets cleanup code close a stream without needing its own try/catch.
 */
package com.km.photos.famous.cutpaste.util.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /**
     * Closes the stream if there is one; an IOException is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument does nothing, so callers can pass a stream that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
