/*
 * Hosts a flow of robot-setup fragments inside one frame layout. The activity_action extra picks
 * the first fragment. Later steps arrive as local broadcasts, which KillActivityReceiver forwards
 * through uiHandler to switch fragments, show a connect-failed dialog or finish. Fragments reach
 * back through getDalmeliaService and getEspWifiAdmin. The service binding and the receiver
 * registration both start in onStart and end in onStop, which also finishes the activity, so
 * leaving the foreground ends this screen.
 */
package com.dalmelia.apdemo.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.braind.EspWifiAdminSimple;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.braind.fragments.AddRobotConfirmFragment;
import com.dalmelia.apdemo.braind.fragments.AddRobotConnectingFragment;
import com.dalmelia.apdemo.braind.fragments.AddRobotInputWifiInfoFragment;
import com.dalmelia.apdemo.braind.fragments.AddRobotUpdatingFragment;
import com.dalmelia.apdemo.braind.fragments.ScanResultFragment;
import com.dalmelia.apdemo.braind.fragments.UpgrageRobotFailedFragment;
import com.dalmelia.apdemo.braind.fragments.UpgrageRobotSuccessFragment;
import com.dalmelia.apdemo.dialog.ShowMessagAllDialog;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.view.ShowMovePointToast;

import java.util.Map;

