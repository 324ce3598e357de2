/*
 * Passes every touch to a GestureDetector whose listener turns qualifying flings into onSwipeLeft
 * or onSwipeRight. These hooks do nothing until a subclass overrides them.
 */
package com.telnovio.alarmclock;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal flings as onSwipeLeft (finger moving right to left) or onSwipeRight.
 * Vertical flings are ignored, and onTouch returns false so the view (a ScrollView in the
 * article screens) still handles every event itself.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Pixels and pixels per second: a swipe must move more than 100 px sideways at more than 100
     * px/s.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        mGestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling missing either event is ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Horizontal movement must dominate. 150 px right and 40 px down at 500 px/s is a
            // right swipe, while 150 px right and 200 px down is ignored.
            if (Math.abs(diffX) > Math.abs(diffY)
                    && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            return false;
        }
    }
}
