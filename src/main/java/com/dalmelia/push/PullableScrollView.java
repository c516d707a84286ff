/*
 * Answers PullToRefreshLayout from getScrollY: at 0 it can be pulled down, and at the end of its
 * child it can be pulled up.
 */
package com.dalmelia.push;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that PullToRefreshLayout can pull: down at the top of its content, up at the bottom.
 */
public class PullableScrollView extends ScrollView implements Pullable {

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		// Example: a 1500 px child in a 1000 px view is at its bottom from scrollY 500; with no
		// child it always allows pulling up.
		return getChildCount() == 0 || getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}
}
