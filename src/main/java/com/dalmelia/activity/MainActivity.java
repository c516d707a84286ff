/*
 * Runs the home screen of an app store: it loads a banner and a paged grid of apps, filters them
 * by install position and robot type, and keeps each tile's download state current. Server replies
 * arrive as handler messages and are sorted by message code in handlerMessage, which feeds
 * setUIdata to build tiles and cache them by package name in alllistview. Download-library
 * callbacks then redraw only those cached tiles through updateShow. Shared MyApplication statics
 * (current robot type, status map, download list, refresh flags) link this screen to the scan,
 * login and download code. When a TCP link is live, reloads call getRobotFiles; otherwise they
 * post the app-list request.
 */
package com.dalmelia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.control.SendBroadcastThread;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.banner.MyBannerView;
import com.dalmelia.base.BaseFragmentActivity;
import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.contants.Contants;
import com.dalmelia.dialogdemo.ShowDialog;
import com.dalmelia.download.AppIntent;
import com.dalmelia.download.CancelDown;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.entity.BannerEntity;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;
import com.dalmelia.other.FixGridLayout;
import com.dalmelia.other.LoadingView;
import com.dalmelia.other.RotationLoadingJuHuaView;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.push.PullableScrollView;
import com.dalmelia.scan.ChatType;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.service.GetBroadcast;
import com.dalmelia.service.SDCardListener;
import com.dalmelia.thread.GetDataToJSONThread;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.GetApkVersion;
import com.dalmelia.utils.JsonUtils;
import com.dalmelia.utils.MaxLengthWatcher;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.NodoubleClickListener;
import com.dalmelia.utils.ProtocolUtils;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TwoQuit;
import com.dalmelia.utils.TypeToStringUtils;
import com.dalmelia.utils.ZipFileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * The screen is its own pull-to-refresh listener, touch listener for the search box and retryable
 * download-status listener, so every library callback lands on this instance.
 */
