/*
 * Answers PullToRefreshLayout's two questions from the list's scroll position, each switched off
 * by its public flag.
 */
package com.dalmelia.push;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that PullToRefreshLayout can pull: down when its first row is at the top, up when its
 * last row is at the bottom. isRefresh and isLoadMore switch either pull off.
 */
public class PullableListView extends ListView implements Pullable {

	public boolean isRefresh = true;
	public boolean isLoadMore = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (!isRefresh) {
			return false;
		}
		// An empty list can always be pulled down; otherwise row 0 must be shown with its top not
		// above the list's top edge.
		return getCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		if (!isLoadMore || getCount() == 0) {
			return false;
		}
		if (getLastVisiblePosition() == getCount() - 1) {
			// getChildAt counts from the first visible row, so with rows 3 to 9 of 10 on screen
			// the last row is child 6.
			int last = getLastVisiblePosition() - getFirstVisiblePosition();
			return getChildAt(last) != null && getChildAt(last).getBottom() <= getMeasuredHeight();
		}
		return false;
	}
}