public class ScanC0Activity extends FragmentActivity implements
		OnFragmentInteractionListener {

	/**
	 * True from onStop until the next onStart or onResume. switchFragment drops requests while it
	 * is set, because committing a transaction after the state is saved throws
	 * IllegalStateException.
	 */
	private boolean isOnSaveInstanceState = false;
	private int idMainFrameLayout = 0;

	ShowMessagAllDialog showMessagAlleDialog;
	private KillActivityReceiver killActivityReceiver;
	private LocalBroadcastManager localBroadcastManager;
	public Map<String, Object> robotMap;
	private EspWifiAdminSimple mWifiAdmin;
	private ServiceConnection mServiceConnection;
	private DalmeliaService dalmeliaService;
	/**
	 * Fragment last committed by switchFragment; the broadcast handlers cast it to
	 * ScanResultFragment when it is one.
	 */
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogMgr.d("#### ScanC0Activity onCreate");
		super.onCreate(savedInstanceState);
		// Activity前面的标题
		Utils.updateLanguage(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Utils.getResourceIdByName("R.layout.activity_c0"));
		idMainFrameLayout = Utils.getResourceIdByName("R.id.id_main_frame_layout");

		Intent intent = this.getIntent();
		// getExtras must be non-null here, and a missing activity_action reads as 0.
		int activity_action = intent.getExtras().getInt("activity_action");
		mWifiAdmin = new EspWifiAdminSimple(ScanC0Activity.this);
		switchFragment(activity_action, null);
		mServiceConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				dalmeliaService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				dalmeliaService = ((DalmeliaService.DalmeliaBinder) service)
						.getService();
			}
		};
		killActivityReceiver = new KillActivityReceiver();
		localBroadcastManager = LocalBroadcastManager
				.getInstance(ScanC0Activity.this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		isOnSaveInstanceState = false;
		LogMgr.d("#### ScanC0Activity onStart");
		Intent intent = new Intent(getApplicationContext(), DalmeliaService.class);
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
		registBroadCastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnSaveInstanceState = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity, rather than being consumed by a view, hides the
		// soft keyboard.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogMgr.d("#### ScanC0Activity onStop");
		isOnSaveInstanceState = true;
		// Any exception from unbinding, unregistering or dismissing is printed, so finish() below
		// still runs.
		try {
			unbindService(mServiceConnection);
			unRegistBroadCastReceiver();
			dismissMessageDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Because the activity finishes on every stop, returning to this screen needs a new
		// launch.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogMgr.d("#### ScanC0Activity onDestroy");
	}

	/**
	 * 切换Fragment
	 */
	public void switchFragment(int clicekId, Map<String, Object> bl) {
		if (!isOnSaveInstanceState) {
			FragmentTransaction beginTransaction = getSupportFragmentManager()
					.beginTransaction();
			// Each FRAGMENT_ACTION constant maps to a new fragment built from the map bl. The
			// broadcast-driven calls pass null for it.
			if (clicekId == C0Constants.FRAGMENT_ACTION_ADD_ROBOT) {
				fragment = AddRobotConfirmFragment.newInstance(bl);
			} else if (clicekId == C0Constants.FRAGMENT_ACTION_INPUT_WIFI_INFO) {
				fragment = AddRobotInputWifiInfoFragment.newInstance(bl);
			} else if (clicekId == C0Constants.FRAGMENT_ACTION_SCAN_RESOULT) {
				fragment = ScanResultFragment.newInstance(bl);
			} else if (clicekId == C0Constants.FRAGMENT_ACTION_LOADING) {
				fragment = AddRobotConnectingFragment.newInstance(bl);
			} else if (clicekId == C0Constants.FRAGMENT_ACTION_UPDATING) {
				fragment = AddRobotUpdatingFragment.newInstance(bl);
			}
			// 跳转到机器人升级成功
			else if (clicekId == C0Constants.FRAGMENT_ACTION_UPDATING_SUCCESS) {
				fragment = UpgrageRobotSuccessFragment.newInstance(bl);
			}
			// 跳转到机器人升级失败
			else if (clicekId == C0Constants.FRAGMENT_ACTION_UPDATING_FAILED) {
				fragment = UpgrageRobotFailedFragment.newInstance(bl);
			}
			// replace removes whatever fragment was in the frame layout before adding the new one.
			beginTransaction.replace(idMainFrameLayout, fragment);
			beginTransaction.show(fragment);
			beginTransaction.commit();
		}
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	/**
	 * Creates the admin again if the field was cleared; onCreate normally sets it.
	 */
	public EspWifiAdminSimple getEspWifiAdmin() {
		if (mWifiAdmin == null) {
			mWifiAdmin = new EspWifiAdminSimple(this);
		}
		return mWifiAdmin;
	}

	/**
	 * Null before onServiceConnected and after onServiceDisconnected, so callers must check it.
	 */
	public DalmeliaService getDalmeliaService() {
		return dalmeliaService;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing, so the system back key does not close this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 注册广播接收者
	 */
	private void registBroadCastReceiver() {
		// Registered with LocalBroadcastManager, so only broadcasts sent in this app's process
		// reach the receiver. Each of the six actions listed here has a branch in uiHandler.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActivityConfigs.BROADCAST_EVENT_SHOW_CONNECT_FAILED);
		filter.addAction(ActivityConfigs.BROADCAST_EVENT_SHOW_LOADINGACTIVITY);
		filter.addAction(ActivityConfigs.BROADCAST_EVENT_SHOW_CONNECT_SUCCESS);
		filter.addAction(ActivityConfigs.BROADCAST_EVENT_KILL_SCANC0ACTIVITY);
		filter.addAction(ActivityConfigs.BROADCAST_EVENT_ROBOT_UPGRAGE_SUCCESS);
		filter.addAction(ActivityConfigs.BROADCAST_EVENT_ROBOT_UPGRAGE_FAILED);
		localBroadcastManager.registerReceiver(killActivityReceiver, filter);
	}

	private void unRegistBroadCastReceiver() {
		localBroadcastManager.unregisterReceiver(killActivityReceiver);
	}

	/**
	 * Activity的广播接收器
	 */
	public class KillActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogMgr.d(">>>> KillActivityReceiver action = " + action
					+ "  context = " + context.getClass());
			// Hands the whole intent over as the message object with what 0, so uiHandler can read
			// both the action and the extras.
			Message msg = uiHandler.obtainMessage(0, intent);
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity. It
	 * dispatches on the intent's action. When obj is not an Intent, action stays empty and no
	 * branch matches.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			String action = "";
			Intent intent = null;
			if (msg.obj instanceof Intent) {
				intent = (Intent) msg.obj;
				action = intent.getAction();
			}
			if (ActivityConfigs.BROADCAST_EVENT_KILL_SCANC0ACTIVITY
					.equals(action)) {
				dismissMessageDialog();
				ScanC0Activity.this.finish();
			} else if (ActivityConfigs.BROADCAST_EVENT_SHOW_CONNECT_FAILED
					.equals(action)) {

				// Reads the robot IP from the extras and closes the scan fragment's loading
				// dialog. It offers a reconnect dialog only when the current fragment is a
				// ScanResultFragment that knows a robot with that IP.
				ScanResultFragment frag = null;
				String robotIp = null;
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						robotIp = bundle
								.getString(ActivityConfigs.BUNDLE_KEY_ROBOT_IP);
					}
				}
				LogMgr.d(">>>> robotIp = " + robotIp);

				if (fragment instanceof ScanResultFragment) {
					frag = (ScanResultFragment) fragment;
					frag.dismissLoadingDialog();
				}

				if (frag != null && frag.getRobotByIp(robotIp) != null) {
					showConnectFialedDialog(robotIp);
				}

			} else if (ActivityConfigs.BROADCAST_EVENT_SHOW_LOADINGACTIVITY
					.equals(action)) {
				switchFragment(C0Constants.FRAGMENT_ACTION_LOADING,
						null);// 连接中

			} else if (ActivityConfigs.BROADCAST_EVENT_KILL_DIALOGACTIVITY
					.equals(action)) {
				if (fragment instanceof ScanResultFragment) {
					ScanResultFragment frag = (ScanResultFragment) fragment;
					frag.dismissLoadingDialog();
				}
			} else if (ActivityConfigs.BROADCAST_EVENT_SHOW_CONNECT_SUCCESS
					.equals(action)) {
				// Shows a success toast built on the application context, closes any message
				// dialog, then finishes.
				ShowMovePointToast showMovePointToast = new ShowMovePointToast(
						ScanC0Activity.this.getApplicationContext());
				showMovePointToast.makeText(Utils.getResourceIdByName("R.drawable.braind_icon_success"),
						Utils.getResourceIdByName("R.string.connect_success"), false);
				dismissMessageDialog();
				ScanC0Activity.this.finish();
			}
			// 跳转到机器人升级成功
			else if (ActivityConfigs.BROADCAST_EVENT_ROBOT_UPGRAGE_SUCCESS
					.equals(action)) {
				switchFragment(C0Constants.FRAGMENT_ACTION_UPDATING_SUCCESS,
						null);
			}
			// 跳转到机器人升级失败
			else if (ActivityConfigs.BROADCAST_EVENT_ROBOT_UPGRAGE_FAILED
					.equals(action)) {
				switchFragment(C0Constants.FRAGMENT_ACTION_UPDATING_FAILED,
						null);
			}
			super.handleMessage(msg);
		};
	};

	private void showConnectFialedDialog(final String robotIp) {
		// Replaces any open message dialog. OK retries connectToRobotByIp when the current
		// fragment is still a ScanResultFragment, and both buttons close the dialog.
		dismissMessageDialog();
		showMessagAlleDialog = new ShowMessagAllDialog(ScanC0Activity.this);
		showMessagAlleDialog.showDialog();
		showMessagAlleDialog
				.setShowText(
						getResources().getString(
								Utils.getResourceIdByName("R.string.connect_failure")),
						getResources().getString(
								Utils.getResourceIdByName("R.string.txt_reconnect")), null);
		showMessagAlleDialog
				.setDiaLogOnClickListener(new ShowMessagAllDialog.DiaLogOnClickListener() {

					@Override
					public void okCkick() {
						if (robotIp != null) {
							if (fragment instanceof ScanResultFragment) {
								ScanResultFragment frag = (ScanResultFragment) fragment;
								frag.connectToRobotByIp(robotIp);
							}
						}

						dismissMessageDialog();
					}

					@Override
					public void cancelClick() {
						dismissMessageDialog();
					}
				});

	}

	private void dismissMessageDialog() {
		// Skips the dismiss when there is no dialog, when it is not showing, or when the activity
		// is already finishing.
		if (showMessagAlleDialog != null && showMessagAlleDialog.isShowing()
				&& !isFinishing()) {
			showMessagAlleDialog.dismissMessageDialog();
		}
	}
}
