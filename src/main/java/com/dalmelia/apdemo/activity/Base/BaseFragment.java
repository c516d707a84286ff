/*
 * Splits fragment setup into building the view and then filling it, both inside onCreateView.
 */
package com.dalmelia.apdemo.activity.Base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that builds its view in initView and then fills it in initData.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = initView(inflater, container, savedInstanceState);
		// Runs before the view is returned, so getView() is still null here and initData must use
		// references kept by initView.
		initData();
		return view;
	}

	protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void initData();
}
