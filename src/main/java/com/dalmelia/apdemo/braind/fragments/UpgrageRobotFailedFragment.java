/*
 * Inflates a page whose single OK button ends the hosting activity. The fragment holds no state
 * and ignores the map passed to newInstance.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmelia.apdemo.util.Utils;

import java.util.Map;

/**
 * The page after a robot upgrade that failed (1013); OK closes ScanC0Activity.
 */
public class UpgrageRobotFailedFragment extends Fragment implements View.OnClickListener {

	public static UpgrageRobotFailedFragment newInstance(Map<String, Object> bundle) {
		return new UpgrageRobotFailedFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resource ids are found by name through Utils.
		View view = inflater.inflate(Utils.getResourceIdByName("R.layout.fragment_upgrage_robot_failed"), container, false);
		view.findViewById(Utils.getResourceIdByName("R.id.id_btn_ok")).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// getActivity returns null once the fragment is detached, so a late click does nothing.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
