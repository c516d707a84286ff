/*
 * Shows the progress of a file transfer to the device and moves on when it ends. When the view is
 * created, the label is set to 0% and a callback is registered with the shared DalmeliaConnector.
 * Progress values are posted to the UI thread to update the label and bar, while success or
 * failure makes the host ScanC0Activity switch to the matching result fragment. The host must
 * implement OnFragmentInteractionListener or attaching fails.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.util.Map;

public class AddRobotUpdatingFragment extends Fragment implements View.OnClickListener{

	private OnFragmentInteractionListener mListener;
	private ScanC0Activity mScanActivity;
	private TextView mUpdateProgressText;
	private ProgressBar mProgressBar;

	public AddRobotUpdatingFragment() {
	}

	/**
	 * The map argument is ignored, so the fragment is created without arguments.
	 */
	public static AddRobotUpdatingFragment newInstance(Map<String, Object>bundle) {
		AddRobotUpdatingFragment fragment = new AddRobotUpdatingFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity c) {
		super.onAttach(c);
		// 获得Activity引用，在Activity中来显示Fragment
		if (c instanceof ScanC0Activity) {
			mScanActivity = (ScanC0Activity) c;
		}
		
		if (c instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) c;
		} else {
			// Fails at attach time so a host that cannot receive interactions is caught at once.
			throw new RuntimeException(c.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int id = Utils.getResourceIdByName("R.layout.fragment_robot_updating");
		View view = inflater.inflate(id, container, false);
		
		mUpdateProgressText = (TextView) view.findViewById(Utils.getResourceIdByName("R.id.id_update_progress_text"));
		mProgressBar = (ProgressBar) view.findViewById(Utils.getResourceIdByName("R.id.id_update_progressbar"));
		
		// The updating format string is filled with a percentage text, which starts at "0%" before
		// any callback arrives.
		mUpdateProgressText.setText(getString(Utils.getResourceIdByName("R.string.txt_c_updating"),"0%"));
		
		// Registered each time the view is created, so transfer events from the connector reach
		// this screen's callback.
		DalmeliaConnector.getConnector().setSendFileListener(mSendFileCallback);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Success and failure call the host directly, while progress updates go through runOnUiThread
	 * before touching views.
	 */
	private SendFileAsyncTask.SendFileCallBack mSendFileCallback = new SendFileAsyncTask.SendFileCallBack() {
		
		@Override
		public void onSuccess(byte[] data) {
			LogMgr.d(">>>> updating onSuccess = ");
			mScanActivity.switchFragment(C0Constants.FRAGMENT_ACTION_UPDATING_SUCCESS, null);
		}
		
		@Override
		public void onFailure(int type, String msg) {
			LogMgr.d(">>>> updating onFailure = ");
			mScanActivity.switchFragment(C0Constants.FRAGMENT_ACTION_UPDATING_FAILED, null);
		}
		
		@Override
		public void updateProgress(float progress) {
			// The progress value is truncated, so 42.9 becomes 42, and that value is used for both
			// the label and the bar.
			final int uPprogress = (int)progress;
			LogMgr.d(">>>> updating progress = "+uPprogress);
			// Skipped when the fragment is no longer attached, because getActivity() then returns
			// null.
			if(getActivity()!=null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mUpdateProgressText.setText(getString(Utils.getResourceIdByName("R.string.txt_c_updating"),uPprogress+"%"));
						mProgressBar.setProgress(uPprogress);
					}
				});
			}
		}
	};
}
