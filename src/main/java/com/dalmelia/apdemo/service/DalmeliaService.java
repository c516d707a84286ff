/*
 * Runs in the background and drives the tablet's connection to a robot: it splits a scanned QR
 * string into hotspot name, password and an optional router name, joins the matching Wi‑Fi
 * network, announces itself by UDP, and opens the TCP keep-alive link when a fitting UDP reply
 * arrives. Connectivity broadcasts, local broadcasts and the UDP result callback all feed one set
 * of fields (ssid, wifiNetType, boo, sendFirst, isfirst, inOffLine). Those fields are also written
 * by the Wi‑Fi connect thread, while timeouts and UI steps are serialized through a HandlerUtils
 * on the main looper. Outcomes reach the UI as DialogActivity intents, ScanQRAsyncTask callbacks,
 * QTJni signals and threeExtensionContext notifications. When MessageHandler reports the TCP
 * channel down, fiveSecondReconnect and offLineConnect rebuild the link from values kept in
 * SharedPreferences.
 */
package com.dalmelia.apdemo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.apdemo.activity.DialogActivity;
import com.dalmelia.apdemo.activity.ScanActivity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.apdemo.control.MessageHandler;
import com.dalmelia.apdemo.control.MessageThread;
import com.dalmelia.apdemo.control.SendBroadcastThread;
import com.dalmelia.apdemo.control.SendMessageAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.DialogEventCallback;
import com.dalmelia.apdemo.qt.QTJni;
import com.dalmelia.apdemo.receiver.ScreenBroadcastReceiver;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.ActivityUtils;
import com.dalmelia.apdemo.util.CallbackConfig;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.HandlerUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.SharedPreferencesUtils;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.util.WIFIUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.List;