@SuppressLint({"NewApi", "Override"})
public class MainActivity extends HomeBaseFragmentActivity implements Contants,
		View.OnTouchListener, OnRetryableFileDownloadStatusListener, PullToRefreshLayout.OnRefreshListener {

	// Search box; it gets an emoji filter and a 20-character watcher in initEvent and is cleared
	// after each search.
	private EditText et_search;
	// Set before a pull-down or full reload; the result handler reads it to end the refresh
	// animation and then resets it to false.
	private boolean isRefresh;
	// Static handle to the live screen, assigned in init; the network dialog in networkstatue uses
	// it as its context.
	public static MainActivity main;
	private Context mContext;
	// Grid that holds one inflated tile per app, sized to a third of the screen width per cell.
	private FixGridLayout gv_content_view;
	private static String TAG = "MainActivity";
	private LinearLayout ll_menu;
	private RelativeLayout rl_menu_download, rl_menu_mine;
	private GetBroadcast receiver;
	private LoadingView loading;
	private LinearLayout ll_mine;
	private FrameLayout rl_menu;
	private FrameLayout fl_no_wifi, fl_loading;
	private RelativeLayout no_wifi_btn;
	private TextView tv_version;
	private ImageView iv_banner;
	public DatabaseHelper db;
	// Package-name map kept on the screen; nothing in this class reads or writes it after
	// construction.
	public Map<String, String> downloadMap = new ArrayMap<String, String>();
	private PullToRefreshLayout mRefreshLayout;
	private PullableScrollView pl_sv;
	private MyBannerView mbv_banner;
	// True between onLoadMore and the next app-list reply, so the reply is appended instead of
	// replacing the list.
	private boolean isLoadMore = false;
	// Page number sent as "page"; starts at 1, rises by one per load-more and goes back to 1 on
	// every reload or failure.
	private int pos = 1;
	// Tile views keyed by package name; setUIdata reuses them so redraws keep state, and
	// updateShow finds tiles through it.
	private Map<String, View> alllistview = new HashMap<String, View>();
	// Banner images as maps with one "imgCN" URL each; a new banner reply is compared against this
	// list to decide whether to rebuild.
	private List<Map<String, Object>> imgList;
	// Every app loaded so far across pages, each wrapped as a map under the key "appmap".
	private ArrayList<Map<String, Object>> allData;
	private LinearLayout ll_delete;
	private TextView tv_button_search;
	private ScanUtils scanUtils;
	private ImageView iv_scan, iv_scan_s;
	// Label of the chosen category, passed to the search screen as "chooiseType".
	private String chooiseType;
	private int width;
	private TwoQuit twoQuit;
	private TypeToStringUtils typeToStringUtils;
	// Install-position filter sent with the app-list request: "2" for the phone button, "0" for
	// pad, "1" for robot and "120" for the whole list.
	private String appType;
	// Package name from a "brain_data" launch extra kept while the user is logged out; the login
	// result then opens its detail page and empties it.
	private String braindataloading;
	private String chooiseTypeID;
	// Image options for app icons: a placeholder while loading, on empty URI and on failure,
	// memory and disc caching, RGB_565 bitmaps and a 100 ms delay.
	private DisplayImageOptions options2;
	private RotationLoadingJuHuaView mItemLoadingImage;
	private LinearLayout ll_loading_image;
	// Minimum gap in milliseconds between two redraws caused by downloading-progress callbacks.
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	// Time of the last progress redraw; starts at 0, so the first downloading callback always
	// redraws.
	private long lastClickTime = 0;
	private SDCardListener sdlistener;
	// Lets onResume skip its reload on the first resume, because getData has already started the
	// first load then.
	private boolean isfrist = true;
	private TextView tv_now_robot_type,tv_btn_whole,tv_btn_robot,tv_btn_phone,
	tv_btn_pad;

	// Request code used for every runtime-permission request made from this screen.
	private static final int REQUEST_CODE = 101;
	// Listener from the latest checkPermission call; it is static, so a later call replaces the
	// earlier one.
	private static PermissionListener sPermissionListener;
	// Reused buffer of permissions still not granted, cleared at the start of each checkPermission
	// run.
	private List<String> checkPermissions = new ArrayList<String>();

	/**
	 * 监测TCP协议有关
	 */
	private TCPResultCallback tcpResultCallback = new TCPResultCallback() {

		// Called with each TCP reply. Only a frame whose bytes at index 5 and 6 match the checked
		// pair is parsed; its payload is read as UTF-8 JSON, and a non-empty "applist" array marks
		// a refresh and asks for the robot file list again.
		@Override
		public void onSuccess(byte[] data) {
			LogMgr.d(">>>> TCPResultCallback onSuccess:"
					+ Utils.bytesToString(data, data.length));
			if (data[5] == (byte) 0xA3 && data[6] == 0x02) {
				byte[] cs = DataProcess.getData(data);
				try {
					String s = new String(cs, "UTF-8");
					LogMgr.d("data:" + s);
					JSONArray array = new JSONObject(s).optJSONArray("applist");
					// An empty "applist" causes no reload; JSON or decoding errors are caught and
					// only printed.
					if (array.length() > 0) {
						MainActivity.this.isRefresh = true;
						MyUtils.getInstance().getRobotFiles();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(String string) {
			LogMgr.d(">>>> TCPResultCallback onFailure data:" + string);
		}
	};

	// First setup step: layout, static state, singletons, image options, download registration and
	// the one-time cleanup for old installs. The version check must run before the current
	// versionCode is saved, or the cleanup would be skipped.
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main1);
		// Publishes this instance and context before the scan and connector singletons are started
		// with it.
		MyApplication.ismainactivity = true;
		main = this;
		mContext = this;
		ScanQRAsyncTask.getAsyncTask().init(mContext);
		DalmeliaConnector.initialize(mContext);
		// Sets the scan task's app type to the fixed value 8 before any scan is started.
		ScanQRAsyncTask.getAsyncTask().setAppType(8);
		// Screen width in pixels, later divided by three to give each grid cell its width.
		width = getWindowManager().getDefaultDisplay().getWidth();
		db = MyApplication.db;
		typeToStringUtils = new TypeToStringUtils(mContext);
		networkstatue();
		ShowDialog.getDialog().loadVersion(mContext);
		receiver = new GetBroadcast();
		// Registers the broadcast receiver through its static helper; destroyAll unregisters it
		// only when the receiver field is not null.
		GetBroadcast.registerReceiver(mContext);
		// Watches the download folder with the SD card listener; destroyAll stops the watch.
		sdlistener = new SDCardListener(FILE_DOWNLOAD_PATH);
		sdlistener.startWatching();
		options2 = new DisplayImageOptions.Builder().showStubImage(R.drawable.waitnet) // 设置图片下载期间显示的图片)
															.showImageForEmptyUri(R.drawable.waitnet) // 设置图片Uri为空或是错误的时候显示的图片
															.showImageOnFail(R.drawable.waitnet)
															.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
															.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
															.imageScaleType(ImageScaleType.NONE) // 设置图片以如何的编码方式显示
															.bitmapConfig(Bitmap.Config.RGB_565)
															.delayBeforeLoading(100).build();
		// Takes the download library's current file list before anything compares tiles against
		// it.
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
		chooiseType = getResources().getString(R.string.whole);
		chooiseTypeID = "-1";
		// Registers this screen for every download-status callback; destroyAll unregisters it.
		FileDownloader.registerDownloadStatusListener(this);
		appType = "2";
		SharedPreferences mSharedPreferences = getSharedPreferences("appversion", MODE_PRIVATE);
		// The versionCode stored on the last launch, or 0 on a first install.
		int brain_code = mSharedPreferences.getInt("versioncode", 0);
		// Stored versions below 24 get a full reset: the apk_status table, the download folder,
		// the unpacked brain folder and every known download are deleted. A fresh install reads 0
		// and also takes this path.
		if (brain_code < 24) {
			DatabaseHelper.delTable("apk_status");
			MyUtils.getInstance().deleteFolderFile(FILE_DOWNLOAD_PATH, true);
			String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
			filepath = filepath + File.separator + "dalmelia/brain/braind/";
			MyUtils.getInstance().deleteFolderFile(filepath, true);
			// Deletes each known download by URL, with the flag set to remove its file too, then
			// empties the shared list.
			for (int i = 0; i < MyApplication.mDownloadFileInfos.size(); i++) {
				DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos.get(i);
				FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
			}
			MyApplication.mDownloadFileInfos.clear();
		}
		// Saves the installed versionCode so later launches skip the reset. If the package lookup
		// throws, nothing is saved and the reset runs again next time.
		try {
			String packname = mContext.getPackageName();
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packname, 0);
			int code = packageInfo.versionCode;
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putInt("versioncode", code);
			mEditor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
//动态获取权限
		getPermissions();
	}

	@Override
	protected void initView() {
		// Binds every view used later; it builds new empty lists for apps and banners, so the
		// previous data is dropped.
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pl_sv = (PullableScrollView) findViewById(R.id.pl_sv);
		allData = new ArrayList<Map<String, Object>>();
		imgList = new ArrayList<Map<String, Object>>();
		gv_content_view = (FixGridLayout) findViewById(R.id.gv_content_view);
		rl_menu = (FrameLayout) findViewById(R.id.rl_menu);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		rl_menu_download = (RelativeLayout) findViewById(R.id.rl_menu_download);
		rl_menu_mine = (RelativeLayout) findViewById(R.id.rl_menu_mine);
		tv_version = (TextView) findViewById(R.id.tv_version);
		loading = (LoadingView) findViewById(R.id.loading);
		fl_no_wifi = (FrameLayout) findViewById(R.id.fl_no_wifi);
		no_wifi_btn = (RelativeLayout) findViewById(R.id.no_wifi_btn);
		fl_loading = (FrameLayout) findViewById(R.id.fl_loading);
		ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		iv_scan_s = (ImageView) findViewById(R.id.iv_scan_s);
		mbv_banner = (MyBannerView) findViewById(R.id.mbv_banner);
		et_search = (EditText) findViewById(R.id.et_search);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		tv_button_search = (TextView) findViewById(R.id.tv_button_search);
		tv_now_robot_type = (TextView) findViewById(R.id.tv_now_robot_type);
		tv_btn_whole = (TextView) findViewById(R.id.tv_btn_whole);
		tv_btn_robot = (TextView) findViewById(R.id.tv_btn_robot);
		tv_btn_phone = (TextView) findViewById(R.id.tv_btn_phone);
		tv_btn_pad = (TextView) findViewById(R.id.tv_btn_pad);
		mItemLoadingImage = (RotationLoadingJuHuaView) findViewById(R.id.item_loading_image);
		ll_loading_image = (LinearLayout) findViewById(R.id.ll_loading_image);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
	}

	// Shows the spinner overlay; each load path pairs it with closeLoading in the result or
	// failure handler.
	public void showLoading() {
		ll_loading_image.setVisibility(View.VISIBLE);
		mItemLoadingImage.startRotationAnimation();
	}

	public void closeLoading() {
		ll_loading_image.setVisibility(View.GONE);
		mItemLoadingImage.stopRotationAnimation();
	}

	// Fills the version label, marks the side menu closed with the tag false and registers the TCP
	// callback that onDestroy removes. Robot type "5" shows the second scan icon in place of the
	// first.
	@Override
	protected void setViewData() {
		tv_version.setText(getResources().getString(R.string.banben) + " "
				+ GetApkVersion.getAppVersionCodeorName(getApplicationContext(), 0));
		rl_menu.setTag(false);
		scanUtils = new ScanUtils(mContext);
		scanUtils.scanBool(iv_scan);
		scanCallback();
		TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
		if (MyApplication.NOW_ROBOT_TYPE.equals("5")) {
			iv_scan_s.setVisibility(View.VISIBLE);
			iv_scan.setVisibility(View.GONE);
		} else {
			iv_scan_s.setVisibility(View.GONE);
			iv_scan.setVisibility(View.VISIBLE);
		}
	}

	// Routes every clickable view to onClick and pulls through the refresh layout.
	@Override
	protected void initEvent() {
		mRefreshLayout.setOnRefreshListener(this);
		ll_mine.setOnClickListener(this);
		rl_menu.setOnClickListener(this);
		rl_menu_download.setOnClickListener(this);
		rl_menu_mine.setOnClickListener(this);
		ll_menu.setOnClickListener(this);
		fl_no_wifi.setOnClickListener(this);
		fl_loading.setOnClickListener(this);
		no_wifi_btn.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
		tv_button_search.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		et_search.setOnTouchListener(this);

		tv_btn_whole.setOnClickListener(this);
		tv_btn_robot.setOnClickListener(this);
		tv_btn_phone.setOnClickListener(this);
		tv_btn_pad.setOnClickListener(this);
		ll_loading_image.setOnClickListener(this);
		tv_now_robot_type.setOnClickListener(this);

		// The filter rejects emoji input, and the watcher caps the text at 20 characters.
		et_search.setFilters(new InputFilter[] { emojiFilter });
		et_search.addTextChangedListener(new MaxLengthWatcher(20, et_search, null));
	}
	// Makes the search box focusable when it is first touched. Returning false lets the EditText
	// go on with its own touch handling.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((EditText) v).setFocusable(true);
		((EditText) v).setFocusableInTouchMode(true);
		return false;
	}

	// Starts the first load: banner, robot files and the app list. A "brain_data" extra is only
	// toasted when the user is logged in; otherwise it is kept for the login result.
	@Override
	protected void getData() {
		getBannerThread();
		scanUtils.scanBool(iv_scan);
		MyUtils.getInstance().getRobotFiles();
		showLoading();
		getDataThread();
		String name = getIntent().getStringExtra("brain_data");

		if (name != null && name.length() > 0) {
			if (LoginUtils.isUserLogin(mContext)) {
				ToastUtils.showToast(getApplicationContext(), name);
			} else {
				braindataloading = name;
			}
		}
	}

	// Starts a JSON fetch of the category list with success code 20480 and no failure codes; this
	// class has no handler case for 20480.
	public void getAllTypeThread() { //获取类型

		String url = "http://store-admin.example:81/api/appstore/category/list";
		new GetDataToJSONThread(getApplicationContext(), url, handler, 20480, -1, -1, false)
				.start();
	}

	// Requests one page of apps. It needs both the current robot type and menu type to be
	// non-empty; otherwise it only hides the robot-type label and sends nothing.
	public void getDataThread() {
		String urltype = "";
		String usemodel = "";
		urltype = MyApplication.NOW_ROBOT_TYPE;
		usemodel = MyApplication.NOW_ROBOT_MENU_TYPE;
		if (urltype.length() > 0 && usemodel.length() > 0) {
			tv_now_robot_type.setVisibility(View.VISIBLE);
			String menutypes = MyApplication.NOW_ROBOT_MENU_TYPE_SCAN;
			// Turns the scanned menu type and use model into the label shown above the grid.
			menutypes = new ChatType(mContext).chatType(menutypes, usemodel);
			tv_now_robot_type.setText(menutypes);
			Map<String, String> mapPost = new HashMap<String, String>();
			// Page size 12: each load-more asks for the next page of twelve with the same
			// category, model and install position.
			mapPost.put("page_num", "12");							//每页展示数量
			mapPost.put("use_system", "1");
			mapPost.put("category_id", urltype);
			mapPost.put("use_model", usemodel);
			mapPost.put("install_position", appType);
			mapPost.put("page", String.valueOf(pos));
			String url = "http://store-admin.example:81/api/v3/apps/apps/search";
			// Creates the base-class handler if none exists yet, because the post thread delivers
			// its result through it.
			if (handler == null) {
				handler = new BaseFragmentActivity.MyHandler(MainActivity.this);
			}
			// Success arrives as message 32768 and any failure as 39321, both handled in
			// handlerMessage.
			new PostDataThread(mContext, url, mapPost, handler, 32768, 39321).start();
		} else {
			tv_now_robot_type.setVisibility(View.GONE);
		}

	}

	// Requests the banner list with type "1" and position "2"; success arrives as 21760 and
	// failure as 21761.
	public void getBannerThread() { //获取banner图
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("type", "1");
		mapPost.put("position", "2");
		String url = "http://store-admin.example:81/api/v2/apps/banner/list";
		new PostDataThread(mContext, url, mapPost, handler, 21760,
				21761).start();
	}
	@Override
	public void onClick(View v) {
		// Dispatches clicks by view id; the four category buttons change appType and reload from
		// page 1.
		switch (v.getId()) {
			case R.id.iv_scan:
				// With a live TCP link the icon closes the scan session; without one it closes the
				// side menu and starts scanning.
				boolean connect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
				if (connect) {
					new ScanUtils(this).scanClose(iv_scan, "mainactivity");
				} else {
					rl_menu.setTag(false);
					rl_menu.setVisibility(View.GONE);
					new ScanUtils(this).scanStart();
				}
				break;
			case R.id.ll_delete:
				et_search.setText("");
				break;
			case R.id.tv_button_search:
				// The text is null-checked and trimmed, so input made only of spaces gets the
				// keywords toast instead of a search.
				String searchstr = getParse().isNull(et_search.getText()).trim();
				if (searchstr.length() > 0) {
					Intent search = new Intent(getApplicationContext(), SearchActivity.class);
					Bundle bundle = new Bundle();
					// The search screen gets the category label, the current robot type and the
					// query; the box is cleared before the screen starts.
					bundle.putSerializable("chooiseType", chooiseType);
					bundle.putSerializable("chooiseTypeID", MyApplication.NOW_ROBOT_TYPE);
					if (searchstr.length() > 0) {
						bundle.putSerializable("searchstr", searchstr);
					}
					et_search.setText("");
					search.putExtras(bundle);
					startActivity(search);
				} else {
					ToastUtils.showToast(getApplicationContext(),
							getResources().getString(R.string.keywords));
				}
				break;
			// Phone button: clears all four highlights, sets its own background and appType "2",
			// then reloads from page 1.
			case R.id.tv_btn_phone:
				setbtnimg(tv_btn_phone);
				tv_btn_phone.setBackgroundResource(R.drawable.home_sarch_bg_one);
				appType = "2";
				refresh();
				break;
			case R.id.tv_btn_pad:
				setbtnimg(tv_btn_pad);
				tv_btn_pad.setBackgroundResource(R.drawable.home_sarch_bg_two);
				appType = "0";
				refresh();
				break;
			case R.id.tv_btn_robot:
				setbtnimg(tv_btn_robot);
				tv_btn_robot.setBackgroundResource(R.drawable.home_sarch_bg_three);
				appType = "1";
				refresh();
				break;
			case R.id.tv_btn_whole:
				setbtnimg(tv_btn_whole);
				tv_btn_whole.setBackgroundResource(R.drawable.home_sarch_bg_four);
				appType = "120";
				refresh();
				break;
			case R.id.tv_now_robot_type:
				// Opens the robot-type picker; onActivityResult acts only when request 17476
				// returns result 21845.
				Intent checkrobot = new Intent(getApplicationContext(), CheckRobotTypeActivity.class);
				startActivityForResult(checkrobot, 17476);
				break;
			case R.id.ll_mine:
				// Toggles the side menu. The boolean tag tracks whether it is open, and the menu
				// list stays hidden while an app update is pending.
				if (getParse().parseBool(rl_menu.getTag())) {
					rl_menu.setTag(false);
					rl_menu.setVisibility(View.GONE);
				} else {
					rl_menu.setTag(true);
					rl_menu.setVisibility(View.VISIBLE);
					boolean update = MyApplication.update_version;
					if (update) {
						ll_menu.setVisibility(View.GONE);
					} else {
						ll_menu.setVisibility(View.VISIBLE);
					}
				}
				scanUtils.scanBool(iv_scan);
				break;
			case R.id.rl_menu:
				rl_menu.setVisibility(View.GONE);
				rl_menu.setTag(false);
				break;
			case R.id.rl_menu_mine://登录
				// Login needs external-storage write access. Without it, a request is made only
				// when the rationale check returns true; with it, the login center opens and the
				// menu closes.
				if (mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					String[] checkPermion = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, checkPermion[0])) {
						ActivityCompat.requestPermissions(this, checkPermion, REQUEST_CODE);
					}
				} else {
					LoginUtils.gotoCenterActivity(MainActivity.this, "1","702", MyUtils.getVersionName(mContext));
					rl_menu.setTag(false);
					rl_menu.setVisibility(View.GONE);
				}
				break;
			case R.id.rl_menu_download:
				Intent download = new Intent(getApplicationContext(), DownloadAllActivity.class);
				startActivity(download);
				rl_menu.setTag(false);
				rl_menu.setVisibility(View.GONE);
				break;
			case R.id.no_wifi_btn:
				// The retry button on the no-network layer asks for the banner again and reloads
				// the list.
				getBannerThread();
				refresh();
				break;
			default:
				break;
		}
	}

	// Resets all four category buttons to a transparent background and blue text, then turns the
	// chosen one white. Callers set the chosen background afterwards.
	public void setbtnimg(TextView tv) {
		tv_btn_whole.setBackgroundResource(R.drawable.z_touming);
		tv_btn_robot.setBackgroundResource(R.drawable.z_touming);
		tv_btn_phone.setBackgroundResource(R.drawable.z_touming);
		tv_btn_pad.setBackgroundResource(R.drawable.z_touming);
		tv_btn_whole.setTextColor(getResources().getColor(R.color.blues));
		tv_btn_robot.setTextColor(getResources().getColor(R.color.blues));
		tv_btn_phone.setTextColor(getResources().getColor(R.color.blues));
		tv_btn_pad.setTextColor(getResources().getColor(R.color.blues));
		tv.setTextColor(getResources().getColor(R.color.white));
	}

	// Handles two results: a new robot type from the picker, and the login screen's "loginState"
	// reply.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 17476 && resultCode == 21845) {
			// A changed robot type drops any live robot link: the TCP and broadcast sockets close,
			// auto-reconnect is turned off and the scan icon is reset before the list reloads.
			boolean isConnect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
			if (isConnect) {
				MyApplication.refreshdata = true;
				MyApplication.robotFiles.clear();
				TCPAsyncTask.getAsyncTask().close();
				SendBroadcastThread.getBroadcastThread().closeAllSocket();
				GlobalConfig.IS_CONNECT_AGAIN = false;
				ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
				iv_scan.setImageResource(R.drawable.nbtn_back_right);
			}
			// Pauses every download and resets the filter to the phone view with appType "2", then
			// reloads.
			FileDownloader.pauseAll();
			setbtnimg(tv_btn_phone);
			tv_btn_phone.setBackgroundResource(R.drawable.home_sarch_bg_one);
			appType = "2";
			refresh();
			if (MyApplication.NOW_ROBOT_TYPE.equals("5")) {
				iv_scan_s.setVisibility(View.VISIBLE);
				iv_scan.setVisibility(View.GONE);
			} else {
				iv_scan_s.setVisibility(View.GONE);
				iv_scan.setVisibility(View.VISIBLE);
			}
		}
		if (requestCode == LoginUtils.REQUEST_CODE_LOGIN && data != null) {
			String loginState = data.getStringExtra("loginState");
			// After a successful login, a download held in MyApplication is started and the held
			// values are cleared, so it starts only once.
			if ("1".equals(loginState)) {
				Log.e("login", "success");
				if (MyApplication.downItem != null || MyApplication.downApkStatus != null) {
					AppIntent.downStart(mContext, MyApplication.downItem,
							MyApplication.downApkStatus, null);
					MyApplication.downItem = null;
					MyApplication.downApkStatus = null;
				}
				// A held "brain_data" package opens its detail page after login ("1") or when
				// login is skipped ("0"); emptying the field stops a second opening.
				if (braindataloading != null && braindataloading.length() > 0) {
					getItembyPackage(braindataloading);
					braindataloading = "";
				}
			} else if ("0".equals(loginState)) {
				if (braindataloading != null && braindataloading.length() > 0) {
					getItembyPackage(braindataloading);
					braindataloading = "";
				}
			} else {
				Log.e("login", "fail");
			}
		}
	}

	// Looks up the stored record for the given file name, then checks its package. Null or empty
	// input, or no record, gives false.
	public boolean apkisinstall(String apkNamess) {
		boolean isinstall = false;

		if (apkNamess != null && apkNamess.length() > 0) {
			ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
			if (apkStatus != null) {
				isinstall = isAppInstalled(apkStatus.getPackageName());
			}
		}
		return isinstall;
	}

	// getPackageInfo throws when the package is not installed, so any exception means false.
	private boolean isAppInstalled(String uri) {
		PackageManager pm = mContext.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (Exception e) {
			installed = false;
			Log.i("error", "MainActivity_1411");
		}

		return installed;
	}

	// Handles every server reply by message code. The app-list, banner, detail and download-count
	// replies each take their own case, and failures end the spinner and any running pull
	// animation.
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
			// App-list or detail failure: shows the no-network layer, goes back to page 1 and ends
			// a running refresh or load-more as failed.
			case 39321:
				closeLoading();
				fl_no_wifi.setVisibility(View.VISIBLE);
				ToastUtils.showToast(getApplicationContext(),
						getResources().getString(R.string.dialog_message_server_timedout));
				pos = 1;
				if (isRefresh) {
					mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					isRefresh = false;
				}
				if (isLoadMore) {
					mRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					isLoadMore = false;
				}
				break;
			// Data-error case: same reset as a failure, but the no-network layer stays as it is.
			case 39320:
				closeLoading();
				ToastUtils.showToast(getApplicationContext(),
						getResources().getString(R.string.dataerror));
				pos = 1;
				if (isRefresh) {
					mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					isRefresh = false;
				}
				if (isLoadMore) {
					mRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					isLoadMore = false;
				}
				break;
			// App-list success. A "code" that parses as false means the list is valid; a reload
			// empties allData first, and a load-more appends to it.
			case 32768:
				fl_no_wifi.setVisibility(View.GONE);
				JSONObject obj = (JSONObject) msg.obj;
				if (obj != null) {
					try {
						boolean code = getParse().parseBool(obj.get("code"));
						if (code == false) {
							if (allData == null) {
								allData = new ArrayList<Map<String, Object>>();
							}
							if (!isLoadMore) {
								allData.clear();
							}
							Class<GameDetailItem> c = GameDetailItem.class;
							JSONObject object = obj.getJSONObject("data");
							JSONArray array = object.getJSONArray("data_list");
							List<GameDetailItem> appList = JsonUtils.getInstance(c, array);
							if (appList != null && appList.size() > 0) {
								for (int i = 0; i < appList.size(); i++) {
									Map<String, Object> appmap = new HashMap<String, Object>();
									appmap.put("appmap", appList.get(i));
									allData.add(appmap);
								}
							} else if (isLoadMore) {
								ToastUtils.showToast(mContext,
										getResources().getString(R.string.no_more_data));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (isRefresh) {
					mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					isRefresh = false;
				}
				// isLoadMore is not reset here; setUIdata reads it to keep existing tiles and then
				// clears it itself.
				if (isLoadMore) {
					mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				setUIdata(allData);
				closeLoading();
				break;
			// Rebuilds the banner only when it changed. A change is a different count or a
			// different last path segment at the same position: "x/a.png" against "y/a.png" counts
			// as equal, while "x/a.png" against "x/b.png" does not.
			case 21760:
				JSONObject objbanner = (JSONObject) msg.obj;
				if (objbanner != null) {
					try {
						boolean issetbanner = false;
						Class<BannerEntity> c = BannerEntity.class;
						JSONArray bannerArray = objbanner.getJSONArray("data");
						List<BannerEntity> bannerList = JsonUtils.getInstance(c, bannerArray);
						List<Map<String, Object>> imgLists = new ArrayList<Map<String, Object>>();

						if (bannerList != null && bannerList.size() > 0) {
							for (int i = 0; i < bannerList.size(); i++) {
								String newimage = bannerList.get(i).getBanner_url() + "";
								Map<String, Object> img = new ArrayMap<String, Object>();
								img.put("imgCN", newimage);
								imgLists.add(img);
								// When the counts differ, every item sets the flag, so a first
								// reply against the empty initial list always builds the banner.
								if (bannerList.size() == imgList.size()) {
									String oldimage = getParse().isNull(imgList.get(i).get("imgCN"));
									String[] oldimges = oldimage.split("/");
									String oldlast = oldimges[oldimges.length - 1];
									String[] newimages = newimage.split("/");
									String newlast = newimages[newimages.length - 1];
									if (!oldlast.equals(newlast)) {
										issetbanner = true;
									}
								} else {
									issetbanner = true;
								}
							}
							if (issetbanner) {
								iv_banner.setVisibility(View.GONE);
								mbv_banner.setVisibility(View.VISIBLE);
								imgList = imgLists;
								setBannerData();
							}
						}
					} catch (Exception e) {
						ToastUtils.showToast(getApplicationContext(),
								getResources().getString(R.string.get_banner_error));
					}
				}
				break;
			case 21761:
				closeLoading();
				break;
			case 21762:
				closeLoading();
				break;
			// Detail reply for one package: copies each field of "data" into a new item and opens
			// its detail page. A missing field throws and is only printed.
			case 9011://获取App的信息
				JSONObject appobj = (JSONObject) msg.obj;
				if (appobj != null) {
					try {
						JSONObject array = appobj.getJSONObject("data");
						if (array != null) {
							GameDetailItem gameDetailItem = new GameDetailItem();
							gameDetailItem.setSku(getParse().isNull(array.get("sku")));
							gameDetailItem.setPackage_name(getParse().isNull(array.get("package_name")));
							gameDetailItem.setApk_url(getParse().isNull(array.get("apk_url")));
							gameDetailItem.setVersion(getParse().isNull(array.get("version")));
							gameDetailItem.setFile_size(getParse().isNull(array.get("file_size")));
							gameDetailItem.setDown_count(getParse().parseInt(array.get("down_count")));
							gameDetailItem.setStar(getParse().parseInt(array.get("star")));
							gameDetailItem.setUse_model(getParse().isNull(array.get("use_model")));
							gameDetailItem.setIcon_url(getParse().isNull(array.get("icon_url")));
							gameDetailItem.setDetail(getParse().isNull(array.get("detail")));
							gameDetailItem.setCreator(getParse().isNull(array.get("creator")));
							gameDetailItem.setApp_name(getParse().isNull(array.get("app_name")));
							gameDetailItem.setInstall_position(getParse().isNull(array.get("install_position")));
							gameDetailItem.setCategory_name(getParse().isNull(array.get("category_name")));
							gameDetailItem.setCategory_id(getParse().isNull(array.get("category_id")));
							gameDetailItem.setModel_id(getParse().isNull(array.get("model_id")));
							gameDetailItem.setIs_login(getParse().parseInt(array.get("is_login")));
							gameDetailItem.setRobot_type(getParse().parseInt(array.get("robot_type")));
							Intent chanpin = new Intent(getApplicationContext(), AppDetailsActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("object", gameDetailItem);
							chanpin.putExtras(b);
							startActivity(chanpin);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// After the download count is reported, the list reloads so the new count shows: robot
			// files when linked, the app list otherwise.
			case 21862://上报下载量的返回码
				JSONObject objss = (JSONObject) msg.obj;
				if (objss != null) {
					if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
						MyUtils.getInstance().getRobotFiles();
					} else {
						getDataThread();
					}
				}
				break;
			default:
				break;
		}

	}

	// Builds or updates one tile per app. A load-more keeps the current tiles and clears the flag;
	// any other call removes all tiles first. When refreshdata is set, the tile cache is also
	// emptied so every tile is inflated again.
	public void setUIdata(ArrayList<Map<String, Object>> allData) {
		if (isLoadMore) {
			isLoadMore = false;
		} else {

			gv_content_view.removeAllViews();
		}
		if (allData != null && allData.size() > 0) {
			if (MyApplication.refreshdata) {
				gv_content_view.removeAllViews();
				MyApplication.refreshdata = false;
				alllistview.clear();
			}
			for (int i = 0; i < allData.size(); i++) {
				try {
					// Each tile is looked up by package name first, so a reload reuses its view
					// and any state on it.
					GameDetailItem item = (GameDetailItem) allData.get(i).get("appmap");
					View view = alllistview.get(item.getPackage_name());
					if (view == null) {
						view = LayoutInflater.from(mContext).inflate(R.layout.item_chanpin, null);
					}
					final LinearLayout ll_chanpin = (LinearLayout) view.findViewById(R.id.ll_chanpin);
					ImageView icon = (ImageView) view.findViewById(R.id.icon);
					TextView detail_appname = (TextView) view.findViewById(R.id.detail_appname);
					ImageView star01 = (ImageView) view.findViewById(R.id.star01);
					ImageView star02 = (ImageView) view.findViewById(R.id.star02);
					ImageView star03 = (ImageView) view.findViewById(R.id.star03);
					ImageView star04 = (ImageView) view.findViewById(R.id.star04);
					ImageView star05 = (ImageView) view.findViewById(R.id.star05);
					TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
					TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
					final TextView detail_download = (TextView) view.findViewById(R.id.detail_download);
					final TextView tv_downloadnmb = (TextView) view.findViewById(R.id.tv_downloadnmb);
					final ImageView iv_update = (ImageView) view.findViewById(R.id.iv_update);
					final RelativeLayout rl_install = (RelativeLayout) view.findViewById(R.id.rl_install);
					final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_down);
					final TextView cancel_update = (TextView) view.findViewById(R.id.tv_update_cancel);
					final TextView down_num = (TextView) view.findViewById(R.id.down_num);

					String appname = item.getApp_name();
					// Turns the two characters backslash and n in the app name into a real line
					// break.
					appname = appname.replace("\\n", "\n");
					detail_appname.setText(appname);

					tv_downloadnmb.setText("(" + getParse().parseInt(item.getDown_count()) + ")");
					String robot_type = getParse().isNull(item.getRobot_type());
					// Robot-type apps marked "open" whose unpacked folder is missing but still
					// have a download record get that record removed on a background thread.
					if (robot_type.equals("1")) {
						Map<String, String> statusMap = MyApplication.statusMaps;
						if (statusMap != null && statusMap.size() > 0) {
							String appstatus = getParse().isNull(statusMap.get(item.getPackage_name()));
							if (appstatus.equals(getResources().getString(R.string.open))) {
								String robottype = item.getModel_id() + "";
								robottype = new TypeToStringUtils(context).getTypeStrEn(robottype);
								String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
								filepath = filepath + File.separator + "dalmelia/brain/braind/" + robottype
										+ "/" + item.getPackage_name();
								File file = new File(filepath);
								if (!file.exists()) {
									final String apkName = getParse().isNull(item.getApk_url());
									DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(apkName + "");
									if (downloadFileInfo != null) {

										new Thread(new Runnable() {
											public void run() {
												DownloadFileInfo df = FileDownloader
														.getDownloadFile(getParse().isNull(item.getApk_url()));
												CancelDown.deleteDown(mContext, df, rl_install,
														detail_download, item.getApp_name(), item.getPackage_name());
											}
										}).start();
									}
								}
							}
						}
					}
					// The icon's tag holds the last URL loaded into it, so a reused tile does not
					// reload the same image.
					if (!getParse().isNull(item.getIcon_url()).equals(icon.getTag())) {
						imageLoader.displayImage(getParse().isNull(item.getIcon_url()) + "", icon,
								options2);
						icon.setTag(getParse().isNull(item.getIcon_url()));
					}

					// A set filter labels every tile the same way; the whole-list filter labels
					// each tile from its own install position.
					if (appType.equals("0")) {
						tv_type.setText(getResources().getString(R.string.phone_type));
					} else if (appType.equals("2")) {
						tv_type.setText(getResources().getString(R.string.pad_type));
					} else if (appType.equals("1")) {
						tv_type.setText(getResources().getString(R.string.robot_type));
					} else {
						String type = item.getInstall_position();
						if (type.equals("1")) {
							tv_type.setText(getResources().getString(R.string.robot_type));
						} else if (type.equals("2")) {
							tv_type.setText(getResources().getString(R.string.pad_type));
						} else {
							tv_type.setText(getResources().getString(R.string.phone_type));
						}
					}
					tv_size.setText(getParse().isNull(item.getFile_size()));
					// Ratings from 1 to 5 fill that many stars and leave the rest shadowed; values
					// outside 0 to 5 leave the images as they were.
					int starNum = getParse().parseInt(item.getStar());
					if (starNum == 0) {
						star01.setImageResource(R.drawable.star);
						star02.setImageResource(R.drawable.star);
						star03.setImageResource(R.drawable.star);
						star04.setImageResource(R.drawable.star);
						star05.setImageResource(R.drawable.star_shadow);
					} else if (starNum == 1) {
						star01.setImageResource(R.drawable.star);
						star02.setImageResource(R.drawable.star_shadow);
						star03.setImageResource(R.drawable.star_shadow);
						star04.setImageResource(R.drawable.star_shadow);
						star05.setImageResource(R.drawable.star_shadow);
					} else if (starNum == 2) {
						star01.setImageResource(R.drawable.star);
						star02.setImageResource(R.drawable.star);
						star03.setImageResource(R.drawable.star_shadow);
						star04.setImageResource(R.drawable.star_shadow);
						star05.setImageResource(R.drawable.star_shadow);
					} else if (starNum == 3) {
						star01.setImageResource(R.drawable.star);
						star02.setImageResource(R.drawable.star);
						star03.setImageResource(R.drawable.star);
						star04.setImageResource(R.drawable.star_shadow);
						star05.setImageResource(R.drawable.star_shadow);
					} else if (starNum == 4) {
						star01.setImageResource(R.drawable.star);
						star02.setImageResource(R.drawable.star);
						star03.setImageResource(R.drawable.star);
						star04.setImageResource(R.drawable.star);
						star05.setImageResource(R.drawable.star_shadow);
					} else if (starNum == 5) {
						star01.setImageResource(R.drawable.star);
						star02.setImageResource(R.drawable.star);
						star03.setImageResource(R.drawable.star);
						star04.setImageResource(R.drawable.star);
						star05.setImageResource(R.drawable.star);
					}
					// A status text stored for the package overrides the button label, and its
					// color follows the installed, open or update state.
					Map<String, String> statusMap = MyApplication.statusMaps;
					if (statusMap != null && statusMap.size() > 0) {
						String appstatus = getParse().isNull(statusMap.get(item.getPackage_name()));
						if (appstatus.length() > 0) {
							detail_download.setText(appstatus);
							if (appstatus.equals(mContext.getString(R.string.yiaz)) || appstatus.equals(mContext.getString(R.string.open))) {
								detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
							} else if (appstatus.equals(context.getString(R.string.down_update_version))) {
								detail_download.setTextColor(context.getResources().getColor(R.color.update));
								iv_update.setVisibility(View.VISIBLE);
							} else {
								detail_download.setTextColor(mContext.getResources().getColor(R.color.install));
							}
						}
					}
					// The file name is the last URL segment, but only when splitting on "/" gives
					// more than four parts. For example, "a/b/c/d/e.apk" gives five parts and
					// "e.apk"; "a/b/c.apk" gives three and leaves the name empty.
					String apk_url = getParse().isNull(item.getApk_url());
					String apkName = "";
					if (apk_url.length() > 0) {
						String[] apkNames = apk_url.split("/");
						if (apkNames.length > 4) {
							apkName = apkNames[apkNames.length - 1];
						}
					}

					if (MyApplication.mDownloadFileInfos != null
							&& MyApplication.mDownloadFileInfos.size() > 0) {
						// The first download whose file name matches sets the tile's progress and
						// ends the scan. Each download checked before that is compared with the
						// file names stored for this package, or sets the tile to not-downloaded
						// when none are stored.
						for (int j = 0; j < MyApplication.mDownloadFileInfos.size(); j++) {
							DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos
									.get(j);
							if (downloadFileInfo.getFileName().equals(apkName)) {
								typeToStringUtils.setDownTxt(downloadFileInfo, detail_download,
										down_num, apk_url, item.getPackage_name(), item.getVersion(),
										pb, rl_install, item.getVersion_code() + "", iv_update);
								break;
							} else {
								List<String> fileNames = DatabaseHelper
										.queryFileName(item.getPackage_name());
								if (fileNames != null && fileNames.size() > 0) {
									for (int s1 = 0; s1 < fileNames.size(); s1++) {
										String fileNameA = fileNames.get(s1);
										if (downloadFileInfo.getFileName().equals(fileNameA)) {
											typeToStringUtils.setDownTxt(downloadFileInfo,
													detail_download, down_num, fileNameA,
													item.getPackage_name(), item.getVersion(), pb,
													rl_install, item.getVersion_code() + "", iv_update);
										}
									}
								} else {
									typeToStringUtils.noDownFile(detail_download, apk_url,
											item.getPackage_name(), item.getVersion(), rl_install,
											item.getApp_name(), item.getVersion_code() + "", iv_update);
								}
							}
						}

					} else {
						// With no downloads known, the installed version decides the label: older
						// than the server's version code shows update, equal or newer shows open,
						// and not installed shows download.
						boolean isInstall = MyUtils.getInstance().isAppInstanlled(context,
								item.getPackage_name());
						if (isInstall) {
							int pad_vcode = GetApkVersion.getAppVersionCode(context,
									item.getPackage_name());
							int service_vcode = item.getVersion_code();

							if (pad_vcode < service_vcode) {
								detail_download
										.setTextColor(context.getResources().getColor(R.color.update));
								detail_download.setText(mContext.getResources().getString(
										R.string.down_update_version));
							} else {
								detail_download
										.setTextColor(context.getResources().getColor(R.color.open));
								detail_download.setText(mContext.getResources().getString(R.string.open));
							}
						} else {
							detail_download.setTextColor(context.getResources().getColor(R.color.blues));
							detail_download.setText(mContext.getString(R.string.download));
						}

					}
					// A label shorter than two characters is treated as still connecting.
					if (getParse().isNull(detail_download.getText()).length() < 2) {
						detail_download.setText(mContext.getString(R.string.down_connecting));
					}
					if (getParse().isNull(detail_download.getText()).equals(
							context.getString(R.string.download))) {
						detail_download.setTextColor(context.getResources().getColor(R.color.blues));
					}

					// The tile, the cancel area and the download button each get a click handler
					// that ignores repeat taps.
					ll_chanpin.setOnClickListener(new NodoubleClickListener() {
						@Override
						public void NodoubleClickListener(View arg0) {
							Intent chanpin = new Intent(getApplicationContext(),
									AppDetailsActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("object", item);
							chanpin.putExtras(b);
							startActivity(chanpin);
						}
					});
					rl_install.setOnClickListener(new NodoubleClickListener() {
						@Override
						public void NodoubleClickListener(View v) {
							String apkName = getParse().isNull(item.getApk_url());
							CancelDown.cancelDown(mContext, FileDownloader.getDownloadFile(apkName
									+ ""), rl_install, detail_download, item.getApp_name(), item.getPackage_name());
						}
					});
					detail_download.setOnClickListener(new NodoubleClickListener() {
						@Override
						public void NodoubleClickListener(View view) {
							AppIntent.downClick(mContext, detail_download, null, item);
						}
					});

					gv_content_view.setmCellHeight(getResources().getDimensionPixelSize(
							R.dimen.y580));
					// Each cell is a third of the screen width; a 1080-pixel screen gives
					// 360-pixel cells.
					gv_content_view.setmCellWidth((width) / 3);
					// A cached tile may still be attached to the grid, and a view can have only
					// one parent, so it is detached before it is added again.
					ViewGroup p = (ViewGroup) view.getParent();
					if (p != null) {
						p.removeAllViewsInLayout();
					}
					gv_content_view.addView(view);
					// Only the first view for a package is cached, so updateShow always finds that
					// one.
					if(alllistview.get(item.getPackage_name())== null) {
						alllistview.put(item.getPackage_name(), view);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	// Configures the banner's indicator (clear background, hidden title, centered dots, 5 dp dot
	// size) and passes it the current image list; an empty list changes nothing.
	public void setBannerData() {
		if (imgList != null && imgList.size() > 0) {
			int indexXY = utils.dp2px(getApplicationContext(), 5);
			// 实例化并设置广告数据
			mbv_banner.setIndexBackgroundColor(0x00000000) //轮播指示容器的背景颜色（0x00000000）
						.setTitleVisibility(View.GONE) //设置标题的显示与隐藏
						.setIndexGravity(Gravity.CENTER) //设置指示图的位置
						.setIndexImageResource(R.drawable.feature_point, R.drawable.feature_point_cur)
						// 设置指示图片 左：底图  右：前景图
						.setIndexSide(indexXY, indexXY);

			mbv_banner.setData(imgList, getSupportFragmentManager());
		}

	}

	// Back closes the side menu when it is open; otherwise it cancels the download notification
	// and passes control to the two-press exit helper. Back is always consumed, and other keys go
	// to the base class.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean f = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (getParse().parseBool(rl_menu.getTag())) {
				rl_menu.setTag(false);
				rl_menu.setVisibility(View.GONE);
			} else {
				if (twoQuit == null) {
					twoQuit = new TwoQuit();
				}
				ShowDialog.getDialog().cancelDownNotification();
				twoQuit.exit(getApplicationContext());
			}
			f = true;
		} else {
			f = super.onKeyDown(keyCode, event);
		}
		return f;
	}

	// Shows a notice when the screen was started with "isAlive" set to "noAlive"; any error is
	// only printed.
	public void networkstatue() { // 网络状态改变时的监测时的操作
		try {
			String isAlive = getIntent().getStringExtra("isAlive");
			if ((isAlive != null) && isAlive.equals("noAlive")) {
				new AlertDialog.Builder(main).setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.dialog_network_ing))
						.setPositiveButton(getString(R.string.dialog_sure), null).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Removes the TCP callback added in setViewData so the singleton no longer calls this screen.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TCPAsyncTask.getAsyncTask().removeTcpListener(tcpResultCallback);
	}

	// Full teardown of the scan, UDP, TCP, notification, SD watch and download listener; it also
	// clears the saved language so onResume treats the next run as fresh.
	public void destroyAll() {
		MyApplication.isCloseScan = false;
		MyApplication.nowlanguage = null;
		if (receiver != null) {
			GetBroadcast.unregisterReceiver(mContext);
		}
		try {
			ScanQRAsyncTask.getAsyncTask().closeService();
		} catch (Exception e) {
			Log.i("error", "closeservice_error");
		}
		UDPAsyncTask.getAsyncTask().closeAllSocket();
		TCPAsyncTask.getAsyncTask().close();
		UDPAsyncTask.getAsyncTask().clear();
		ShowDialog.getDialog().cancelDownNotification();
		sdlistener.stopWatching();
		FileDownloader.unregisterDownloadStatusListener(this);
		new ScanUtils(getApplicationContext()).disConnect();
	}

	// When the whole app has gone to the background, the TCP link closes and IsActive is set so
	// the next onResume reloads.
	@Override
	protected void onStop() {
		super.onStop();
		if (!MyUtils.isAppOnForeground(mContext)) {
			TCPAsyncTask.getAsyncTask().close();
			MyApplication.isCloseScan = false;
			MyApplication.IsActive = true;
		}
	}

	// Records this screen as current, reconnects the scan unless it was closed, restarts the app
	// when the display country changed, and from the second resume on reloads when coming back
	// from the background or when the refresh flags are set.
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.NOW_ACTIVITY = "mainActivity";
		if (MyApplication.isCloseScan == false) {
			ScanQRAsyncTask.getAsyncTask().offLineConnect(this);
		}
		MyApplication.curActivity = "main";
		Locale locale = getResources().getConfiguration().locale;
		// Compares the locale's display country, not its language, with the value saved on the
		// first resume.
		String language = locale.getDisplayCountry();
		if (MyApplication.nowlanguage == null) {
			MyApplication.nowlanguage = language;
		} else {
			if (!language.equals(MyApplication.nowlanguage)) {
				// A changed country relaunches the app's launch activity with CLEAR_TOP, then
				// saves the new value so this happens once.
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MyApplication.nowlanguage = language;
			}
		}
		if (isfrist) {
			isfrist = false;
		} else {
			// IsActive, set in onStop, marks a return from the background: the download list is
			// read again and page 1 reloads.
			if ((MyApplication.IsActive)) {
				MyApplication.IsActive = false;
				Log.i(TAG, "从后台返回到前台");
				showLoading();
				MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
				pos = 1;
				if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
					MyUtils.getInstance().getRobotFiles();
				} else {
					MyApplication.robotFiles.clear();
					isRefresh = true;
					getBannerThread();
					getDataThread();
				}
			}
			scanCallback();
			scanUtils.scanBool(iv_scan);
			// Another screen can set refreshdata or isupdateInfo; the same page-1 reload then runs
			// and isupdateInfo is cleared.
			if (MyApplication.refreshdata || MyApplication.isupdateInfo) {
				showLoading();
				MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
				MyApplication.isupdateInfo = false;
				pos = 1;
				if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
					MyUtils.getInstance().getRobotFiles();
				} else {
					MyApplication.robotFiles.clear();
					isRefresh = true;
					getBannerThread();
					getDataThread();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);
	}

	// Reload from page 1. It clears the robot file list and sets refreshdata so setUIdata rebuilds
	// every tile, then chooses the robot or list path by link state.
	public void refresh() {
		showLoading();
		pos = 1;
		isRefresh = true;
		MyApplication.robotFiles.clear();
		MyApplication.refreshdata = true;
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

	// Like refresh, but it always asks the server for the list and keeps the robot file list.
	public void refresh1() {
		showLoading();
		pos = 1;
		isRefresh = true;
		MyApplication.refreshdata = true;
		getDataThread();
	}

	// On a successful robot connection it asks for the serial number over UDP after a 1-second
	// delay, updates the scan icon and loads robot files from page 1.
	@Override
	protected void onsuccess(int type, String string) {
		LogMgr.e("getSeri机器人连接状态获取成功:type:" + type + "  string:" + string);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				LogMgr.e("getSeri,sendMore");
				UDPAsyncTask.getAsyncTask().sendMore(
						ScanQRAsyncTask.getAsyncTask().getRobotIP(),
						GlobalConfig.UDP_CONTROL_PORT,
						GlobalConfig.UDP_CONTROL_PORT,
						ProtocolUtils.getSerialNumber());
			}
		}, 1000);
		scanUtils.scanBool(iv_scan);
		pos = 1;
		MyUtils.getInstance().getRobotFiles();
	}

	@Override
	protected void onfailure(int type, String string) {
		LogMgr.d("getSeri机器人连接状态获取失败:type:" + type + "  string:" + string);
	}

	// On disconnect it flags a full rebuild, clears the robot file list and loads the server list
	// from page 1.
	@Override
	protected void ondiscontinue(int param) {
		LogMgr.d("getSeri机器人连接状态获取失败:type:" + param);
		MyApplication.refreshdata = true;
		scanUtils.scanBool(iv_scan);
		MyApplication.robotFiles.clear();
		pos = 1;
		getDataThread();
	}

	// Appends a download only when it is not null and neither the same object nor one with the
	// same URL is in the list. It returns true only when the download was added.
	public boolean addNewDownloadFileInfo(DownloadFileInfo downloadFileInfo) {
		boolean added = false;
		if (downloadFileInfo == null || MyApplication.mDownloadFileInfos.contains(downloadFileInfo)) {
			return added;
		} else {
			boolean isFind = false;
			for (DownloadFileInfo info : MyApplication.mDownloadFileInfos) {
				if (info != null && info.getUrl().equals(downloadFileInfo.getUrl())) {
					isFind = true;
					break;
				}
			}

			if (isFind) {
				return added;
			}

			MyApplication.mDownloadFileInfos.add(downloadFileInfo);

			return true;
		}
	}

	// The waiting state is the first place a new download can appear, so it is added to the shared
	// list before the redraw.
	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		addNewDownloadFileInfo(downloadFileInfo);
		updateShow();
	}

	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
		updateShow();
	}

	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
		updateShow();
	}

	// Progress redraws are throttled to one per MIN_CLICK_DELAY_TIME: with callbacks at 0, 400 and
	// 1200 ms after the last redraw, only the one at 1200 ms redraws.
	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo,
			float downloadSpeed, long remainingTime) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			updateShow();
		}
	}

	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
		LogMgr.e(TAG, "Paused");
		updateShow();
	}

	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
		String filename = "myfile";
		String string = "hello world";
		try {
			FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(string.getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
		}
		// A finished download flags a full rebuild and marks its record with status "2".
		MyApplication.refreshdata = true;
		String fileName = downloadFileInfo.getFileName();
		if (fileName != null) {
			DatabaseHelper.updateStatus(fileName, "2");
			final ApkStatus apkstatus = DatabaseHelper.query(fileName);
			if (apkstatus != null) {
				String packagename = apkstatus.getPackageName();
				if (packagename != null) {
					// Reports the download once per package through adddownloadnum; the reply
					// triggers a reload.
					adddownloadnum(packagename, mContext);
				}
				// For robot-type apps, a zip file is unpacked on a background thread into the
				// brain folder under the app's robot type and package name.
				boolean isopen = getParse().isNull(apkstatus.robot_type).equals("1");
				if (isopen) {
					Log.e("ishopen", "true");
					final String zipname = getParse().isNull(apkstatus.getApkName());
					if (zipname.length() > 0 && zipname.contains("zip")) {
						new Thread(new Runnable() {
							public void run() {
								String robottype = apkstatus.getType();
								robottype = new TypeToStringUtils(mContext).getTypeStrEn(robottype);
								String zippath = FILE_DOWNLOAD_PATH + "/" + zipname;
								if (packagename != null && packagename.length() > 0) {
									String basepath = Environment.getExternalStorageDirectory()
											.getAbsolutePath() + File.separator + "dalmelia/brain/braind/";
									String filepath = basepath + robottype + "/" + packagename + "/";
									File zipfile = new File(zippath);
									// The zip must exist and the target must resolve inside the
									// brain folder before it is unpacked; failures are only
									// logged.
									if (zipfile.exists() && isInsideFolder(basepath, filepath)) {
										try {
											ZipFileUtil.getInstance().upZipFile(mContext, zipfile, filepath);
										} catch (Exception e) {
											e.printStackTrace();
											Log.e("filestatus", "解压失败");
										}
									}
								}
							}

						}

						).start();
					}
				}
			}
		}
	}

	// Adds a separator to both canonical paths, so "/x/brain" does not match "/x/brainA", and
	// excludes the base itself. A path whose ".." parts lead outside the base gives false, as does
	// any IOException.
	private static boolean isInsideFolder(String base, String path) {
		try {
			String baseCanonical = new File(base).getCanonicalPath() + File.separator;
			String canonical = new File(path).getCanonicalPath() + File.separator;
			return canonical.startsWith(baseCanonical) && !canonical.equals(baseCanonical);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo,
			OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
		// A failed download marks its record with status "3" when its info is known, and the tiles
		// redraw either way.
		if (downloadFileInfo != null) {
			DatabaseHelper.updateStatus(downloadFileInfo.getFileName(), "3");
		}
		updateShow();
	}

	// Retries change nothing on screen; the next status callback redraws.
	@Override
	public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
	}

	// Redraws only the tiles for packages in the shared download list, using cached views and the
	// item map. Packages without a cached tile or stored item are skipped.
	public void updateShow() {
		MyApplication.mDownloadFileInfos.clear();
		// Rereads the list from the download library so the tiles match its current state.
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
		List<ApkStatus> statuList = new ArrayList<ApkStatus>();
		List<String> allfiledownload = MyApplication.downloadlist;
		if (allfiledownload != null && allfiledownload.size() > 0) {
			for (int i = 0; i < allfiledownload.size(); i++) {
				View vs = alllistview.get(allfiledownload.get(i));
				final GameDetailItem item = (GameDetailItem) MyApplication.downloadlistmap
						.get(allfiledownload.get(i));
				if (vs != null && item != null) {
					final TextView detail_download = (TextView) vs.findViewById(R.id.detail_download);
					final TextView down_num = (TextView) vs.findViewById(R.id.down_num);
					final RelativeLayout rl_install = (RelativeLayout) vs.findViewById(R.id.rl_install);
					final ProgressBar pb = (ProgressBar) vs.findViewById(R.id.pb_down);
					final LinearLayout ll_chanpin = (LinearLayout) vs.findViewById(R.id.ll_chanpin);
					final ImageView iv_update = (ImageView) vs.findViewById(R.id.iv_update);
					Map<String, String> statusMap = MyApplication.statusMaps;
					if (statusMap != null && statusMap.size() > 0) {
						String appstatus = getParse().isNull(statusMap.get(item.getPackage_name()));
						if (appstatus.length() > 0) {
							detail_download.setText(appstatus);
							if (appstatus.equals(mContext.getString(R.string.yiaz))
									|| appstatus.equals(mContext.getString(R.string.open))) {
								detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
							} else if (appstatus.equals(context.getString(R.string.down_update_version))) {
								detail_download.setTextColor(context.getResources().getColor(R.color.update));
							} else {
								detail_download.setTextColor(mContext.getResources().getColor(R.color.install));
							}
						}
					}
					String apk_url = getParse().isNull(item.getApk_url());
					String apkName = "";
					if (apk_url.length() > 0) {
						String[] apkNames = apk_url.split("/");
						if (apkNames.length > 4) {
							apkName = apkNames[apkNames.length - 1];
						}
					}
					// Same matching as in setUIdata, but with no downloads left the tile shows
					// plain download, without checking whether the app is installed.
					if (MyApplication.mDownloadFileInfos != null
							&& MyApplication.mDownloadFileInfos.size() > 0) {
						for (int j = 0; j < MyApplication.mDownloadFileInfos.size(); j++) {
							DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos
									.get(j);
							if (downloadFileInfo.getFileName().equals(apkName)) {
								typeToStringUtils.setDownTxt(downloadFileInfo, detail_download,
										down_num, apk_url, item.getPackage_name(), item.getVersion(),
										pb, rl_install, item.getVersion_code() + "", iv_update);
								break;
							} else {
								List<String> fileNames = DatabaseHelper
										.queryFileName(item.getPackage_name());
								if (fileNames != null && fileNames.size() > 0) {
									for (int s1 = 0; s1 < fileNames.size(); s1++) {
										String fileNameA = fileNames.get(s1);
										if (downloadFileInfo.getFileName().equals(fileNameA)) {
											typeToStringUtils.setDownTxt(downloadFileInfo,
													detail_download, down_num, fileNameA,
													item.getPackage_name(), item.getVersion(), pb,
													rl_install, item.getVersion_code() + "", iv_update);
										}
									}
								} else {
									typeToStringUtils.noDownFile(detail_download, apk_url,
											item.getPackage_name(), item.getVersion(), rl_install,
											item.getApp_name(), item.getVersion_code() + "", iv_update);
								}
							}
						}

					} else {
						detail_download.setTextColor(context.getResources().getColor(R.color.blues));
						detail_download.setText(mContext.getString(R.string.download));
					}
					if (getParse().isNull(detail_download.getText()).length() < 2) {
						detail_download.setText(mContext.getString(R.string.down_connecting));
					}
					if (getParse().isNull(detail_download.getText()).equals(
							context.getString(R.string.download))) {
						detail_download.setTextColor(context.getResources().getColor(R.color.blues));
					}
					ll_chanpin.setOnClickListener(new NodoubleClickListener() {
						@Override
						public void NodoubleClickListener(View arg0) {
							Intent chanpin = new Intent(getApplicationContext(),
									AppDetailsActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("object", item);
							chanpin.putExtras(b);
							startActivity(chanpin);
						}
					});
					rl_install.setOnClickListener(new NodoubleClickListener() {
						@Override
						public void NodoubleClickListener(View v) {
							String apkName = getParse().isNull(item.getApk_url());
							CancelDown.cancelDown(mContext, FileDownloader.getDownloadFile(apkName
									+ ""), rl_install, detail_download, item.getApp_name(), item.getPackage_name());
						}
					});
					detail_download.setOnClickListener(new NodoubleClickListener() {
						@Override
						public void NodoubleClickListener(View view) {
							AppIntent.downClick(mContext, detail_download, null, item);
						}
					});
				}
			}
		}
	}

	// Rejects any inserted text that contains a char in the listed emoji or symbol ranges.
	// Returning "" drops the whole insertion and shows a toast; returning null keeps it unchanged.
	InputFilter emojiFilter = new InputFilter() {
		Pattern emoji = Pattern.compile(
				"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
								   int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				ToastUtils.showToast(getApplicationContext(),
						getResources().getString(R.string.input_text));
				return "";
			}
			return null;
		}
	};

	// A "brain_data" extra sent to the running screen opens that package's detail page at once,
	// without the login check used in getData.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String name = intent.getStringExtra("brain_data");
		if (name != null && name.length() > 0) {
			getItembyPackage(name);
		}
	}

	// Asks for one app's details by package; success is 9011 and failure is the shared 39321,
	// which also shows the no-network layer.
	public void getItembyPackage(String packagename) {
		String url = "http://store-admin.example:81/api/v3/apps/detail";
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("package_name", packagename);
		new PostDataThread(mContext, url, mapPost, handler, 9011, 39321)
				.start();
	}
	/**
	 * 上报应用下载量（同一包名不重复上报）
	 *
	 * @param packagename
	 * @param context
	 */
	public void adddownloadnum(String packagename, Context context) {
		// Only a repeat of the package reported last is skipped: reports for A, A, B, A send A, B
		// and A.
		if (!packagename.equals(MyApplication.download_num_now)) {
			MyApplication.download_num_now = packagename;
			Map<String, String> map = new HashMap<String, String>();
			map.put("package_name", packagename);
			new PostDataThread(context, "http://store-admin.example:81/api/appstore/apps/download",
					map, handler, 21862, -1).start();
		}
	}

	// Pull-down waits one second on a new handler, then loads page 1 by link state; the spinner is
	// not shown.
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			public void handleMessage(Message msg) {
				pos = 1;
				isRefresh = true;
				if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
					MyUtils.getInstance().getRobotFiles();
				} else {
					getDataThread();
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	// Load-more moves to the next page at once (page 1 becomes 2) and loads it after one second; a
	// failure sets the page back to 1.
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isLoadMore = true;
		pos++;
		new Handler() {
			public void handleMessage(Message msg) {
				if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
					MyUtils.getInstance().getRobotFiles();
				} else {
					getDataThread();
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	/*
	        获取相关权限
	         */
	public void getPermissions() {

		// Asks at startup for storage writing, fine location and camera; the failure callback only
		// shows a toast.
		String[] checkPermissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA };

		checkPermission(this, checkPermissions, new MainActivity.PermissionListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFail() {
				ToastUtils.showToast(mContext, "获取权限失败");
			}
		});
	}

	// Below Android 6.0 it reports success at once. From 6.0 on, an empty array throws,
	// all-granted reports success, and otherwise the full array is requested under REQUEST_CODE.
	public void checkPermission(Activity activity, String[] permissions,
			PermissionListener permissionListener) {
		sPermissionListener = permissionListener;
		Log.d(TAG, "checkPermission : 版本号 = " + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0才用动态权限
			if (permissions == null || permissions.length == 0) {
				throw new IllegalArgumentException("传入的permissions数据不对");
			}
			checkPermissions.clear();
			for (int i = 0; i < permissions.length; i++) {
				int checkSelfPermission = ContextCompat.checkSelfPermission(activity, permissions[i]);
				if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
					checkPermissions.add(permissions[i]);
				}
			}
			// The listener is called here only when nothing is missing; otherwise nothing is
			// reported until a permission result comes back.
			if (checkPermissions.size() == 0) {
				sPermissionListener.onSuccess();
			} else {
				int n = checkPermissions.size();
				String[] requestPerssion = new String[n];
				for (int i = 0; i < checkPermissions.size(); i++) {
					requestPerssion[i] = checkPermissions.get(i);
				}
				boolean showRequestPermissionRationale = ActivityCompat
						.shouldShowRequestPermissionRationale(activity, requestPerssion[0]);
				if (showRequestPermissionRationale) {
					ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
				} else {
					ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
				}
			}
		} else {
			sPermissionListener.onSuccess();
		}
	}

	// Callback pair for checkPermission; the listener is stored in the static field.
	public interface PermissionListener {
		public void onSuccess();

		public void onFail();
	}

	/**
	 * 跳转到权限设置
	 */
	public static void goToSettingIntent(Activity activity) {
		// Opens the system settings page for this package in a new task so the user can grant
		// permissions by hand.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
		intent.setData(uri);
		activity.startActivity(intent);
	}

}
