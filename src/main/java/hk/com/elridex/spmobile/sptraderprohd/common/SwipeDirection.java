package hk.com.elridex.spmobile.sptraderprohd.common;

/**
 * Swipe direction
 *
 */
public enum SwipeDirection {

	/**
	 * There are only two horizontal directions; vertical swipes have no value here.
	 */
	LEFT_TO_RIGHT, 

	RIGHT_TO_LEFT
	
}
