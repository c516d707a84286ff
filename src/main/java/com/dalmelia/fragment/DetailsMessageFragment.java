package com.dalmelia.fragment;

import android.os.Message;
import android.view.View;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.appsphone.R;
import com.dalmelia.base.BaseFragment;

/**
 * The reviews tab of an app's details page. The store serves no reviews for an app, so the tab says
 * there are none yet.
 */
public class DetailsMessageFragment extends BaseFragment {

	private AppDetailsActivity detailsActivity;

	public void setDetailsActivity(AppDetailsActivity detailsActivity) {
		this.detailsActivity = detailsActivity;
	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.fragment_details_message);
	}

	@Override
	protected void initView(View root) {
	}

	@Override
	protected void setViewData() {
	}

	@Override
	protected void initEvent() {
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void handlerMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
	}
}
