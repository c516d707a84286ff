/*
 * Lets a click through to the abstract NodoubleClickListener method only if more than
 * MIN_CLICK_DELAY_TIME ms of wall-clock time have passed since the last click let through.
 */
package com.dalmelia.utils;

import android.view.View;

/**
 * A click listener that lets through one click a second: a second tap within MIN_CLICK_DELAY_TIME
 * of the last one that went through is dropped.
 */
public abstract class NodoubleClickListener implements View.OnClickListener {

	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			NodoubleClickListener(v);
		}
	}

	public abstract void NodoubleClickListener(View v);
}