public class DalmeliaService extends Service implements
		ScanActivity.WifiCallback, MessageHandler.TCPConnectState {
	/**
	 * Set to the running instance in init, so other classes can reach this service without
	 * binding.
	 */
	public static DalmeliaService service;
	/**
	 * Message codes for the switch in setHandler. 1 is the Wi‑Fi failure timeout, 2 is hotspot not
	 * found, 5 is a TCP drop, 6 parses a QR string, 8 re-enables the saved network, 9 is the
	 * five-second reconnect deadline, 10 is success, 11 shows a failure, and 12 counts scans that
	 * missed the hotspot.
	 */
	private static final int HANDLER_1 = 1;
	private static final int HANDLER_2 = 2;
	private static final int HANDLER_3 = 3;
	private static final int HANDLER_4 = 4;
	private static final int HANDLER_5 = 5;
	private static final int HANDLER_6 = 6;
	private static final int HANDLER_7 = 7;
	private static final int HANDLER_8 = 8;
	private static final int HANDLER_9 = 9;
	private static final int HANDLER_10 = 10;
	private static final int HANDLER_11 = 11;
	private static final int HANDLER_12 = 12;
	private static final int HANDLER_14 = 14;
	// 通知scratch扫码连接结果
	private static final int HANDLER_MSG_NOTIFY_SCRATCH_CONN_SUCCESS = 13;

	/**
	 * Local broadcast action that makes LocalBroadcastReceiver call offLineConnect.
	 */
	public static final String SEND_OFFLINE_CONNECT_MESSAGE = "send_offline_connect_message";

	/**
	 * Values for the "type" extra of DialogActivity: 1 is the loading dialog, 2 is the Wi‑Fi
	 * prompt (showWIFIDialog), 3 is the error prompt (showPromptDialog).
	 */
	private static final int TYPE_1 = 1;
	private static final int TYPE_2 = 2;
	private static final int TYPE_3 = 3;
	// 解析出二维码信息
	public static final String SEND_QR_MESSAGE = "send_qr_message";
	private WifiManager wifiManager; // wifi管理器
	private String ssidQR; // 二维码中wifi名称
	private String pasQR; // 二维码中wifi密码
	/**
	 * Becomes true only after the robot acknowledges router credentials in mode 2. On the next
	 * connect, sendMessage2Robot then sends the QR credentials with sub-command 1 instead of the
	 * router credentials.
	 */
	private boolean boo = false; // 判断是不是主动去重连接wifi
	private boolean firstChaining = false;
	/**
	 * Scan results are searched for ssid only while this is true. startQRScan sets it; the
	 * HANDLER_1 timeout and sendMessage2Robot clear it.
	 */
	private boolean isProcWifiScanResult = false;
	private String wifiName; // wifi名称
	private String wifiPas; // wifi密码
	// 判断是第一次自动重连还是后面再去连接
	private boolean isConnect = true;

	private int wifiType; // 连接wifi类型
	// 1：pad直连机器人热点，2：机器人热点而pad连接路由器，3：机器人连接路由器
	private int wifiNetType;

	/**
	 * Lets sendTCPKeepLiveMessage start the keep-alive only once per attempt. analysisQR,
	 * offLineConnect, closeAllConnection, sendHeartBeatMessage and pullUpHeartBeat set it back to
	 * true.
	 */
	private boolean isfirst = true;
	/**
	 * Lets sendMessage send one UDP announce. Any UDP reply or UDP failure sets it back to true.
	 */
	private boolean sendFirst = true;
	/**
	 * 认为机器人下线
	 */
	private boolean isOffLine = false;

	/**
	 * Network id from addNetwork or from an existing configuration. A negative value means the add
	 * failed; HANDLER_8 re-enables this id.
	 */
	private int wifiIsAdd = 0;
	/**
	 * Number of scans in a row in which ssid was not listed; analysisQR and sendMessage2Robot
	 * reset it.
	 */
	private int wifiIsOpen = 0;

	private LocalBroadcastManager localBroadcastManager;
	private LocalBroadcastReceiver broadcastReceiver;
	private NetworkChangedReceiver changedReceiver;
	private ScreenBroadcastReceiver screenBroadcastReceiver;

	/**
	 * Target of the latest chainingWIFI call, compared with the connected SSID on every
	 * connectivity change.
	 */
	private String ssid;
	private String pas;

	/**
	 * Value from WIFIUtils.getSecurity for ssid; 0 sends chainingWIFI to a scan first.
	 */
	private int security;
	/**
	 * Set by inOffLine(). While true, the network receiver only refreshes QUADS, sendMessage sends
	 * nothing, and UDP replies other than the A1 and F0 frames are ignored. analysisQR and
	 * offLineConnect clear it.
	 */
	private boolean inOffLine = false;

	private DalmeliaBinder dalmeliaBinder = new DalmeliaBinder();
	/**
	 * Robot passed to sendHeartBeatMessage; channelActiveTCP takes its version and type when it is
	 * set.
	 */
	private RobotBean brainDRobot;

	@Override
	public IBinder onBind(Intent intent) {
		LogMgr.e("onBind");
		return dalmeliaBinder;
	}

	public class DalmeliaBinder extends Binder {

		public DalmeliaService getService() {
			return DalmeliaService.this;
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogMgr.startExportLog();
		init();
		testLog("lz", "启动service");
	}

	/**
	 * Bound to the main looper, so every handler case runs on the main thread, even when posted
	 * from the Wi‑Fi thread or from UDP callbacks.
	 */
	HandlerUtils handler = new HandlerUtils(Looper.getMainLooper());

	/**
	 * Registers all three receivers and the TCP state listener, switches Wi‑Fi on, and only then
	 * installs the message callback through setHandler.
	 */
	private void init() {
		this.ssid = null;
		service = this;
		registerLocalBroadcastReceiver();
		registerWIFIReceiver();
		registerListener();
		MessageHandler.setTCPConnectState(this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		// The enable request is not awaited; later flows check isWifiEnabled again and ask the
		// user to rescan if Wi‑Fi is still off.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		LogMgr.d("状态" + wifiManager.getWifiState());
		setHandler();
	}

	/**
	 * Closes any open DialogActivity by broadcast, then starts a type-3 one holding the text and
	 * errorType. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
	 * context.
	 */
	private void showPromptDialog(String info, int type) {
		closeDialog();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getApplicationContext(), DialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", TYPE_3);
		bundle.putString("message", info);
		bundle.putInt("errorType", type);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Unlike the other dialogs, this starts the activity from ScanQRAsyncTask's context and does
	 * not close an open dialog first.
	 */
	private void showWIFILoadingDialog() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getApplicationContext(), DialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", TYPE_1);
		intent.putExtras(bundle);
		ScanQRAsyncTask.getAsyncTask().mContext.startActivity(intent);
	}

	// 测试打印log
	private void testLog(String type, String message) {
		LogMgr.d(message);
		if (TCPAsyncTask.getAsyncTask().connectState != null) {
			TCPAsyncTask.getAsyncTask().connectState.updateData(type + ":"
					+ message);
		}
	}

	/**
	 * Replaces any open dialog with a type-2 prompt carrying the network name and the current
	 * wifiType.
	 */
	private void showWIFIDialog(String name) {
		closeDialog();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getApplicationContext(), DialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", TYPE_2);
		bundle.putString("wifiName", name);
		bundle.putInt("wifiType", wifiType);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 注册WIFI广播接收器 **/
	private void registerWIFIReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		changedReceiver = new NetworkChangedReceiver();
		registerReceiver(changedReceiver, intentFilter);
	}

	/**
	 * 
	 * @用途： 1)网络连接断开； 2)网络连接成功； 3)wifi打开与关闭；
	 */
	public class NetworkChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogMgr.d(">>>>>>>>NetworkChangedReceiver: action = "
					+ intent.getAction() + "  isConnect = " + isConnect);

			// 进入后台不再接受广播
			if (inOffLine) {
				LogMgr.d("进入后台不再接受广播");
				LogMgr.d(">>>>>>>>NetworkChangedReceiver: QUADS1 = "
						+ Utils.bytesToString(GlobalConfig.QUADS));

				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
						.getAction())) {
					// The broadcast address depends on the current network, so it is refreshed
					// even while the normal flow is paused.
					GlobalConfig.QUADS = WIFIUtils
							.getBroadcastAddress(getApplication());
					LogMgr.d(">>>>>>>>NetworkChangedReceiver: QUADS2 = "
							+ Utils.bytesToString(GlobalConfig.QUADS));
				}

				return;
			}
			// wifi状态发生变化会调用
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// Every Wi‑Fi state change closes TCP. UDP sockets are closed as well once
				// isConnect is false, which is after a success, a drop or a failure.
				TCPAsyncTask.getAsyncTask().close();
				if (!isConnect) {
					UDPAsyncTask.getAsyncTask().closeAllSocket();
				}

			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {// 网络状态发生变化会调用

				GlobalConfig.QUADS = WIFIUtils
						.getBroadcastAddress(getApplication());
				LogMgr.d(">>>>>>>>NetworkChangedReceiver: QUADS3 = "
						+ Utils.bytesToString(GlobalConfig.QUADS));
				// 检测F12版本升级
				ScanQRAsyncTask.getAsyncTask().getVersionUpdator()
						.checkF12Update();
				if (isConnect) {
					NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(
									WifiManager.EXTRA_NETWORK_INFO); // 获得网络连接信息
					if (networkInfo != null) {
						boolean isReSendMessage = true;
						NetworkInfo.State state = networkInfo.getState(); // 获取网络连接状态
						if (NetworkInfo.State.CONNECTED == state) {// 如果是已连接
							WifiInfo wifiinfo = wifiManager.getConnectionInfo();
							LogMgr.d(">>>>WifiInfo:" + wifiinfo);
							String connectedSSID = null;
							if (wifiinfo != null) {
								connectedSSID = wifiinfo.getSSID();
							}
							// WifiInfo.getSSID returns UTF‑8 names in quotes, so the target gets
							// quotes too: ssid ab‑1 is compared as "ab‑1" with the quotes. If ssid
							// is null, this yields "null" in quotes, and the check below blocks
							// the retry.
							String tmpSsid = "\"" + ssid + "\"";
							LogMgr.d(">>>>tmpSsid =" + tmpSsid
									+ " connectedSsid = " + connectedSSID
									+ "  DialogActivity.isNext = "
									+ ActivityConfigs.isNext);
							// Announcing starts only after analysisQR has set isNext and the
							// device is on the target network. In every other connected or
							// disconnected state, isReSendMessage stays true and HANDLER_8 retries
							// enabling wifiIsAdd.
							if (ActivityConfigs.isNext) {
								if (tmpSsid.equals(connectedSSID)) {
									isReSendMessage = false;

									sendMessage2Robot();
								}
							}
						}

						if (ssid == null || "".equals(ssid.trim())) {
							isReSendMessage = false;
						}
						LogMgr.d(">>>> isReSendMessage =" + isReSendMessage);
						if (isReSendMessage) {
							// The pending HANDLER_8 is removed first, so rapid broadcasts leave at
							// most one retry queued.
							handler.removeMessages(HANDLER_8);
							handler.sendEmptyMessage(HANDLER_8);
						}
					}
					firstChaining = true;
				}

			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION
					.equals(intent.getAction())) {
				LogMgr.d(">>>> NetworkChangedReceiver  ssid = " + ssid);
				if (ssid == null || "".equals(ssid.trim())) {
					LogMgr.d(">>>> NetworkChangedReceiver  ssid = " + ssid);
					return;
				}

				if (isProcWifiScanResult) {
					List<ScanResult> list = wifiManager.getScanResults();
					LogMgr.d(">>>> NetworkChangedReceiver ScanResult size = "
							+ list.size());
					// ScanResult.SSID has no quotes, so it is compared with ssid directly. A match
					// restarts chainingWIFI, which now sees the network.
					for (ScanResult result : list) {
						LogMgr.d(">>>> NetworkChangedReceiver ScanResult ssid = "
								+ result.SSID);
						if (result.SSID.equals(ssid)) {
							LogMgr.e("存在当前WIFI");
							chainingWIFI(ssid, pas);
							return;
						}
					}
					// Each scan without the target posts HANDLER_12; the second such scan turns
					// into a "hotspot not found" failure.
					handler.sendEmptyMessage(HANDLER_12);
				} else {
					LogMgr.d(">>>> NetworkChangedReceiver  isProcWifiScanResult = "
							+ isProcWifiScanResult);
				}
			}
		}

	}

	/**
	 * Uses LocalBroadcastManager, so only broadcasts sent inside this app process reach the
	 * receiver.
	 */
	private void registerLocalBroadcastReceiver() {
		LogMgr.d("注册广播");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SEND_QR_MESSAGE);
		intentFilter.addAction(SEND_OFFLINE_CONNECT_MESSAGE);
		broadcastReceiver = new LocalBroadcastReceiver();
		localBroadcastManager = LocalBroadcastManager
				.getInstance(getApplicationContext());
		localBroadcastManager.registerReceiver(broadcastReceiver,
				intentFilter);
	}

	/**
	 * Screen on/off, unlock and locale changes are handled by ScreenBroadcastReceiver, which is
	 * unregistered in onDestroy.
	 */
	private void registerListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		screenBroadcastReceiver = new ScreenBroadcastReceiver();
		registerReceiver(screenBroadcastReceiver, filter);
	}

	public class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogMgr.d("接收广播");
			if (intent.getAction().equals(SEND_QR_MESSAGE)) {
				LogMgr.d("SEND_QR_MESSAGE");
				if (intent == null || intent.getStringExtra("result") == null) {
					return;
				}
				testLog("result", intent.getStringExtra("result"));
				Message message = new Message();
				message.what = HANDLER_6;
				message.obj = intent.getStringExtra("result");
				handler.sendMessageDelayed(message, 500);

			} else if (intent.getAction().equals(SEND_OFFLINE_CONNECT_MESSAGE)) {
				LogMgr.d("SEND_OFFLINE_CONNECT_MESSAGE");
				offLineConnect();
			}
		}

	}

	@Override
	public void onDestroy() {
		LogMgr.d(">>>>>>>> AbiliService onDestroy");
		unregisterReceiver(changedReceiver);
		unregisterReceiver(screenBroadcastReceiver);
		ClientDataProcess.getDataProcess().closeTimer();
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(broadcastReceiver);
		}
		LogMgr.stopExportLog();
		super.onDestroy();
	}

	/**
	 * 解析二维码
	 * 
	 * @param str
	 *            二维码
	 */
	private void analysisQR(String str) {
		// Expects "ssid,password" for a robot hotspot or "ssid,password,router" for a robot on a
		// router. For example "ab‑XY,pw" goes to getPadWIFIRobotNoWIFI, "ab‑XY,pw,Home" goes to
		// getPadWIFIRobotWIFI, and one or four parts give error 6. First it resets sendFirst,
		// isfirst and inOffLine so this scan may announce and start a keep-alive, and registers
		// resultCallback before anything is sent.
		LogMgr.e("开始解析二维码");
		MessageHandler.isReceive = false;
		MessageThread.isScanConnectByUser = true;
		GlobalConfig.IS_CANCEL_CONNECT = false;
		inOffLine = false;
		isfirst = true;
		sendFirst = true;

		UDPAsyncTask.getAsyncTask().addUDPResultCallback(resultCallback);
		SendBroadcastThread.getBroadcastThread().closeHandler();
		ActivityConfigs.isNext = true;
		String messages[] = str.split(",");
		wifiIsOpen = 0;
		if (messages.length >= 2) {
			isConnect = true;
			ssidQR = messages[0];
			pasQR = messages[1];

			// A false result has already been reported through notifyOnScanQRFailure, so nothing
			// more is done.
			boolean isMatched = setRobotType(ssidQR);
			if (isMatched) {
				if (messages.length == 2) {
					getPadWIFIRobotNoWIFI(messages);
				} else if (messages.length == 3) {
					getPadWIFIRobotWIFI(messages);
				} else {
					this.notifyOnScanQRFailure(6,
							"二维码错误，请重新生成");
					testLog("lz", "二维码错误，请重新生成");
				}
			}
		} else {
			this.notifyOnScanQRFailure(6,
					"二维码错误，请重新生成");
			testLog("lz", "扫描的不是二维码");
		}

	}

	/**
	 * 设置机器人类型
	 * 
	 * @param ssid
	 */
	private boolean setRobotType(String ssid) {
		// If IS_SET_ROBOT_TYPE is off, any parsed type passes; otherwise RobotClass must accept it
		// or error 9 is sent. Both failure paths return false after notifying. The parameter hides
		// the ssid field.
		boolean isMatched = true;
		// The robot type is taken from the second '-' separated part of the hotspot SSID. An SSID
		// without '-' is rejected as an invalid code.
		String[] array = ssid.split("-");
		if (array.length < 2) {
			this.notifyOnScanQRFailure(6, "二维码错误，请重新生成");
			return false;
		}
		int robotType = Utils.analysisRobotType(array[1]);
		LogMgr.d("解析出来的机器人类型:" + robotType);
		if (GlobalConfig.IS_SET_ROBOT_TYPE) {
			if (!RobotClass.matchRobotByScanQRCode(robotType)) {
				this.notifyOnScanQRFailure(9, "机器人类型不匹配");
				isMatched = false;
			}
		}
		return isMatched;
	}

	/**
	 * 机器人连接路由器
	 * 
	 * @param messages
	 */
	private void getPadWIFIRobotWIFI(String[] messages) {
		// Robot is on a router. If Wi‑Fi is off, it is only switched on and the user must scan
		// again. If the device is already on the router named in messages[2], the QR credentials
		// are announced at once with sub-command 1. Otherwise the user is asked to join that
		// router. All branches with Wi‑Fi on set mode 3.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			testLog("lz", "没有打开WIFI，请打开后重新扫描");
		} else {
			if (WIFIUtils.isWifiConnected(getApplicationContext())) {
				// Quotes are stripped because the router name in the QR text has none.
				String name = wifiManager.getConnectionInfo().getSSID()
						.replace("\"", "");
				if (isConnectSameSsid(name, messages[2])) {
					showWIFILoadingDialog();
					testLog("lz",
							"4  机器人和pad链接的是相同路由器，可以直接通讯");
					wifiNetType = 3;
					sendMessage(ssidQR, pasQR, 0, 1);
				} else {
					testLog("lz",
							"5  机器人路由器，pad WIFI可用，pad链接机器人所在的路由器");
					wifiNetType = 3;
					showWIFIDialog(messages[2]);
				}
			} else {
				testLog("lz",
						"6  机器人路由器，pad WIFI不可用，pad链接机器人所在的路由器");
				wifiNetType = 3;
				showWIFIDialog(messages[2]);
			}
		}
	}

	/**
	 * 机器人热点，无路由器
	 * 
	 * @param messages
	 */
	private void getPadWIFIRobotNoWIFI(String[] messages) {
		// Robot is hotspot only. On the hotspot already: empty announce in mode 1. On another
		// network: its name and security become wifiName and wifiType for mode 2 and a prompt is
		// shown. Not connected: joins the hotspot directly in mode 1.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			testLog("lz", "没有打开WIFI，请打开后重新扫描");
		} else {
			if (WIFIUtils.isWifiConnected(getApplicationContext())) {
				// 判断APP的WIFI是和要连接的设备是否是同一个SSID
				// 判断要连接的WIFI与当前的WIFI相等
				String name = wifiManager.getConnectionInfo().getSSID();
				// Here both sides keep the quotes that getSSID adds.
				String ssid_name = "\"" + messages[0] + "\"";
				if (isConnectSameSsid(name, ssid_name)) {
					showWIFILoadingDialog();
					wifiNetType = 1;
					testLog("lz", "1   机器人热点，pad链接机器人热点");
					sendMessage("", "", 0, 0);
				} else {
					testLog("lz", "2   机器人热点，pad链接路由器");
					wifiName = wifiManager.getConnectionInfo().getSSID()
							.replace("\"", "");
					wifiType = WIFIUtils
							.getCurrentSecurity(getApplicationContext());
					wifiNetType = 2;
					boo = false;
					showWIFIDialog(wifiName);
				}
			} else {
				showWIFILoadingDialog();
				testLog("lz", "3    机器人热点，pad WIFI不可用");
				wifiNetType = 1;
				chainingWIFI(messages[0], messages[1]);
			}
		}
	}

	// 连接WIFI
	private void chainingWIFI(final String ssid, final String pas) {

		// Fields are set before the thread starts, because the thread and the scan-result handler
		// read them. The thread drops the current network, then picks a scan when security is 0,
		// the addNetwork path below API 23, or chainingWIFIV6 otherwise.
		this.ssid = ssid;
		this.pas = pas;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 断开已连接的wifi
				WIFIUtils.disconnectWifi(getApplicationContext());
				security = WIFIUtils.getSecurity(getApplicationContext(), ssid);
				LogMgr.d("wifi加密类型:" + security);
				if (security == 0) {
					startQRScan();
				} else if (Utils.getSystemVersion() < 23) {
					chainingWIFIV5();
				} else {
					chainingWIFIV6();
				}

			}
		}).start();
		// Each call restarts the 40‑second deadline. If nothing cancels it, HANDLER_1 reports
		// error 4.
		handler.removeMessages(HANDLER_1);
		handler.sendEmptyMessageDelayed(HANDLER_1, 40000L);
	}

	/**
	 * 40秒超时取消
	 */
	public void cancelWifi40STimeout() {
		handler.removeMessages(HANDLER_1);
	}

	/**
	 * Scan results are processed only when this flag is set, in NetworkChangedReceiver.
	 */
	private void startQRScan() {
		LogMgr.d("开始扫描");
		isProcWifiScanResult = true;
		wifiManager.startScan();
	}

	private void chainingWIFIV5() {
		LogMgr.e("ssid:" + ssid + "    security:"
				+ security);
		// addNetwork returns ‑1 on failure, which fails at once through HANDLER_1. Otherwise the
		// network is enabled with disableOthers true, so it is preferred over the rest.
		wifiIsAdd = wifiManager.addNetwork(WIFIUtils.createWifiInfo(
				getApplicationContext(), ssid, pas, security));
		LogMgr.d("wifiIsAdd:" + wifiIsAdd);
		wifiManager.saveConfiguration();
		if (wifiIsAdd < 0) {
			handler.sendEmptyMessage(HANDLER_1);
		} else {
			wifiManager.enableNetwork(wifiIsAdd, true);
		}

	}

	/**
	 * Tries to remove a saved configuration with this name and then looks again. If it is still
	 * there, its existing id is enabled; if it is gone, a fresh one is added through
	 * chainingWIFIV5.
	 */
	private void chainingWIFIV6() {
		LogMgr.e("chainingWIFIV6 ssid:" + ssid);
		LogMgr.e("chainingWIFIV6 pas:***");
		WifiConfiguration conf = WIFIUtils.isExsits(getApplicationContext(),
				ssid);
		if (conf != null) {
			LogMgr.d("移除WIFI:" + ssid);
			wifiManager.removeNetwork(conf.networkId);
		}

		conf = WIFIUtils.isExsits(getApplicationContext(), ssid);

		if (conf == null) {
			LogMgr.d("列表不存在：" + ssid);
			chainingWIFIV5();
		} else {
			LogMgr.d("列表存在：" + ssid);
			wifiIsAdd = conf.networkId;
			LogMgr.d("chainingWIFIV6 wifiIsAdd:" + wifiIsAdd);
			wifiManager.enableNetwork(wifiIsAdd, true);
		}

	}

	private void setHandler() {
		handler.setHandler(new HandlerUtils.IHandler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_1:// Wifi连接失败
					// The timeout also stops scan handling and any queued re-enable of the
					// network.
					notifyOnScanQRFailure(4,
							"WIFI连接失败,请重新操作");
					isProcWifiScanResult = false;
					handler.removeMessages(HANDLER_1);

					handler.removeMessages(HANDLER_8);

					break;
				case HANDLER_2:
					// WIFI热点没有找到
					notifyOnScanQRFailure(5,
							"WIFI热点没有找到");
					handler.removeMessages(HANDLER_1);
					handler.removeMessages(HANDLER_8);
					break;

				case HANDLER_5:// 连接中断
					// msg.obj is the Integer channel id from notifyOnScanDiscontinue.
					if (ActivityConfigs.isCancel) {
						closeDialog();
					}
					isConnect = false;
					ScanQRAsyncTask.getAsyncTask().onDiscontinue((Integer) msg.obj);
					break;
				case HANDLER_6:// 正常扫描扫码之后

					analysisQR((String) msg.obj);
					break;
				case HANDLER_9:
					// Posted 5 s ahead by fiveSecondReconnect and removed when the reconnect
					// succeeds. If it fires, the failure is reported and both the broadcast
					// handler and TCP are closed.
					if (!GlobalConfig.IS_RECONNECT) {
						LogMgr.d("不需要5秒重连");
						return;
					}
					LogMgr.e("5秒重连失败");
					GlobalConfig.IS_RECONNECT = true;
					ScanQRAsyncTask.getAsyncTask().onFailure(
							CallbackConfig.ON_AUTO_RECONNECT_FAILURE,
							"5秒重连失败");
					SendBroadcastThread.getBroadcastThread().closeHandler();
					TCPAsyncTask.getAsyncTask().close();
					break;
				case HANDLER_8:

					// Re-enables the network id last added or found, for a connectivity change
					// that did not land on the target.
					handler.removeMessages(HANDLER_8);
					wifiManager.enableNetwork(wifiIsAdd, true);
					LogMgr.d("正在连接WIFI：" + ssid + " wifiIsAdd:" + wifiIsAdd);

					break;
				case HANDLER_MSG_NOTIFY_SCRATCH_CONN_SUCCESS:
					// Posted from HANDLER_10, so the Scratch success notification comes after
					// onSuccess.
					notifyScratchSuccess(ScanQRAsyncTask.getAsyncTask()
							.getConnectedRobotType());
					break;
				case HANDLER_10:

					LogMgr.d("####  connect Success = APP_TYPE2 = " + GlobalConfig.APP_TYPE);
					closeDialog();
					isConnect = false;
					SendBroadcastThread.getBroadcastThread().closeHandler();

					ScanQRAsyncTask.getAsyncTask().onSuccess(msg.arg1,
							(String) msg.obj);

					handler.sendEmptyMessage(HANDLER_MSG_NOTIFY_SCRATCH_CONN_SUCCESS);
					break;
				case HANDLER_11:
					// 判断二维码信息不一致或机器人类型不匹配弹窗提醒
					onRobotDismatch(msg);

					break;
				case HANDLER_12:
					// Example: the first miss leaves wifiIsOpen at 1 and does nothing more; the
					// second resets it to 0 and posts HANDLER_2.
					wifiIsOpen++;
					LogMgr.e("第" + wifiIsOpen + "次没有找到WIFI");
					if (wifiIsOpen > 1) {
						wifiIsOpen = 0;
						handler.removeMessages(HANDLER_12);
						handler.sendEmptyMessage(HANDLER_2);
					}
					break;

				}
			}

		});
	}

	/**
	 * 判断二维码信息不一致或机器人类型不匹配弹窗提醒
	 * 
	 * @param msg
	 */
	private void onRobotDismatch(Message msg) {
		// Clearing IS_CONNECT_AGAIN keeps offLineConnect from trying again after this failure.
		showPromptDialog(msg.arg1);
		GlobalConfig.IS_CONNECT_AGAIN = false;
		isConnect = false;
		LogMgr.d(">>>> QRCallBack onRobotDismatch:onFailure ");
		ScanQRAsyncTask.getAsyncTask().onFailure(msg.arg1, (String) msg.obj);
		testLog("lz", msg.arg1 + (String) msg.obj);
	}

	/**
	 * Runs once the device is on the target network. Mode 1 sends an empty announce and mode 3
	 * sends the QR credentials. In mode 2, an SSID other than the target means it rejoins the
	 * target. On the hotspot (boo false) it sends the router credentials wifiName and wifiPas;
	 * back on the router after the robot's ack (boo true) it sends the QR credentials.
	 */
	private void sendMessage2Robot() {

		isProcWifiScanResult = false;
		handler.removeMessages(HANDLER_12);
		handler.removeMessages(HANDLER_8);
		LogMgr.d("connected type:" + wifiNetType);
		wifiIsOpen = 0;
		if (wifiNetType == 1) {
			sendMessage("", "", 0, 0);// 机器人热点
		} else if (wifiNetType == 2) {
			LogMgr.d("boo:" + boo);
			if (!wifiManager.getConnectionInfo().getSSID().replace("\"", "")
					.equals(this.ssid)) {
				chainingWIFI(this.ssid, this.pas);
			} else if (boo) {
				sendMessage(ssidQR, pasQR, 0, 1);
			} else {
				sendMessage(wifiName, wifiPas, 0, 0);
			}

		} else if (wifiNetType == 3) {
			sendMessage(ssidQR, pasQR, 0, 1);
		}
	}

	/**
	 * 判断是否相同SSID
	 * 
	 * @param ssid1
	 * @param ssid2
	 * @return
	 */
	private boolean isConnectSameSsid(String ssid1, String ssid2) {

		// Null-safe equality. On a match it also refreshes QUADS for the current network, which
		// the UDP announce that follows relies on.
		if (ssid1 != null && ssid2 != null && ssid1.equals(ssid2)) {
			GlobalConfig.QUADS = WIFIUtils
					.getBroadcastAddress(getApplication());
			return true;
		}
		return false;
	}

	/**
	 * 发送信息给机器人
	 * 
	 * @param ssid
	 *            wifi名称 / AP热点名称
	 * @param pas
	 *            wifi密码 / AP热点密码
	 * @param cmd1
	 *            主命令
	 * @param cmd2
	 *            子命令
	 */
	private void sendMessage(String ssid, String pas, int cmd1, int cmd2) {

		// Sends nothing while inOffLine is set, or while an earlier announce is still waiting for
		// a reply, because sendFirst is only set back by resultCallback.
		if (inOffLine) {
			LogMgr.d("进入后台不再发送消息");
			return;
		}
		if (!sendFirst) {
			LogMgr.e("sendMessage 不能发送多次");
			return;
		}
		isOffLine = false;
		sendFirst = false;
		testLog("lz", "开始进行通讯");
		byte[] buf = null;
		// For (0,0), two empty strings give an empty payload. Otherwise each string is prefixed by
		// its byte length, so "ab" and "123" give 2,'a','b',3,'1','2','3'. Each length must fit in
		// one byte. getBytes uses the platform default charset.
		if (cmd1 == 0 && cmd2 == 0) {
			if (ssid.equals("") && pas.equals("")) {
				buf = new byte[] {};
			} else {
				buf = new byte[1 + ssid.getBytes().length + 1
						+ pas.getBytes().length];
				buf[0] = (byte) ssid.getBytes().length;
				System.arraycopy(ssid.getBytes(), 0, buf, 1,
						ssid.getBytes().length);
				buf[1 + ssid.getBytes().length] = (byte) pas.getBytes().length;
				System.arraycopy(pas.getBytes(), 0, buf,
						2 + ssid.getBytes().length, pas.getBytes().length);
			}
		}

		// For (0,1), the payload is the bytes of "ssid,pas" followed by an 8-byte trailer of three
		// fixed bytes, four bytes from versionToByte4 and a zero. "ab" and "123" therefore give 6
		// + 8 = 14 bytes.
		if (cmd1 == 0 && cmd2 == 1) {
			buf = (ssid + "," + pas).getBytes();
			byte[] buf1 = new byte[8];
			buf1[0] = (byte) 0xff;
			buf1[1] = (byte) 0xfe;
			buf1[2] = (byte) 0x01;
			byte[] buf2 = DataProcess.versionToByte4("1.1.0.44");
			System.arraycopy(buf2, 0, buf1, 3, buf2.length);
			buf1[7] = 0;
			buf = Utils.byteMerger(buf, buf1);
		}

		// This announce goes through the broadcast overload, with BRAIN_TYPE and the two command
		// bytes, not to a single stored IP.
		UDPAsyncTask.getAsyncTask().sendOnceBroadcast(buf,
				GlobalConfig.BRAIN_TYPE, cmd1, cmd2);
		this.notifyOnStartConnect();
	}

	UDPAsyncTask.UDPResultCallback resultCallback = new UDPAsyncTask.UDPResultCallback() {

		@Override
		public void onSuccess(InetAddress address, int port, byte[] data) {

			if (port == GlobalConfig.UDP_PORT_TYPE_CAMERA || port == GlobalConfig.UDP_PORT_TYPE_DISPLAYWINDOW) {// 接受广播的端口，此处为自己发送的包
				return;
			}
			if (data == null || data.length < 7) {
				return;
			}
			LogMgr.d("#### UDPResultCallback onSuccess  port = " + port
					+ " data = " + Utils.bytesToString(data, data.length));

			if (data[5] == -95) {// a1传感器数据透传
				transferData2Sctarch(data);
				return;
			}

			if (data[5] == -16) {// f0 base protocol
				doProcessBaseprotocol(data);
				return;
			}
			if (inOffLine) {
				LogMgr.d("进入后台不再处理消息");
				return;
			}
			sendFirst = true;

			byte[] content = DataProcess.getData(data);

			if (content != null && Utils.isValidateData(data)) {
				// Byte 4 is the robot type, stored for later steps such as notifyScratchSuccess
				// and offLineConnect.
				int robotType = data[4];
				ScanQRAsyncTask.getAsyncTask().setConnectedRobotType(robotType);
				LogMgr.d("#### UDPResultCallback onSuccess  bs = "
						+ Utils.bytesToString(content));
				// The "already connected" test differs by family. For brand D robots it is
				// sub-commands 5, 16, 32 or 80 with content[4] not 0; for the others it is ‑1 or 4
				// with content[4] equal to 0.
				if (RobotClass.isBranDRobot(robotType)) {
					if (data[5] == -96) {
						if (data[6] == 5 || data[6] == 16 || data[6] == 32
								|| data[6] == 80) {
							if (content.length > 4 && content[4] != 0) {
								// Only reported when this app's own keep-alive is not up, so the
								// app's live link is not flagged as another device.
								if (!TCPAsyncTask.getAsyncTask()
										.getKeepLiveConnetState()) {
									LogMgr.d("C0已有设备连接:");
									MessageHandler.isReceive = true;
									notifyOnScanQRFailure(
											8,
											"已有设备连接");
									handler.removeMessages(HANDLER_1);
									return;
								}

							}

						} else if (data[6] == 84) {
							Bundle bundle = new Bundle();
							bundle.putByteArray(
									"set_robot_json_version",
									data);
							ActivityUtils.sendBroadCast(
									DalmeliaService.this,
									"set_robot_json_version",
									bundle);
						}
					}
				} else {
					if (data[5] == -96) {
						if (data[6] == -1 || data[6] == 4) {
							if (content.length > 4 && content[4] == 0) {
								if (!TCPAsyncTask.getAsyncTask()
										.getKeepLiveConnetState()) {
									LogMgr.d("已有设备连接:");
									MessageHandler.isReceive = true;
									notifyOnScanQRFailure(
											8,
											"已有设备连接");
									handler.removeMessages(HANDLER_1);
									return;
								}
							}
						}
					}
				}

				// A type mismatch is shown only for a scan the user started; replies during
				// automatic reconnects are dropped quietly.
				if (!RobotClass.matchRobotType(robotType, ScanQRAsyncTask
						.getAsyncTask().getType())) {
					LogMgr.d(">>>> 机器人类型不匹配: + MessageThread.isScanConnectByUser =  "
							+ MessageThread.isScanConnectByUser);
					if (MessageThread.isScanConnectByUser) {
						DalmeliaService.this
								.notifyOnScanQRFailure(
										9,
										"机器人类型不匹配");
					}

					return;
				}

				// Mode 2: ack 0 means the robot took the router credentials, so boo is set and the
				// device rejoins the router; ‑1 means the robot is reachable on the router, so the
				// keep-alive starts at the sender's address.
				if (wifiNetType == 2) {
					// 机器人热点，pad连接路由器模式

					handler.removeMessages(HANDLER_1);
					if (data[5] == -96 && data[6] == 0) {
						testLog("address", wifiNetType + "  address:" + address);
						boo = true;
						chainingWIFI(wifiName, wifiPas);
					} else if (data[5] == -96 && data[6] == -1) {
						testLog("type", wifiNetType + "  开始进行TCP通讯");
						MessageThread.isScanConnectByUser = false;
						sendTCPKeepLiveMessage(address.getHostAddress());
					}
				} else {
					// 直接连接热点或路由器模式
					handler.removeMessages(HANDLER_1);
					// In modes 1 and 3, either reply starts the keep-alive at the sender.
					// Duplicates are stopped by isfirst in sendTCPKeepLiveMessage.
					if (data[5] == -96 && data[6] == 0) {
						testLog("type", wifiNetType + "  直接链接热点，开始进行TCP通讯");
						MessageThread.isScanConnectByUser = false;
						sendTCPKeepLiveMessage(address.getHostAddress());
					}
					if (data[5] == -96 && data[6] == -1) {
						testLog("type", wifiNetType + "  直接链接路由，开始进行TCP通讯");
						MessageThread.isScanConnectByUser = false;
						sendTCPKeepLiveMessage(address.getHostAddress());
					}
				}
				// 心跳重连成功
				if (data[5] == -96 && data[6] == 4) {
					if (content.length == 0 || content[0] == 0) {
						LogMgr.e("重连失败，已经有tcp连接");
					} else {
						LogMgr.d("重连成功");
						handler.removeMessages(HANDLER_9);
						MessageThread.isScanConnectByUser = false;
						sendTCPKeepLiveMessage(GlobalConfig.ROBOT_IP);

					}
				}
				if (data[5] == -96 && data[6] == 0) {
					LogMgr.d("#### data = "
							+ Utils.bytesToString(data, data.length));
					resetRobotType(data);

				}
				// Brand D heartbeat reply: content[4] equal to 0 means the reconnect was accepted,
				// so isfirst is reset to let the keep-alive start again.
				if (RobotClass.isBranDRobot(robotType)) {
					if ((data[5] == -96)// heardbeat返回
							&& (data[6] == 5 || data[6] == 16 || data[6] == 32 || data[6] == 80)) {
						if (content.length > 4 && content[4] == 0) {
							LogMgr.d("重连成功");
							handler.removeMessages(HANDLER_9);
							MessageThread.isScanConnectByUser = false;

							isfirst = true;
							sendTCPKeepLiveMessage(GlobalConfig.ROBOT_IP);
						} else {
							LogMgr.e("重连失败，已经有tcp连接");
						}

					}
				}

			}
		}

		@Override
		public void onFailure(String errMsg) {
			// 连接不成功，弹出提示框然后退出，需要重新扫描二维码

			sendFirst = true;// 连接失败，允许再发一次

			if (isOffLine) {
				return;
			}
			isOffLine = true;
			notifyOnScanQRFailure(2, errMsg);
			handler.removeMessages(HANDLER_1);

		}
	};

	/**
	 * 后台传感器数据透传
	 * 
	 * @param data
	 */
	private void transferData2Sctarch(byte[] data) {
		// Needs at least 19 bytes before reading values at offsets 11 and 15. The two values are
		// sent to Scratch as "a,b" under "udp_data".
		if (data.length >= 19) {
			String result = Utils.bytesToInt2(data, 11) + ","
					+ Utils.bytesToInt2(data, 15);
			// 传感器数据透传
			notifyScratch("udp_data", result);
		}

	}

	/**
	 * robot结构体变了，重新set机型
	 * 
	 * @param data
	 */
	private void resetRobotType(byte[] data) {

		// Writes the connected type only when byte 4 differs from the stored one.
		if (data != null && data.length >= 5) {
			int robotType = data[4];
			LogMgr.d(">>>> resetRobotType setType1 = " + data[4]);
			if (ScanQRAsyncTask.getAsyncTask().getConnectedRobotType() != robotType) {
				LogMgr.d(">>>> resetRobotType setType2 = " + data[4]);
				ScanQRAsyncTask.getAsyncTask().setConnectedRobotType(robotType);
			}

		}
	}

	/**
	 * 发送心跳
	 */
	private void sendTCPKeepLiveMessage(String ip) {

		// Runs only with isfirst set and no open MessageThread. If IS_CANCEL_CONNECT is set, it
		// returns without using up isfirst. It saves the IP as "ipName" for offLineConnect and
		// resets the stored "version" and BRAIN_VERSION to ‑1 until saveBrainVersion records the
		// new one. It reloads the app version and type before sending the keep-alive confirm.
		LogMgr.e("#### sendTCPKeepLiveMessage isfirst  = " + isfirst
				+ "    MessageThread.isOpen() = " + MessageThread.isOpen());

		if (isfirst && !MessageThread.isOpen()) {
			LogMgr.d(">>>> IS_CANCEL_CONNECT : " + GlobalConfig.IS_CANCEL_CONNECT);

			if (GlobalConfig.IS_CANCEL_CONNECT) {
				LogMgr.d(">>>> 终止连接");
				return;
			}

			SendMessageAsyncTask.close();
			isfirst = false;
			MessageHandler.isReceive = true;
			GlobalConfig.ROBOT_IP = ip;

			SharedPreferencesUtils.putString(this.getApplication(), "ipName",
					ip);
			SharedPreferencesUtils
					.putInt(this.getApplication(), "version", -1);
			LogMgr.d("IP地址：" + ip);
			GlobalConfig.APP_VERSION = SharedPreferencesUtils.getString(
					this.getApplication(), "app_version", "");
			GlobalConfig.BRAIN_VERSION = -1;
			GlobalConfig.APP_TYPE = SharedPreferencesUtils.getInt(
					this.getApplication(), "app_type", GlobalConfig.APP_TYPE);
			ScanQRAsyncTask.getAsyncTask().setProgrammeRun(-1);

			TCPAsyncTask.getAsyncTask().sendKeepLiveConfirmMessage();
		} else {
			LogMgr.d(">>>> 不能重复发送心跳");
		}

	}

	/**
	 * Same bookkeeping as sendTCPKeepLiveMessage but gated only by isfirst, without the
	 * MessageThread, cancel and SendMessageAsyncTask steps. pullUpHeartBeat sets isfirst first, so
	 * through it this always runs.
	 */
	private void restartHeartBeatMessage(String ip) {
		LogMgr.e("#### restartHeartBeatMessage isfirst  = " + isfirst
				+ "    MessageThread.isOpen() = " + MessageThread.isOpen());
		if (!isfirst) {
			LogMgr.e("不能重复发送心跳");
			return;
		} else {

			isfirst = false;
			MessageHandler.isReceive = true;
			GlobalConfig.ROBOT_IP = ip;

			SharedPreferencesUtils.putString(this.getApplication(), "ipName",
					ip);
			SharedPreferencesUtils
					.putInt(this.getApplication(), "version", -1);
			LogMgr.d("IP地址：" + ip);
			GlobalConfig.APP_VERSION = SharedPreferencesUtils.getString(
					this.getApplication(), "app_version", "");
			GlobalConfig.BRAIN_VERSION = -1;
			GlobalConfig.APP_TYPE = SharedPreferencesUtils.getInt(
					this.getApplication(), "app_type", GlobalConfig.APP_TYPE);
			ScanQRAsyncTask.getAsyncTask().setProgrammeRun(-1);

			TCPAsyncTask.getAsyncTask().sendKeepLiveConfirmMessage();
		}
	}

	/**
	 * 掉线后重新连接
	 */
	private void offLineConnect() {
		if (!GlobalConfig.IS_SCREEN_OFF) {
			LogMgr.d(">>>>> 锁屏状态不进行重连");
			GlobalConfig.IS_CARRY_OUT_OFF = false;
			return;
		}
		if (GlobalConfig.IS_CARRY_OUT_OFF) {
			LogMgr.d(">>>>> 不能重复重连");
			return;
		}
		if (!ScanQRAsyncTask.getAsyncTask().isAutoReconnect()) {
			LogMgr.d(">>>>> 用户主动断开，不再重连");
			return;
		}
		LogMgr.d(">>>>> 开始重新连接");
		GlobalConfig.IS_CARRY_OUT_OFF = true;
		isfirst = true;
		inOffLine = false;
		MessageThread.isScanConnectByUser = false;
		GlobalConfig.QUADS = WIFIUtils.getBroadcastAddress(getApplication());
		GlobalConfig.ROBOT_IP = SharedPreferencesUtils.getString(
				getApplication(), "ipName", GlobalConfig.ROBOT_IP);
		GlobalConfig.BRAIN_TYPE = SharedPreferencesUtils.getInt(
				getApplication(), "type", GlobalConfig.BRAIN_TYPE);

		GlobalConfig.APP_TYPE = SharedPreferencesUtils.getInt(
				getApplication(), "app_type", GlobalConfig.APP_TYPE);
		GlobalConfig.BRAIN_VERSION = SharedPreferencesUtils.getInt(
				getApplication(), "version", -1);
		LogMgr.d(">>>>> 是否需要重连 ROBOT_IP :" + !GlobalConfig.ROBOT_IP.isEmpty());
		LogMgr.d(">>>>> 是否需要重连：getKeepLiveConnetState "
				+ !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
		LogMgr.d(">>>>> 是否需要重连：IS_CONNECT_AGAIN " + GlobalConfig.IS_CONNECT_AGAIN);
		LogMgr.d(">>>>> 是否需要重连："
				+ (!GlobalConfig.ROBOT_IP.isEmpty()
						&& !TCPAsyncTask.getAsyncTask()
								.getKeepLiveConnetState() && GlobalConfig.IS_CONNECT_AGAIN));
		if (!GlobalConfig.ROBOT_IP.isEmpty()
				&& !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()
				&& GlobalConfig.IS_CONNECT_AGAIN) {
			// A non‑D robot with no saved version (≤ 0) gets the keep-alive directly. Otherwise a
			// UDP probe is sent to ROBOT_IP, answered in resultCallback.
			if (GlobalConfig.BRAIN_VERSION <= 0 && !RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {
				sendTCPKeepLiveMessage(GlobalConfig.ROBOT_IP);
			} else {
				// Setting isOffLine makes a failed probe end silently instead of raising a failure
				// dialog.
				isOffLine = true;
				UDPAsyncTask.getAsyncTask().addUDPResultCallback(resultCallback);
				// Probe payload: the four versionToByte4 bytes followed by a zero, with cmd2 0x03.
				byte[] newAppFlag = new byte[5];
				byte[] buf2 = DataProcess
						.versionToByte4("1.1.0.44");
				System.arraycopy(buf2, 0, newAppFlag, 0, buf2.length);
				newAppFlag[4] = 0;
				LogMgr.d("#### newAppFlag = "
						+ Utils.bytesToString(newAppFlag, newAppFlag.length));

				int cmd1 = 0x00;
				int cmd2 = 0x03;
				// For brand D, cmd2 follows the connected robot's subtype (for example 0x05 for C
				// and 0x10 for M) and the payload becomes the local IP bytes. An unmatched brand D
				// subtype keeps 0x03.
				int brandType = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
				if (RobotClass.isBranDRobot(brandType)) {

					if (RobotClass.isCBranDRobot(brandType)) {
						cmd1 = 0x00;
						cmd2 = 0x05;
					} else if (RobotClass.isMBranDRobot(brandType)) {
						cmd1 = 0x00;
						cmd2 = 0x10;
					} else if (RobotClass.isSBranDRobot(brandType)) {
						cmd1 = 0x00;
						cmd2 = 0x20;
					} else if (RobotClass.isCOMMBranDRobot(brandType)) {
						cmd1 = 0x00;
						cmd2 = 0x50;
					}

					byte[] localIp = Utils.getLocalIp();
					LogMgr.d(">>>> reconnect2 braind cmd1 = " + cmd1
							+ " cmd2 =" + cmd2 + " localIp = "
							+ Utils.getLocalHostIp());
					newAppFlag = localIp;

					UDPAsyncTask
							.getAsyncTask()
							.sendOnceBroadcast(
									GlobalConfig.ROBOT_IP,
									GlobalConfig.UDP_BROADCAST_PORT,
									GlobalConfig.UDP_CONTROL_PORT,
									newAppFlag, GlobalConfig.BRAIN_TYPE, cmd1,
									cmd2);
				} else
					UDPAsyncTask.getAsyncTask().sendOnceBroadcast(
							GlobalConfig.ROBOT_IP, GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, newAppFlag,
							GlobalConfig.BRAIN_TYPE, cmd1, cmd2);

			}

			this.notifyOnStartConnect();
		}
	}

	/**
	 * 开始进行通讯
	 */
	public void notifyOnStartConnect() {
		ScanQRAsyncTask.getAsyncTask().onStartConnect();
	}

	/**
	 * 扫描二维码成功
	 */
	private void notifyOnScanQRSuccess(int id, String ip) {
		// Posted instead of handled directly, so success handling runs on the main looper.
		Message message = new Message();
		message.what = HANDLER_10;
		message.arg1 = id;
		message.obj = ip;
		handler.sendMessage(message);

	}

	private void notifyOnScanDiscontinue(int id) {
		Message message = new Message();
		message.what = HANDLER_5;
		message.obj = id;
		handler.sendMessage(message);
		testLog("lz", "扫码连接中断：" + id);
	}

	/**
	 * 扫描二维码失败
	 */
	private void notifyOnScanQRFailure(int id, String str) {
		// The dialog goes through HANDLER_11 later, but the Scratch error is sent right away on
		// the calling thread.
		Message message = new Message();
		message.what = HANDLER_11;
		message.arg1 = id;
		message.obj = str;
		handler.sendMessage(message);

		notifyScratchError(id);
	}

	private void showPromptDialog(int errorType) {
		LogMgr.d(">>>> showPromptDialog errorType = " + errorType);
		// Codes 5, 8, 9 and 10 show fixed texts, and 7 only logs. Any other code, such as 2, 4 or
		// 6, shows the no-reconnect text and turns auto reconnect off, but only while the TCP
		// keep-alive is down.
		switch (errorType) {
		case 5:// wifi热点(为找到热点，请重新扫描)
			showPromptDialog(
					getResources().getString(
							Utils.getResourceIdByName("R.string.hotspot_not_find")),
					1);
			break;
		case 7:// 取消扫描
			LogMgr.e("取消扫码");
			break;
		case 8:// 已有设备连接！
			closeDialog();
			showPromptDialog(
					getResources().getString(
							Utils.getResourceIdByName("R.string.connect_repeat")),
					2);
			break;
		case 9:// 机器人类型不匹配！
			showPromptDialog(getResources().getString(Utils.getResourceIdByName("R.string.type_mismatching")),
					1);
			break;
		case 10:
			// C版本不支持APP连接
			showPromptDialog(
					getResources().getString(
							Utils.getResourceIdByName("R.string.not_support_c")),
					2);
			break;
		default:
			if (!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
				ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
				showPromptDialog(
						getResources().getString(Utils.getResourceIdByName("R.string.connect_failure_no_reconnect")),
						1);
			}
			break;

		}
	}

	/**
	 * 关闭DialogActivity
	 */
	private void closeDialog() {
		// DialogActivity closes itself on this broadcast; the service holds no reference to it.
		ActivityUtils.sendBroadCast(this,
				ActivityConfigs.BROADCAST_EVENT_KILL_DIALOGACTIVITY, null);
	}

	/**
	 * 用户点击下一步后弹出该WIFI连接
	 * 
	 * @param name
	 *            wifi名称
	 * @param pas
	 *            wifi密码
	 */
	public void next(String name, String pas) {
		// In mode 2 the entered password becomes wifiPas for the later router step, TCP is closed
		// and the device joins the QR hotspot first. In mode 3 the device joins the named router.
		// In mode 1 only the loading dialog appears.
		testLog("lz", wifiNetType + "  wifiName:" + name);
		testLog("lz", wifiNetType + "  wifiPas:***");
		this.wifiPas = pas;
		showWIFILoadingDialog();
		if (wifiNetType == 2) {
			TCPAsyncTask.getAsyncTask().close();// 断开TCP连接
			this.chainingWIFI(ssidQR, pasQR);
		} else if (wifiNetType == 3) {
			chainingWIFI(name, pas);
		}

	}

	/**
	 * 取消连接WIFI回调
	 */
	@Override
	public void nextBack() {

		closeDialog();
		notifyOnScanQRFailure(7, "取消扫码");

	}

	/**
	 * 取消重连
	 */
	public void cancelReconnect() {

		// Passes the request on only when ScanQRAsyncTask has a dialog callback set.
		DialogEventCallback dialogEventCallback = ScanQRAsyncTask.getAsyncTask().getDialogEventCallback();
		if (dialogEventCallback != null) {
			dialogEventCallback.onCancelReconnect();
		}
	}

	@Override
	public void channelInactiveTCP(int id) {
		GlobalConfig.ROBOT_SN = null;
		GlobalConfig.BRAIND_HEARDBEAT_INDEX = 0;

		notifyOnScanDiscontinue(id);
		LogMgr.e("连接中断:" + id);

		fiveSecondReconnect();
		if (!RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			GlobalConfig.BRAIN_D_STM32_VERSION = "255.255.255.255";
			ScanQRAsyncTask.getAsyncTask().setConnectedBrainDVersion(
					GlobalConfig.BRAIN_D_STM32_VERSION);
		}
		QTJni.SendSignal("result", "disconnect");
	}

	@Override
	public void channelActiveTCP(int id) {
		ScanQRAsyncTask.getAsyncTask().setAutoReconnect(true);
		GlobalConfig.IS_RECONNECT = true;
		TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
		if (RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			if (brainDRobot != null) {
				GlobalConfig.BRAIN_D_STM32_VERSION = brainDRobot.version;
				ScanQRAsyncTask.getAsyncTask().setConnectedBrainDVersion(
						brainDRobot.version);
				ScanQRAsyncTask.getAsyncTask().setConnectedRobotType(
						brainDRobot.type);
			} else {
				ScanQRAsyncTask.getAsyncTask().setConnectedRobotType(
						GlobalConfig.BRAIN_TYPE);
			}
			ClientDataProcess.getDataProcess().startTimer();
			TCPAsyncTask.getAsyncTask().sendKeepLiveMessage();
			closeLoadingDialog();
		} else {
			TCPAsyncTask.getAsyncTask().sendKeepLiveConfirmMessage();
			handler.removeMessages(HANDLER_9);
			if (ssidQR != null) {
				SharedPreferencesUtils.putString(getApplicationContext(),
						"hot_spot_ssid", ssidQR);

			}

		}
		LogMgr.e("#### channelActiveTCP SDK_VERSION = 1.1.0.44");
		String str = "10086建立连接";
		notifyOnScanQRSuccess(0, str);
		QTJni.SendSignal("result", "connected");
	}

	private void closeLoadingDialog() {
		ActivityUtils
				.sendBroadCast(this,
						ActivityConfigs.BROADCAST_EVENT_SHOW_CONNECT_SUCCESS,
						null);
	}

	// 保存成功连接的版本号:SharedPreference.saveBrainVersion
	public void saveBrainVersion() {
		// Stores the version that offLineConnect reads back, replacing the ‑1 written when the
		// keep-alive started.
		SharedPreferencesUtils.putInt(this.getApplication(), "version",
				GlobalConfig.BRAIN_VERSION);
	}

	public void fiveSecondReconnect() {
		// Runs only with IS_RECONNECT on and ActivityConfigs.isCancel true. It clears
		// IS_CARRY_OUT_OFF so offLineConnect can proceed, and arms HANDLER_9 for 5000 ms, which
		// reports failure unless a reply or channelActiveTCP removes it first.
		if (!GlobalConfig.IS_RECONNECT) {
			LogMgr.d("不需要5秒重连");
			return;
		}

		if (!ActivityConfigs.isCancel) {
			LogMgr.e("!DialogActivity.isCancel" + !ActivityConfigs.isCancel);
			return;
		}

		GlobalConfig.BRAIN_VERSION = SharedPreferencesUtils.getInt(
				this.getApplication(), "version", -1);

		// Only logged here; offLineConnect reads the version again and uses it to choose its path.
		if (GlobalConfig.BRAIN_VERSION <= 0) {
			LogMgr.e("GlobalConfig.BRAIN_VERSION:" + GlobalConfig.BRAIN_VERSION);
		}
		LogMgr.d("开始5秒重连");
		GlobalConfig.IS_CONNECT_AGAIN = true;
		GlobalConfig.IS_CARRY_OUT_OFF = false;
		handler.removeMessages(HANDLER_9);
		handler.sendEmptyMessageDelayed(HANDLER_9, 5000);
		offLineConnect();
	}

	public void inOffLine() {
		// Cancels a queued network re-enable, the Wi‑Fi timeout and a pending "not found" report
		// before pausing the flow.
		handler.removeMessages(HANDLER_8);
		handler.removeMessages(HANDLER_1);
		handler.removeMessages(HANDLER_2);
		this.inOffLine = true;
	}

	public boolean isConnected(String ip) {
		// True only while a MessageThread is open and ip is the IP of the current robot.
		if (MessageThread.isOpen() && ip.equals(GlobalConfig.ROBOT_IP)) {
			return true;
		}
		return false;
	}

	public void closeAllConnection() {
		// Clearing IS_CONNECT_AGAIN stops automatic reconnects, isfirst allows a later keep-alive,
		// and isOffLine silences the next UDP failure report.
		TCPAsyncTask.getAsyncTask().close();
		SendBroadcastThread.getBroadcastThread().closeAllSocket();
		GlobalConfig.IS_CONNECT_AGAIN = false;
		isfirst = true;
		isOffLine = true;
	}

	public void sendHeartBeatMessage(RobotBean robot) {
		// Connects to a known robot without a QR scan. The robot is kept for channelActiveTCP, and
		// resultCallback is registered so the heartbeat replies are handled.
		isfirst = true;
		brainDRobot = robot;
		GlobalConfig.IS_CANCEL_CONNECT = false;
		UDPAsyncTask.getAsyncTask().addUDPResultCallback(resultCallback);
		ScanQRAsyncTask.getAsyncTask().setAutoReconnect(true);
		sendTCPKeepLiveMessage(robot.ip);
	}

	public void pullUpHeartBeat(String ip) {
		isfirst = true;
		restartHeartBeatMessage(ip);
	}

	private void notifyScratchSuccess(int brandType) {
		// Sends ROBOT_IP and the type joined by a comma, and only when an IP is set.
		if (GlobalConfig.ROBOT_IP != null &&
				!"".equals(GlobalConfig.ROBOT_IP.trim())) {
			threeExtensionContext.Instance().NotifyFlash("ConnectSucess",
					GlobalConfig.ROBOT_IP + "," + brandType);
		}
	}

	private void notifyScratchError(int errorType) {
		threeExtensionContext.Instance().NotifyFlash("Error", "" + errorType);
	}

	private void notifyScratch(String broadcastType, String message) {
		threeExtensionContext.Instance().NotifyFlash(broadcastType, message);
	}

	private void doProcessBaseprotocol(final byte[] data) {
		// For F0 sub-command 9, content byte 0 is the serial length and must satisfy 0 < length <
		// content length, so the bytes after it fit. For example, content 3,x,y,z copies three
		// bytes. As a signed byte, a length above 127 is negative and is rejected.
		LogMgr.d(">>>> doProcessBaseprotocol data = "
				+ Utils.bytesToString(data));
		byte[] contentData = DataProcess.getData(data);
		if (contentData != null) {

			if (data[5] == -16 && data[6] == 9) {
				// 获取SN

				try {
					if (contentData.length > 0 && 0 < contentData[0]
							&& contentData[0] < contentData.length) {
						byte[] snArr = new byte[contentData[0]];
						System.arraycopy(contentData, 1, snArr, 0,
								contentData[0]);
						GlobalConfig.ROBOT_SN = new String(snArr, "utf-8");
						LogMgr.d(">>>> doProcessBaseprotocol GlobalConfig.ROBOT_SN = "
								+ GlobalConfig.ROBOT_SN);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}

	}

}
