/*
 * Shows a confirmation screen with a robot image chosen from the globally configured brain type.
 * Two buttons move the hosting ScanC0Activity back to the scan results or on to Wi-Fi entry.
 * onAttach requires the host to implement OnFragmentInteractionListener and keeps it until
 * onDetach. Both navigation clicks cast getActivity() to ScanC0Activity. Layout, view and drawable
 * ids are resolved by resource name through Utils.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.util.Map;

public class AddRobotConfirmFragment extends Fragment implements
		View.OnClickListener {

	private OnFragmentInteractionListener mListener;
	private Button mBtnBack;
	private Button mBtnNext;
	private ScanC0Activity mScanActivity;
	private ImageView imageViewRobot;

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}
	};

	public AddRobotConfirmFragment() {
		// Required empty public constructor
	}

	/**
	 * @return A new instance of fragment AddRobotConfirmFragment.
	 */
	public static AddRobotConfirmFragment newInstance(Map<String, Object> param) {
		AddRobotConfirmFragment fragment = new AddRobotConfirmFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mScanActivity is set only for a ScanC0Activity host; other hosts that implement the
		// listener attach with it left null.
		if (activity instanceof ScanC0Activity) {
			mScanActivity = (ScanC0Activity) activity;
		}

		if (activity instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) activity;
		} else {
			// Attaching to a host that lacks the listener throws at once, so the fragment cannot
			// run there.
			throw new RuntimeException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View layout = inflater.inflate(Utils.getResourceIdByName("R.layout.fragment_add_robot_confirm_new"), container,
				false);
		mBtnBack = (Button) layout.findViewById(Utils.getResourceIdByName("R.id.btn_back"));

		mBtnNext = (Button) layout.findViewById(Utils.getResourceIdByName("R.id.id_btn_next"));


		imageViewRobot = (ImageView) layout.findViewById(Utils.getResourceIdByName("R.id.id_img_robot"));

		// The c image is the default. Brain types are tested in order c, m, s, h and the first
		// match wins, so an unmatched type still shows the c image.
		int imgResId = Utils.getResourceIdByName("R.drawable.img_c0_robot");

		if(RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			imgResId = Utils.getResourceIdByName("R.drawable.img_c0_robot");
		} else if(RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			imgResId = Utils.getResourceIdByName("R.drawable.img_m0_robot");
		} else if(RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			imgResId = Utils.getResourceIdByName("R.drawable.img_s0_robot");
		} else if(RobotClass.isHBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			imgResId = Utils.getResourceIdByName("R.drawable.img_h0_robot");
		}

		// The image is set only when the view is found in the inflated layout.
		if(imageViewRobot != null) {
			imageViewRobot.setImageResource(imgResId);
		}


		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);

		return layout;
	}

	/**
	 * Forwards a Uri to the host; does nothing once onDetach has cleared mListener.
	 */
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
		// Compares the clicked view's id with ids resolved by name on every click. Back returns to
		// the scan-result screen and next goes to the Wi-Fi input screen, both with no extra data.
		// The cast throws ClassCastException if the host is not a ScanC0Activity.
		if (v.getId() == Utils.getResourceIdByName("R.id.btn_back")) {
			((ScanC0Activity) getActivity()).switchFragment(
					C0Constants.FRAGMENT_ACTION_SCAN_RESOULT, null);
		} else if (v.getId() == Utils.getResourceIdByName("R.id.id_btn_next")) {
			((ScanC0Activity) getActivity()).switchFragment(
					C0Constants.FRAGMENT_ACTION_INPUT_WIFI_INFO, null);
		}
	}

}
