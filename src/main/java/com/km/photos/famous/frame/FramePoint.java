/*
 * Stores one photo holder's center, radius and rotation. FrameTemplates fills it from its position
 * tables or from the centre of a rect it computes. Every template shown sets rotation to 0.
 */
package com.km.photos.famous.frame;

public class FramePoint {

    private float centerX;
    private float centerY;
    private float radius;
    private float rotation;

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getCenterY() {

        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getCenterX() {

        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }
}
