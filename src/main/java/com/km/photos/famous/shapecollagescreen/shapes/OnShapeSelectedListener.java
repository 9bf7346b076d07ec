/*
 * A callback interface that receives the index of the chosen shape.
 */
package com.km.photos.famous.shapecollagescreen.shapes;

/**
 * Told which shape of the shape strip was picked, by its index in ShapeResources.
 */
public interface OnShapeSelectedListener {

    void onShapeChanged(int shapeIndex);
}
