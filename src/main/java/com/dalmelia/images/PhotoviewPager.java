/*
 * Wraps ViewPager so that an IllegalArgumentException thrown while deciding whether to intercept a
 * touch is caught, and the touch counts as not intercepted. All other touch handling goes straight
 * to ViewPager.
 */
package com.dalmelia.images;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoviewPager extends ViewPager {
	public PhotoviewPager(Context context) {  
	    super(context);  
	} 
	public PhotoviewPager(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    } 
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) { 
		try{
		    return super.onInterceptTouchEvent(ev);  
		    }catch(IllegalArgumentException e){
		          return false;
		 }
	    }
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
