/*
 * Shows a loader image that spins at a steady rate while the robot connects. The fragment has no
 * controls and reads no arguments, so whatever hosts it decides when it goes away.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dalmelia.apdemo.util.Utils;

import java.util.Map;

/**
 * The "connecting" page (1009): a spinning loader until the connect ends and ScanC0Activity
 * closes on the connect broadcast.
 */
public class AddRobotConnectingFragment extends Fragment {

	/**
	 * The map is ignored; every instance is the same.
	 */
	public static AddRobotConnectingFragment newInstance(Map<String, Object> bundle) {
		return new AddRobotConnectingFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout, view and animation ids are looked up by name through Utils, not taken from a
		// generated R class.
		View view = inflater.inflate(Utils.getResourceIdByName("R.layout.fragment_connect_robot_loading"), container, false);
		ImageView imageView = (ImageView) view.findViewById(Utils.getResourceIdByName("R.id.progressBar"));
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), Utils.getResourceIdByName("R.anim.wifi_loading_dialog_rotate"));
		// A linear interpolator keeps the rotation speed even, with no slowing at the start or end
		// of each turn.
		operatingAnim.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(operatingAnim);
		return view;
	}
}
