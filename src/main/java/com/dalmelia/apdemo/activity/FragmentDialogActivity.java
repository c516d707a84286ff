/*
 * Hosts one fragment in a full-screen activity, chosen by the action code and string argument that
 * BaseActivity supplies through getAction and getMapDate. init sets the layout holding the frame,
 * and initView then places the fragment in it. The back key does not close the screen.
 */
package com.dalmelia.apdemo.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dalmelia.apdemo.activity.Base.BaseActivity;
import com.dalmelia.apdemo.braind.fragments.SetingWifiFragment;
import com.dalmelia.apdemo.sri.view.SyncDefaultRobotFileFragment;
import com.dalmelia.apdemo.sri.view.SyncRobotFileFragment;
import com.dalmelia.apdemo.util.DialogFragmentConstants;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.appUpdate.view.UpdateAppFrengment;

public class FragmentDialogActivity extends BaseActivity {

	Fragment fragment;
	@Override
	public void init() {
		setContentView(Utils.getResourceIdByName("R.layout.fragment_dialog_activity"));
	}

	@Override
	public void initView() {
		switchFragment(getAction(), getMapDate());

	}

	@Override
	public void initDate() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Maps an action code to a fragment. Both Wi-Fi actions use SetingWifiFragment, and the F12
	 * variant also gives it a localized message. The sync and app-update fragments receive args.
	 */
	public void switchFragment(int action, String args) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if (action == DialogFragmentConstants.FRAGMENT_WIFI_SETING) {
			fragment = SetingWifiFragment.newInstance(null);
		} else if (action == DialogFragmentConstants.FRAGMENT_SYNC_VOICE) {
			fragment = SyncRobotFileFragment.newInstance(args);
		} else if (action == DialogFragmentConstants.FRAGMENT_SYNC_DEFAULT_VOICE) {
			fragment = SyncDefaultRobotFileFragment.newInstance(args);
		} else if (action == DialogFragmentConstants.FRAGMENT_WIFI_SETING_F12) {
			fragment = SetingWifiFragment.newInstance(null);
			String msg = getResources().getString(Utils.getResourceIdByName("R.string.txt_f_is_connect_wifi"));
			((SetingWifiFragment) fragment).setMessage(msg);
		} else if (action == DialogFragmentConstants.FRAGMENT_APP_UPDATE) {
			fragment = UpdateAppFrengment.newInstance(args);
		}

		// replace removes any fragment already in the frame, so calling this again swaps the
		// content.
		transaction.replace(Utils.getResourceIdByName("R.id.fragemtn_dialog_activity_frame"), fragment);
		transaction.show(fragment);
		transaction.commit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to the superclass, so its default handling, which would finish the
		// activity, never runs. Every other key goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
