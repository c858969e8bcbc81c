package com.wellanex.howard.view.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * View methods introduced in Android 4.1 (API 16)
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	
    /**
     * @see View#postOnAnimation(Runnable)
     */
    public static void postOnAnimation(View view, Runnable r) {
    	view.postOnAnimation(r);
    }
}
