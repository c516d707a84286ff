/*
 * A frame holding one ProgressBar centred over whatever else it contains; showing or hiding only
 * switches the whole frame's visibility.
 */
package com.dalmelia.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over the content while a page loads: showLoading shows it, hideLoading hides it.
 */
public class LoadingView extends FrameLayout {

	public LoadingView(Context context) {
		// Chains to the two-argument constructor so the bar is added exactly once.
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ProgressBar bar = new ProgressBar(context);
		addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void showLoading() {
		setVisibility(VISIBLE);
	}

	public void hideLoading() {
		setVisibility(GONE);
	}
}
