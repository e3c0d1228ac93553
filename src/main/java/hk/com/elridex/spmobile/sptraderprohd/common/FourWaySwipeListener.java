/*
 * Turns a fling into one of four swipe callbacks that subclasses implement, using the start and
 * end touch points and the fling speed. A fling whose vertical distance is under 60 px counts as
 * horizontal and needs more than 100 px of horizontal travel at more than 10 px/s. Any other fling
 * counts as vertical and needs more than 100 px of vertical travel with any nonzero vertical
 * speed.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

import hk.com.elridex.spapi.util.SPLog;

public abstract class  FourWaySwipeListener extends GestureDetector.SimpleOnGestureListener {
	public final String tag = this.getClass().getName();

	public abstract void onSwipeRight();
	public abstract void onSwipeLeft();
	public abstract void onSwipeUp();
	public abstract void onSwipeDown();

	/**
	 * Returning true claims the gesture at touch-down, where the SimpleOnGestureListener default
	 * is false; when a touch handler returns the detector's result, later events, including the
	 * fling, would otherwise not arrive.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}


	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		SPLog.d(tag, "onFling has been called!");
		final int SWIPE_MIN_DISTANCE = 100;
		final int SWIPE_MAX_OFF_PATH = 60;
		final int SWIPE_THRESHOLD_VELOCITY = 10;
		SPLog.d(tag, "velocityX = " + velocityX);
		try {
			SPLog.d(tag, "distance = " + (e1.getX() - e2.getX()));
			SPLog.d(tag, "v distance = " + (e1.getY() - e2.getY()));

			// Example: from (300,200) to (150,230) the vertical distance is 30, under 60, and the
			// 150 px leftward travel calls onSwipeRight. A leftward move goes to onSwipeRight and
			// a rightward move to onSwipeLeft.
			if(Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH){
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                { // right to left swipe
                    SPLog.d(tag, "SwipeToRight");
                    onSwipeRight();
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                { // left to right swipe
                    SPLog.d(tag, "SwipeToLeft");
                    onSwipeLeft();
                }
            }else{
                // Example: from (200,500) to (210,350) the vertical distance is 150, so this
                // branch runs and calls onSwipeUp. A vertical move of 60 to 100 px fires nothing.
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > 0)
                { // bottom to top swipe
                    SPLog.d(tag, "Bottom to Top");
                    onSwipeUp();
                }
                else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > 0)
                { // top to bottom swipe
                    SPLog.d(tag, "Top to Bottom");
                    onSwipeDown();
                }


        }
        } catch (Exception e) {
            // nothing
        }
		// Any exception, such as one from a null start event, is swallowed. The superclass result,
		// false for SimpleOnGestureListener, is returned whether or not a callback ran.
		return super.onFling(e1, e2, velocityX, velocityY);
    }
}
