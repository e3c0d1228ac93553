/*
 * Turns a horizontal fling into onSwipeRight or onSwipeLeft for subclasses. The vertical distance
 * must stay under 60 px, and the horizontal travel must exceed 100 px at more than 10 px/s. A
 * leftward move calls onSwipeRight, a rightward move calls onSwipeLeft, and any other fling fires
 * nothing.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

import hk.com.elridex.spapi.util.SPLog;

public abstract class  HorizontalSwipeListener extends GestureDetector.SimpleOnGestureListener {
	public final String tag = this.getClass().getName();

	public abstract void onSwipeRight();

	public abstract void onSwipeLeft();

	/**
	 * True claims the gesture at touch-down so that the fling can be reported later.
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
			}

		} catch (Exception e) {
			// nothing
		}
		// Exceptions, such as one from a null start event, are swallowed, and the superclass
		// result is returned either way.
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
