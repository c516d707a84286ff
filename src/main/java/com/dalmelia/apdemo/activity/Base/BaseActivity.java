/*
 * Fixes the setup order for subclasses: after the framework's onCreate, it calls init, then
 * initView, then initDate, each once. getAction and getMapDate read the two extras keyed by
 * DialogFragmentConstants from the launching intent.
 */
package com.dalmelia.apdemo.activity.Base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalmelia.apdemo.util.DialogFragmentConstants;

/**
 * A screen that sets its layout, then its views, then its data, and reads the action code and data
 * that DialogFragmentUtils puts in its intent.
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initView();
		initDate();
	}

	public abstract void init();

	public abstract void initView();

	public abstract void initDate();

	public int getAction() {
		// Gives 0 when the intent carries no action extra.
		return getIntent().getIntExtra(DialogFragmentConstants.DIALOG_FRAGMENT_ACTION, 0);
	}

	public String getMapDate() {
		// Gives null when the intent carries no data extra.
		return getIntent().getStringExtra(DialogFragmentConstants.DIALOG_FRAGMENT_DATA);
	}
}
