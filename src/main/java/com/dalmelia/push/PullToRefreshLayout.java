/*
 * Handles touches before its children. While idle, a vertical drag that the Pullable child allows
 * moves that child by half the finger's distance and keeps the touch from the children. On release
 * the pull either starts a refresh or load, holding the child at pullDistance, or springs back.
 * state blocks new pulls until a finish call runs reset.
 */
package com.dalmelia.push;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Pull to refresh and pull to load more around one Pullable content view: pulling the content down
 * where it canPullDown, or up where it canPullUp, by more than a set distance and letting go calls
 * the listener's onRefresh or onLoadMore; the content stays pulled until refreshFinish or
 * loadmoreFinish (SUCCEED or FAIL) puts it back.
 */
public class PullToRefreshLayout extends RelativeLayout {

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * While state is REFRESHING or LOADING, every touch goes straight to the children.
	 */
	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;

	/** Distance in dp to pull before letting go refreshes or loads. */
	private static final int PULL_DP = 60;

	private int state = INIT;
	private OnRefreshListener mListener;
	private float downY;
	private float pullY;
	private float pullDistance;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Example: density 2 gives 120 px, so the finger must travel 240 px because the content
		// moves at half speed.
		pullDistance = PULL_DP * context.getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Ends a refresh: SUCCEED or FAIL. */
	public void refreshFinish(int refreshResult) {
		reset();
	}

	/** Ends a load of more: SUCCEED or FAIL. */
	public void loadmoreFinish(int loadmoreResult) {
		reset();
	}

	private void reset() {
		state = INIT;
		pullY = 0;
		View content = getPullableView();
		if (content != null) {
			content.setTranslationY(0);
		}
	}

	/**
	 * The first child that implements Pullable is the one pulled; without one, touches pass
	 * through unchanged.
	 */
	private View getPullableView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = getPullableView();
		if (content == null || state != INIT) {
			return super.dispatchTouchEvent(ev);
		}
		Pullable pullable = (Pullable) content;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Once a pull has begun it keeps its direction even if the content could scroll again,
			// so only its start needs canPullDown or canPullUp.
			if ((dy > 0 && (pullY > 0 || pullable.canPullDown()))
					|| (dy < 0 && (pullY < 0 || pullable.canPullUp()))) {
				if (pullY == 0) {
					// On the first pulled move the children get a cancel, so a list stops its own
					// scroll and drops any pressed row before the layout takes the touch.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				// the content follows the finger at half its speed
				pullY = dy / 2;
				content.setTranslationY(pullY);
				return true;
			}
			pullY = 0;
			content.setTranslationY(0);
			// Moving the start point here means a pull that becomes possible later counts from
			// this point, not from the first touch.
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullY >= pullDistance && mListener != null) {
				state = REFRESHING;
				content.setTranslationY(pullDistance);
				mListener.onRefresh(this);
				return true;
			} else if (-pullY >= pullDistance && mListener != null) {
				state = LOADING;
				content.setTranslationY(-pullDistance);
				mListener.onLoadMore(this);
				return true;
			} else if (pullY != 0) {
				reset();
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
