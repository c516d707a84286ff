/*
 * A ViewPager for the banner that decides, per gesture, whether the parent may take over the
 * touch. On down it blocks parent interception. The first move past the touch slop is classified
 * as horizontal or vertical. After that, horizontal drags keep the parent blocked and vertical
 * ones release it, so an enclosing scroll can take the gesture. isTouch records whether a finger
 * is down.
 */
package com.dalmelia.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager
 */
public class BannerViewPager extends ViewPager{

	private float downX;//按下坐标
	private float downY;
	private int touchSpacing;
	private boolean isTouch;//触摸flag
	
	private final int MODE0 = 0;//初始模式
	private final int MODE1 = 1;//横向滑动模式
	private final int MODE2 = 2;//纵向滑动模式
	private int mode = MODE0;//初始模式
	
	public BannerViewPager(Context context) {
		this(context, null);
	}
	
	public BannerViewPager(Context context , AttributeSet set) {
		super(context, set);
		touchSpacing = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				mode = MODE0;
				isTouch = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				
				if(mode == MODE0){
					// Example with a slop of 8 px: dx 10 and dy 3 is horizontal, and dx 3 and dy
					// 12 is vertical. dx 10 and dy 10 fits neither, so mode stays MODE0 and the
					// next move tries again.
					if(Math.abs(ev.getX() - downX) >= touchSpacing && Math.abs(ev.getY() - downY) <= touchSpacing){
						mode = MODE1;
					}else if(Math.abs(ev.getY() - downY) > touchSpacing && Math.abs(ev.getX() - downX) < touchSpacing){
						mode = MODE2;
					}
				}else if(mode == MODE1){
					getParent().requestDisallowInterceptTouchEvent(true);
				}else if(mode == MODE2){
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_UP:
				getParent().requestDisallowInterceptTouchEvent(false);
				isTouch = false;
				break;
		}
		// Always hands the event on to ViewPager, so paging itself works as usual.
		return super.dispatchTouchEvent(ev);
	}

	public boolean isTouch() {
		return isTouch;
	}

	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}

}
