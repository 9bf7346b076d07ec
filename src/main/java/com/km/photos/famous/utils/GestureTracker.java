/*
 * Turns raw MotionEvents into drag, pinch and twist updates of one item. Each event is first
 * copied into the shared TouchEvent. ACTION_DOWN asks the listener for the item and selects it,
 * and any change in finger count re-anchors by storing the item's state and the fingers' midpoint,
 * spacing and direction. Each move compares the fingers with that anchor and hands the listener a
 * new OverlayCallback state built from the anchored one. Release or cancel clears the item,
 * deselects it, and reports a tap if the touch qualified.
 */
package com.km.photos.famous.utils;

import android.view.MotionEvent;

import com.km.photos.famous.textoverimageview.OverlayBitmapItem.OverlayCallback;

/**
 * Multi-touch control of the item under the finger: one finger drags it, two fingers also pinch
 * it bigger or smaller and turn it, so that the points under the fingers stay under them. A touch
 * that ends without moving more than TAP_SLOP pixels and with one finger is a tap.
 */
public class GestureTracker {
    private static final float TAP_SLOP = 10f;

    /** The view holding the items, in its own terms. */
    public interface GestureListener {
        /** The item to move at the first finger, or null. */
        Object getDraggableObjectAtPoint(TouchEvent event);

        /** A gesture starts on the item (null: the touch ended or hit nothing). */
        void selectObject(Object item, TouchEvent event);

        /** Fills the callback with the item's state and which changes it accepts. */
        void getPositionAndScale(Object item, OverlayCallback callback);

        boolean setPositionAndScale(Object item, OverlayCallback callback, TouchEvent event);

        void onObjectTapped(Object item, TouchEvent event);
    }

    private final GestureListener listener;
    /**
     * Reused for every event, and the listener receives this same instance, so a listener that
     * keeps it must copy it with set.
     */
    private final TouchEvent touch = new TouchEvent();
    /**
     * start holds the state at the last anchor, and next is refilled on every move; both objects
     * are reused.
     */
    private final OverlayCallback start = new OverlayCallback(), next = new OverlayCallback();
    private Object item;
    private boolean tap;
    private float downX, downY, startX, startY, startSpan, startTurn;

    public GestureTracker(GestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is still in the event, so its index is skipped;
        // down is false only for the final release or a cancel.
        touch.read(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1,
                action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                item = listener.getDraggableObjectAtPoint(touch);
                listener.selectObject(item, touch);
                // Only a touch that starts on an item can end as a tap.
                tap = item != null;
                downX = touch.getX();
                downY = touch.getY();
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Adding or lifting a finger re-anchors on the remaining fingers, so the item does
                // not jump when the midpoint shifts; it also rules out a tap.
                tap = false;
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (item != null) {
                    // Once the finger strays beyond the slop the tap stays cleared, even if the
                    // finger comes back.
                    tap &= Math.hypot(touch.getX() - downX, touch.getY() - downY) <= TAP_SLOP;
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Kept in a local because item is cleared before the listener calls, so the tap
                // goes to the item the gesture started on.
                Object ended = item;
                item = null;
                listener.selectObject(null, touch);
                if (tap && action == MotionEvent.ACTION_UP) {
                    listener.onObjectTapped(ended, touch);
                }
                break;
        }
        return true;
    }

    /** Takes the item's state and the finger layout as the start of the next moves. */
    private void anchor() {
        if (item != null) {
            listener.getPositionAndScale(item, start);
            startX = touch.centerX();
            startY = touch.centerY();
            startSpan = touch.span();
            startTurn = touch.turn();
        }
    }

    private void move() {
        float factor = 1, turns = 0;
        // Scaling and turning apply only with two or more fingers and a non-zero anchored spacing;
        // otherwise the item is only dragged.
        if (touch.count > 1 && startSpan > 0) {
            // Example: fingers anchored 100 pixels apart and now 150 apart give a factor of 1.5.
            factor = touch.span() / startSpan;
            // When the direction crosses the half-turn line of atan2, this value jumps by a whole
            // turn, which draws the same.
            turns = start.isRotate() ? touch.turn() - startTurn : 0;
        }
        if (!start.isUniformScale() && !start.isXYScale()) {
            factor = 1;
        }
        double a = turns * 2 * Math.PI;
        // The item's offset from the finger midpoint is scaled and turned with the fingers, which
        // keeps the grabbed point under them: an item 20 pixels right of the midpoint, at factor
        // 1.5 and a quarter turn, ends 30 pixels below it.
        float dx = (start.getX() - startX) * factor, dy = (start.getY() - startY) * factor;
        next.set(touch.centerX() + (float) (dx * Math.cos(a) - dy * Math.sin(a)),
                touch.centerY() + (float) (dx * Math.sin(a) + dy * Math.cos(a)),
                start.isUniformScale(), start.getScale() * factor, start.isXYScale(),
                start.getScaleX() * factor, start.getScaleY() * factor, start.isRotate(),
                start.getAngle() + turns);
        listener.setPositionAndScale(item, next, touch);
    }

    /** The fingers of one touch event. */
    public static class TouchEvent {
        /**
         * At most ten fingers are kept; any further pointers are dropped.
         */
        private static final int MAX = 10;
        private final float[] xs = new float[MAX], ys = new float[MAX], pressures = new float[MAX];
        private int count;
        private boolean down;

        /** Copies the pointers of the event, leaving out the one at index skip. */
        void read(MotionEvent event, int skip, boolean down) {
            count = 0;
            for (int i = 0; i < event.getPointerCount() && count < MAX; i++) {
                if (i != skip) {
                    xs[count] = event.getX(i);
                    ys[count] = event.getY(i);
                    pressures[count++] = event.getPressure(i);
                }
            }
            this.down = down;
        }

        public void set(TouchEvent other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX);
            System.arraycopy(other.ys, 0, ys, 0, MAX);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX);
            count = other.count;
            down = other.down;
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return count;
        }

        /** Whether a finger is still on the screen. */
        public boolean isDown() {
            return down;
        }

        private float centerX() {
            // With one finger the midpoint is that finger itself, so dragging follows it directly.
            return count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        private float centerY() {
            return count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        private float span() {
            return count > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0;
        }

        /** Direction from the first to the second finger, in turns. */
        private float turn() {
            return count > 1 ? (float) (Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) / (2 * Math.PI)) : 0;
        }
    }
}
