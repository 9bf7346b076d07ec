/*
 * Mutable holder that pairs a name with a timestamp. The timestamp is boxed, so getTimestamp
 * returns null until setTimestamp is called.
 */
package com.km.photos.famous.cutpaste.util.utils;

public class TimestampedName {

    private Long timestamp;
    private String name;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {

        this.timestamp = timestamp;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
