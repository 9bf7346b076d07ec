/*
 * The two flip axes FlipTask can apply.
 */
package com.km.photos.famous.cutpaste.effects;

/**
 * TOP turns the image upside down; LEFT mirrors it left to right.
 */
public enum FlipDirection {
    TOP, LEFT
}
