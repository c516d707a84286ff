/*
 * Scans the local network for robots of the configured brain type and lets the user flash or
 * connect to one. doSearchRobot, called from onAttach, registers udpResultCallback and starts the
 * handler loop. Each message 0 sends a UDP discovery broadcast and reposts itself a second later
 * until sendTimes runs out, then ends the scanning UI. Replies are filtered in udpResultCallback,
 * turned into RobotBean objects and posted back as message 1, which names them and adds new ones
 * to the RobotIpAdapter list. List taps ask a robot to flash, the row button connects through the
 * activity's DalmeliaService, and stopScanRobot ends both the loop and the reply handling.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.braind.adapters.RobotIpAdapter;
import com.dalmelia.apdemo.control.MessageThread;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.dialog.ShowMessagDialog;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.net.InetAddress;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScanResultFragment extends Fragment implements View.OnClickListener {

	private View layout;
	private LayoutInflater inflater;

	private Button mBtnAddRobot;
	private Button mBtnBack;
	private ListView mRobotListView;
	private View mDeviceListLayout;
	private View mNoDeviceTipsLayut;
	private View mScanLayout;
	private TextView mScanningView;
	private ImageView mLoadingView;

	private AnimationDrawable mAnimation;
	private ShowMessagDialog showMessagDialog;

	private ScanC0Activity mScanActivity;

	private RobotIpAdapter adapter;

	/**
	 * Number of discovery broadcasts still to send; doSearchRobot resets it to 10.
	 */
	private int sendTimes = 10;
	/**
	 * While false, udpResultCallback drops every reply; doSearchRobot sets it and stopScanRobot
	 * clears it.
	 */
	private boolean isAttached = false;

	/**
	 * IP passed in through newInstance; a discovered robot with this IP is added to the list
	 * already marked selected.
	 */
	private String selectRobotIp = null;

	private Map<String, Object> mArgs;

	private OnFragmentInteractionListener mListener;

	/**
	 * The adapter calls this when a row's button is pressed; it connects at once, without the
	 * status check that onClick applies to the connect button.
	 */
	private OnItemButtOnClickListener onItemButtOnClickListener = new OnItemButtOnClickListener() {
		@Override
		public void onItemButtonOnClicked(RobotBean clickedRobot) {
			connectToRobotByIp(clickedRobot);
		}
	};

	/**
	 * The adapter calls this when a row is checked; it asks that robot to flash, the same as
	 * tapping the row.
	 */
	private OnItemCheckedListener onItemCheckedListener = new OnItemCheckedListener() {
		@Override
		public void onItemChecked(RobotBean clickedRobot) {
			sendFlashLightCommd(clickedRobot);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The selection is set before the type check, so a row whose item is not a RobotBean
			// still becomes selected but sends nothing.
			adapter.setSelectItem(position);
			Object compoundButton = adapter.getItem(position);
			if (!(compoundButton instanceof RobotBean))
				return;
			RobotBean robot = (RobotBean) adapter.getItem(position);
			sendFlashLightCommd(robot);
		}
	};

	/**
	 * Runs on the looper of the thread that built the fragment. Message 0 drives the broadcast
	 * loop and message 1 carries one RobotBean from udpResultCallback, so every list change
	 * happens here rather than in the UDP callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// sendTimes starts at 10 and messages run about one second apart, so ten
				// broadcasts go out; the eleventh message, about ten seconds after the first,
				// takes the else branch and ends the scan.
				if (sendTimes > 0) {
					mScanningView.setText(
							getString(Utils.getResourceIdByName("R.string.txt_c_scanning"), ""));
					sendTimes--;
					byte[] localIp = Utils.getLocalIp();
					String broadCastIp = Utils.getBroadCastIP(Utils.getLocalHostIp());
					LogMgr.d("#### getLocalHostIp = " + Utils.getLocalHostIp());
					LogMgr.d("#### getLocalHostIp = "
							+ Utils.bytesToString(localIp, localIp.length));
					// Each sub-version here is one less than the one sendFlashLightCommd uses for
					// the same brain type (5/6, 16/17, 32/33, 80/81); a brain type matching none
					// of the four checks keeps 0 and 5.
					int version = 0;
					int subVersion = 5;
					if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						version = 0;
						subVersion = 5;
					} else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						version = 0;
						subVersion = 16;
					} else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						version = 0;
						subVersion = 32;
					} else if (RobotClass.isCOMMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
						version = 0;
						subVersion = 80;
					}
					RobotEnum robotType = RobotClass.getSendRobotType(GlobalConfig.BRAIN_TYPE);
					LogMgr.d(">>>> BRAIN_TYPE = " + robotType.getValue());
					// Goes to the broadcast address of the local host and carries the local IP
					// bytes as payload, unlike the flash command, which sends an empty one.
					UDPAsyncTask.getAsyncTask().sendMore(broadCastIp, GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, localIp,
							robotType.getValue(), version, subVersion);
					// Reposting keeps the loop going; stopScanRobot removes this pending message
					// to end it early.
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					handler.removeMessages(0);
					if (mScanLayout != null) {
						mScanLayout.setVisibility(View.GONE);
					}
					if (mAnimation != null) {
						mAnimation.stop();
					}
					// The no-device tips replace the list only when nothing was found.
					if (adapter.getDataList() == null || adapter.getDataList().isEmpty()) {
						mDeviceListLayout.setVisibility(View.GONE);
						mNoDeviceTipsLayut.setVisibility(View.VISIBLE);
					}
				}
			} else if (msg.what == 1) {
				RobotBean robot = (RobotBean) msg.obj;
				// The name comes from getRobotNameByType and is empty for types outside C, M, S
				// and H.
				robot.name = getRobotNameByType(robot.type);
				// Duplicates are judged by RobotBean's equals through the list's contains, so a
				// repeated reply that equals a listed robot is not added again.
				if (!adapter.getDataList().contains(robot)) {
					// 将从机器上得到的信息添加到列表里
					if (robot.ip.equals(selectRobotIp)) {
						robot.isSelected = true;
					}
					adapter.addRobot(robot);
				}
			}
		}
	};

	public ScanResultFragment() {
		// Required empty public constructor;
	}

	private void setArgs(Map<String, Object> args) {
		mArgs = args;
	}

	private Map<String, Object> getArgs() {
		return this.mArgs;
	}

	/**
	 * Keeps the whole map for onResume and reads the preselected robot IP from it; a null map, or
	 * one without that key, leaves no robot preselected.
	 */
	public static ScanResultFragment newInstance(Map<String, Object> args) {
		ScanResultFragment fragment = new ScanResultFragment();
		fragment.setArgs(args);

		if (args != null && args.containsKey(ActivityConfigs.BUNDLE_KEY_ROBOT_IP)) {
			fragment.selectRobotIp = (String) args.get(ActivityConfigs.BUNDLE_KEY_ROBOT_IP);
		}

		return fragment;
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);

		// mScanActivity stays null unless the host is a ScanC0Activity, yet onResume, onClick and
		// both connect methods use it.
		if (context instanceof ScanC0Activity) {
			mScanActivity = (ScanC0Activity) context;
		}

		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(
					context.toString() + " must implement OnFragmentInteractionListener");
		}
		// Scanning starts on attach, before onCreateView builds the adapter, so the clearList in
		// doSearchRobot only matters if this instance is attached again with an adapter already
		// built.
		doSearchRobot();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The layout, its views and the adapter are built once and kept in fields, so a recreated
		// view reuses them along with the robots already found, while the loading animation
		// restarts every time.
		if (layout == null) {
			layout = inflater.inflate(
					Utils.getResourceIdByName("R.layout.fragment_scan_result_new"), container,
					false);

			mBtnAddRobot = (Button) layout
					.findViewById(Utils.getResourceIdByName("R.id.id_btn_add_robot"));
			mRobotListView = (ListView) layout
					.findViewById(Utils.getResourceIdByName("R.id.id_robot_list"));
			mBtnBack = (Button) layout.findViewById(Utils.getResourceIdByName("R.id.btn_back"));
			mDeviceListLayout = layout
					.findViewById(Utils.getResourceIdByName("R.id.id_content_layout"));
			mNoDeviceTipsLayut = layout
					.findViewById(Utils.getResourceIdByName("R.id.id_content_no_devices"));
			mScanLayout = layout.findViewById(Utils.getResourceIdByName("R.id.id_scanning_layout"));
			mScanningView = (TextView) layout.findViewById(Utils.getResourceIdByName("R.id.id_scanning"));
			mLoadingView = (ImageView) layout.findViewById(Utils.getResourceIdByName("R.id.id_loading_view"));

			mBtnBack.setOnClickListener(this);
			mBtnAddRobot.setOnClickListener(this);
			adapter = new RobotIpAdapter(getActivity());
			adapter.setOnItemButtOnClickListener(onItemButtOnClickListener);
			adapter.setOnItemCheckedListener(onItemCheckedListener);
			mRobotListView.setAdapter(adapter);
			mRobotListView.setOnItemClickListener(onItemClickListener);
		}
		showAnimation();
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getArgs() != null) {
			// Hands the creation arguments to the activity on every resume.
			mScanActivity.robotMap = getArgs();
		}
	}

	private void connectToRobotByIp(RobotBean robot) {
		final DalmeliaService service = mScanActivity.getDalmeliaService();
		// With no service bound yet the tap is ignored, before any loading dialog is shown.
		if (service == null) {
			return;
		}
		// Marks the connection as started by the user; the String overload leaves this flag
		// unchanged.
		MessageThread.isScanConnectByUser = true;
		showLoadingDialog();
		// Any connection already open to this IP is closed before the heartbeat is sent,
		// which happens after 500 ms on a new Timer thread.
		TimerTask timerTask = new TimerTask() {
			public void run() {
				if (service.isConnected(robot.ip)) {
					service.closeAllConnection();
				}
				service.sendHeartBeatMessage(robot);
			}
		};
		if (service != null) {
			service.notifyOnStartConnect();
		}

		Timer timer = new Timer();
		timer.schedule(timerTask, 500);
	}

	/**
	 * 根据ip地址获取RobotBean对象.
	 */
	public RobotBean getRobotByIp(String ip) {
		RobotBean robot = null;
		if (adapter != null) {
			robot = adapter.getRobotByIp(ip);
		}
		return robot;
	}

	/**
	 * 根据IP地址连接机器人.
	 */
	public void connectToRobotByIp(String ip) {
		final DalmeliaService service = mScanActivity.getDalmeliaService();
		if (service == null) {
			return;
		}
		showLoadingDialog();
		// Unlike the RobotBean overload, the robot is taken from the adapter's current list by IP,
		// and the timer task reads it 500 ms later.
		RobotBean robot = adapter.getRobotByIp(ip);
		TimerTask timerTask = new TimerTask() {
			public void run() {
				if (service.isConnected(robot.ip)) {
					service.closeAllConnection();
				}
				service.sendHeartBeatMessage(robot);
			}
		};
		if (service != null) {
			service.notifyOnStartConnect();
		}
		Timer timer = new Timer();
		timer.schedule(timerTask, 500);
	}

	/**
	 * A new dialog is made on every call, and dismissLoadingDialog only reaches the latest one.
	 */
	private void showLoadingDialog() {
		showMessagDialog = new ShowMessagDialog(getActivity(),
				Utils.getResourceIdByName("R.drawable.braind_icon_connection"),
				Utils.getResourceIdByName("R.string.txt_brain_d_connection_d"), true);
		showMessagDialog.showDialog();
	}

	public void dismissLoadingDialog() {
		if (showMessagDialog != null) {
			showMessagDialog.dismissDiolog();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Keeps the connecting dialog from outliving the fragment.
		dismissLoadingDialog();
	}

	/**
	 * Sent to one robot's IP with an empty payload; on a C brain, for example, it sends version 0
	 * and sub-version 6.
	 */
	private void sendFlashLightCommd(RobotBean robot) {
		int version = 0;
		/** 发送闪灯指令 */
		int subVersion = 6;
		if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			version = 0;
			subVersion = 6;
		} else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			version = 0;
			subVersion = 17;
		} else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			version = 0;
			subVersion = 33;
		} else if (RobotClass.isCOMMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			version = 0;
			subVersion = 81;
		}
		RobotEnum robotType = RobotClass.getSendRobotType(GlobalConfig.BRAIN_TYPE);
		UDPAsyncTask.getAsyncTask().sendMore(robot.ip, GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, new byte[] {}, robotType.getValue(),
				version, subVersion);
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// From here on, late UDP replies are ignored and no further broadcasts are sent.
		stopScanRobot();
		mListener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Scanning stops before state is saved; in this class only onAttach starts it again.
		stopScanRobot();
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Resource IDs are looked up by name on each click and compared in turn; the back button
		// finishes the activity before it stops the scan.
		if (v.getId() == Utils.getResourceIdByName("R.id.btn_back")) {
			mScanActivity.finish();
			stopScanRobot();
		} else if (v.getId() == Utils.getResourceIdByName("R.id.id_btn_add_robot")) {
			stopScanRobot();
			mScanActivity.switchFragment(C0Constants.FRAGMENT_ACTION_ADD_ROBOT, null);
		} else if (v.getId() == Utils.getResourceIdByName("R.id.id_btn_connect")) {
			// Uses only the selected robot; status 1 shows a toast instead of connecting.
			RobotBean robot = adapter.getSelectedItem();
			if (robot != null) {
				if (robot.status == 1) {
					Toast.makeText(mScanActivity, this.getText(Utils.getResourceIdByName("R.string.txt_inavailable")),
							Toast.LENGTH_LONG).show();
				} else {
					connectToRobotByIp(robot);
				}
			}
		}
	}

	/**
	 * 搜索机器人.
	 */
	private void doSearchRobot() {
		// Resets the broadcast count to 10 and re-enables reply handling before the first message
		// 0 is posted with no delay.
		sendTimes = 10;
		isAttached = true;
		if (adapter != null) {
			adapter.clearList();
		}
		// Registered with the shared UDPAsyncTask; stopScanRobot leaves it registered, and the
		// isAttached flag gates it instead.
		UDPAsyncTask.getAsyncTask().addUDPResultCallback(udpResultCallback);
		handler.sendEmptyMessage(0);
	}

	private void showAnimation() {
		if (mLoadingView != null) {
			mLoadingView.setImageResource(Utils.getResourceIdByName("R.drawable.load_animation_list"));
			// The cast holds only while the drawable resource is an animation list.
			mAnimation = (AnimationDrawable) mLoadingView.getDrawable();
			mAnimation.start();
		}
	}

	private UDPAsyncTask.UDPResultCallback udpResultCallback = new UDPAsyncTask.UDPResultCallback() {
		private RobotBean robot;

		@Override
		public void onSuccess(InetAddress inetAddress, int port, byte[] data) {
			// Replies on the camera and display-window ports and data that fails
			// Utils.isValidateData are ignored, as is everything received after stopScanRobot.
			if (!isAttached || port == GlobalConfig.UDP_PORT_TYPE_CAMERA || port == GlobalConfig.UDP_PORT_TYPE_DISPLAYWINDOW || !Utils.isValidateData(data)) {
				return;
			}
			LogMgr.d("#### udpResultCallback  onSuccess InetAddress = "
					+ (inetAddress == null ? null : inetAddress.getHostAddress()) + " data = "
					+ Utils.bytesToString(data, data.length));
			// Needs a sender address and at least 15 bytes, so the length check below always
			// passes and byte 4 is always read as the robot type.
			if (inetAddress == null || data.length < 15) {
				return;
			}
			int brainType = GlobalConfig.BRAIN_TYPE;
			boolean isSameType = false;
			int connectRobotType = 0;
			if (data.length > 12) {
				connectRobotType = Utils.byte2Int(data[4]);
			}
			if (RobotClass.isCBranDRobot(brainType)) {
				// Byte 5 must be 0xa0 for every brain type, and byte 6 must match it: 5 for C,
				// 0x10 for M (plus matchRobotType on byte 4), 0x20 for S and 0x50 for H. A brain
				// type matching none of these checks never sets isSameType, so all its replies are
				// dropped.
				if (Utils.byte2Int(data[5]) == 0xa0 && Utils.byte2Int(data[6]) == 5) {
					isSameType = true;
				}
			} else if (RobotClass.isMBranDRobot(brainType)) {
				if (Utils.byte2Int(data[5]) == 0xa0 && Utils.byte2Int(data[6]) == 0x10
						&& RobotClass.matchRobotType(connectRobotType, brainType)) {
					isSameType = true;
				}
			} else if (RobotClass.isSBranDRobot(brainType)) {
				if (Utils.byte2Int(data[5]) == 0xa0 && Utils.byte2Int(data[6]) == 0x20) {
					isSameType = true;
				}
			} else if (RobotClass.isHBranDRobot(brainType)) {
				if (Utils.byte2Int(data[5]) == 0xa0 && Utils.byte2Int(data[6]) == 0x50) {
					// For H, an H0 brain accepts an H0 robot, and any H brain accepts H1 or H2
					// robots.
					if (brainType == RobotEnum.H0.getValue()
							&& connectRobotType == RobotEnum.H0.getValue()) {
						isSameType = true;
					} else if (connectRobotType == RobotEnum.H1.getValue()
							|| connectRobotType == RobotEnum.H2.getValue()) {
						isSameType = true;
					}
				}
			}
			if (!isSameType) {
				return;
			}
			byte[] appData = DataProcess.getData(data);
			String firmwareVersion = "";
			// The firmware version comes from the first four bytes of the unwrapped payload only
			// when it has more than four bytes; otherwise it stays empty.
			if (appData != null && appData.length > 4) {
				byte[] b = new byte[] { appData[0], appData[1], appData[2], appData[3] };
				firmwareVersion = DataProcess.byte4ToVersionFomart(b);
			}
			RobotBean robot = new RobotBean(inetAddress.getHostAddress(), Integer.valueOf(data[15]),
					firmwareVersion, "", connectRobotType);
			// Posting to the handler moves the list update into handleMessage as message 1.
			handler.sendMessage(handler.obtainMessage(1, robot));
		}

		@Override
		public void onFailure(String string) {
			LogMgr.d("#### udpResultCallback  onFailure string = " + string);
		}
	};

	private String getRobotNameByType(int type) {
		String name = "";
		// Any exception from getString leaves the name empty, as does a type outside the four
		// families.
		try {
			if (RobotClass.isCBranDRobot(type)) {
				name = getString(Utils.getResourceIdByName("R.string.txt_brain_d_robot_c"));
			} else if (RobotClass.isMBranDRobot(type)) {
				name = getString(Utils.getResourceIdByName("R.string.txt_brain_d_robot_m"));
			} else if (RobotClass.isSBranDRobot(type)) {
				name = getString(Utils.getResourceIdByName("R.string.txt_brain_d__robot_s"));
			} else if (RobotClass.isHBranDRobot(type)) {
				name = getString(Utils.getResourceIdByName("R.string.txt_brain_d_robot_h"));
			}
		} catch (Exception e) {
		}
		return name;
	}

	/**
	 * Leaves the animation running and the scanning layout visible; only the end of the loop in
	 * handleMessage changes those.
	 */
	private void stopScanRobot() {
		isAttached = false;
		handler.removeMessages(0);
	}

	/**
	 * Implemented by onItemButtOnClickListener above and handed to the adapter in onCreateView.
	 */
	public interface OnItemButtOnClickListener {
		public void onItemButtonOnClicked(RobotBean clickedRobot);
	}

	public interface OnItemCheckedListener {
		public void onItemChecked(RobotBean clickedRobot);
	}

}
