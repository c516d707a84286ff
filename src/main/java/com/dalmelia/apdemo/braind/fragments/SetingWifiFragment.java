/*
 * Shows a Wi-Fi prompt inside a FragmentDialogActivity: confirm opens the system Wi-Fi settings
 * and closes the host, and cancel just closes it. Text set through setMessage replaces the
 * layout's text on resume.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalmelia.apdemo.activity.Base.BaseFragment;
import com.dalmelia.apdemo.activity.FragmentDialogActivity;
import com.dalmelia.apdemo.util.Utils;

import java.util.Map;

public class SetingWifiFragment extends BaseFragment {
	
	private FragmentDialogActivity fragmentDialogActivity;
	private String mMessage = null;
	private TextView mMessageText;

	/**
	 * The argument map is ignored.
	 */
	public static SetingWifiFragment newInstance(Map<String, Object> args) {
		SetingWifiFragment fragment = new SetingWifiFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		if (context instanceof FragmentDialogActivity) {
			fragmentDialogActivity = (FragmentDialogActivity) context;
		}

	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with the attached FragmentDialogActivity as context, so the fragment must be
		// hosted by one for the view to be built.
		View view = LayoutInflater.from(fragmentDialogActivity).inflate(Utils.getResourceIdByName("R.layout.seting_wifi_dialog"), null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mMessageText = (TextView) view.findViewById(Utils.getResourceIdByName("R.id.seting_wifi_content"));
		Button setting_ok = (Button) view.findViewById(Utils.getResourceIdByName("R.id.seting_wifi_confirm"));
		setting_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				// The settings screen is started before the host finishes.
				fragmentDialogActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)); 
				fragmentDialogActivity.finish();
			}
		});
		Button button_cancel = (Button) view.findViewById(Utils.getResourceIdByName("R.id.seting_wifi_cancel"));
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				fragmentDialogActivity.finish();
			}
		});
	}

	/**
	 * Only stored here; the text view shows it at the next onResume, and null keeps the layout's
	 * own text.
	 */
	public void setMessage(String msg) {
		this.mMessage = msg;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMessage != null) {
			mMessageText.setText(mMessage);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
