/*
 * Sizes the first item of its LinearLayout to the scroll view's width on first measure, keeps the
 * second item's width as menuWidth, and snaps to fully open or shut on release.
 * MyApplication.slidingMenu holds the one open row, so a touch on another row closes it first.
 */
package com.dalmelia.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalmelia.application.MyApplication;

/**
 * A list row that slides left to show its delete button: it holds one LinearLayout with the row
 * (as wide as the screen) and the menu after it. Let go past half the menu's width and the menu
 * stays open (this row becomes MyApplication.slidingMenu, and any other open row closes);
 * otherwise it slides shut. clear() shuts it, setbool(true) opens it again.
 */
public class SlidingMenu extends HorizontalScrollView {

	private boolean once;
	private int menuWidth;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Done only once, so later measures keep the row width set here.
		if (!once && getChildCount() > 0) {
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			if (wrapper.getChildCount() > 1) {
				ViewGroup.LayoutParams lp = wrapper.getChildAt(0).getLayoutParams();
				lp.width = MeasureSpec.getSize(widthMeasureSpec);
			}
			once = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() > 0) {
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			menuWidth = wrapper.getChildCount() > 1 ? wrapper.getChildAt(1).getMeasuredWidth() : 0;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A new touch on any other row shuts the row that was left open.
		if (action == MotionEvent.ACTION_DOWN && MyApplication.slidingMenu != null
				&& MyApplication.slidingMenu != this) {
			MyApplication.slidingMenu.clear();
			MyApplication.slidingMenu = null;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Example: with menuWidth 200 the row opens from scrollX 101 up. Returning true
			// without calling super skips HorizontalScrollView's fling, so only this snap moves
			// the row.
			setbool(getScrollX() > menuWidth / 2);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Opens the menu (true) or shuts it (false). */
	public void setbool(boolean open) {
		if (open) {
			smoothScrollTo(menuWidth, 0);
			MyApplication.slidingMenu = this;
		} else {
			clear();
		}
	}

	/** Shuts the menu. */
	public void clear() {
		// Leaves MyApplication.slidingMenu pointing at this row; a later touch elsewhere only
		// shuts it again.
		smoothScrollTo(0, 0);
	}
}
