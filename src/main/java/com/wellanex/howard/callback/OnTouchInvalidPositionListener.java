/*
 * Callback that takes an int touch value and returns a boolean.
 */
package com.wellanex.howard.callback;

public interface OnTouchInvalidPositionListener {
	
	boolean onTouchInvalidPosition(int motionEvent);
	
}
