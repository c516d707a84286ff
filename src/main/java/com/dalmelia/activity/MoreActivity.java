/*
 * Shows a paged, pull-to-refresh list of store apps and lets the user filter it by category and by
 * install position. getDataThread posts the current filters and page number to a search endpoint.
 * PostDataThread answers through the handler, and handlerMessage merges each result page into
 * allData and binds it to PlvDesignerAdapter. The pos, isRefresh and isLoadMore fields carry the
 * paging state between the request side and handlerMessage. When the robot TCP connection is live,
 * refresh and load-more call MyUtils.getRobotFiles instead of the server request. Each row shows
 * download or install state taken from MyApplication.mDownloadFileInfos, MyApplication.statusMaps
 * and DatabaseHelper.
 */
package com.dalmelia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.base.BaseFragmentActivity;
import com.dalmelia.base.MyBaseAdapter;
import com.dalmelia.base.MyBaseFragmentActivity;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.AppIntent;
import com.dalmelia.download.CancelDown;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.entity.MainListItem;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;
import com.dalmelia.other.LoadingView;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.push.PullableListView;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.JsonUtils;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.NodoubleClickListener;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TypeToStringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

/**
 * The activity itself is the click listener for its header and filter views, and the
 * pull-to-refresh listener for mRefreshLayout.
 */
public class MoreActivity extends MyBaseFragmentActivity implements
		PullToRefreshLayout.OnRefreshListener, Contants {
	private ImageView iv_back;
	private ImageView iv_scan;
	private FrameLayout fr_chooise_yy;
	private LinearLayout ll_chooise_yy;
	private FrameLayout fr_chooise_robot;
	private LinearLayout ll_chooise_robot;
	private TextView tv_chooise_now;
	private TextView tv_chooise_robot_type;
	private TextView tv_chooise_type;
	private TextView tv_chooise_now_yy;
	private String appType;
	private ScanUtils scanUtils;
	private String urltype;
	private LoadingView loading;
	private FrameLayout fl_loading;
	private PullableListView mListView;
	/**
	 * Static handle to the most recently initialised instance, assigned in init.
	 */
	public static MoreActivity more;
	private ProgressDialog pd;
	private PullToRefreshLayout mRefreshLayout;
	private Context mContext;
	private PlvDesignerAdapter mAdapter;
	private ArrayList<Map<String, Object>> allData;
	/**
	 * Tells handlerMessage to append the next page instead of replacing allData, and to finish the
	 * load-more gesture.
	 */
	private boolean isLoadMore = false;
	/**
	 * Tells handlerMessage to finish the pull-down refresh gesture once a response or error
	 * arrives.
	 */
	private boolean isRefresh;
	/**
	 * 1-based page number sent as "page". Refreshes, filter changes and both error codes set it
	 * back to 1, and onLoadMore increments it before requesting.
	 */
	private int pos = 1;
	private String title;

	private FrameLayout fl_no_wifi;

	private LinearLayout ll_scan;
	/**
	 * Shared throttle for getDataThread and the row click listener. A call within 1000 ms of the
	 * last accepted one from either place is ignored, so a reload requested right after opening a
	 * row sends nothing.
	 */
	private long lastClickTime = 0;
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * Lets the first onResume after init skip the reconnect and reload work that later resumes do.
	 */
	private boolean isfrist = true;
	private TextView tv_title;

	private RelativeLayout no_wifi_btn;
	private DisplayImageOptions options2;
	private int width;
	private TextView tv_whole;
	private TextView tv_pad;
	private TextView tv_robot;
	private LinearLayout ll_design_tab;
	private TypeToStringUtils typeToStringUtils;

	@Override
	protected void init(Bundle arg0) {
		setContentView(R.layout.activity_more_app);
		more = this;
		mContext = this;
		typeToStringUtils = new TypeToStringUtils(mContext);
		width = getWindowManager().getDefaultDisplay().getWidth();
		pd = new ProgressDialog(this);
		// title becomes the label of the category dropdown. urltype is the category_id sent with
		// every search.
		title = getParse().isNull(getIntent().getSerializableExtra("title"));
		urltype = getParse().isNull(getIntent().getSerializableExtra("urltype"));
		scanUtils = new ScanUtils(mContext);
		// Options used for the row icons. The placeholder image is shown while loading, for an
		// empty URL and on failure, and RGB_565 uses two bytes per pixel instead of four.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.waitnet)
		.showImageForEmptyUri(R.drawable.waitnet)
		.showImageOnFail(R.drawable.waitnet).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Reset here so that only the first resume after this init is treated as the initial one.
		isfrist = true;
	}

	@Override
	protected void initView() {
		// Created before any response can arrive, because handlerMessage and refert both write
		// into this list.
		allData = new ArrayList<Map<String, Object>>();
		mListView = (PullableListView) findViewById(R.id.content_view);
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(com.dalmelia.apdemo.R.id.tv_title);
		ll_scan = (LinearLayout) findViewById(R.id.ll_scan);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		loading = (LoadingView) findViewById(R.id.loading);
		fl_no_wifi = (FrameLayout) findViewById(R.id.fl_no_wifi);
		no_wifi_btn = (RelativeLayout) findViewById(R.id.no_wifi_btn);
		fl_loading = (FrameLayout) findViewById(R.id.fl_loading);
		
		ll_design_tab = (LinearLayout) findViewById(R.id.ll_design_tab);
		
		tv_whole = (TextView) findViewById(R.id.tv_whole);
		tv_pad = (TextView) findViewById(R.id.tv_pad);
		tv_robot = (TextView) findViewById(R.id.tv_robot);
		
		tv_chooise_robot_type = (TextView) findViewById(R.id.tv_chooise_robot_type);
		tv_chooise_type = (TextView) findViewById(R.id.tv_chooise_type);
		fr_chooise_robot = (FrameLayout) findViewById(R.id.fr_chooise_robot);
		ll_chooise_robot = (LinearLayout) findViewById(R.id.ll_chooise_robot);
		fr_chooise_yy = (FrameLayout) findViewById(R.id.fr_chooise_yy);
		ll_chooise_yy = (LinearLayout) findViewById(R.id.ll_chooise_yy);

	}

	@Override
	protected void setViewData() {

		scanUtils.scanBool(iv_scan);
		isRefresh = true;
		mListView.setDividerHeight(1);
		// setMessageUI highlights the category entry whose name equals this label, so it must be
		// set before that list is built.
		tv_chooise_robot_type.setText(title);
		// "120" is the install_position value for the whole filter. setTypeUI maps whole, pad and
		// robot to "120", "2" and "1".
		appType = "120";
	}

	@Override
	protected void initEvent() {
		// Ids with no case in onClick, such as tv_whole, tv_pad and tv_robot, reach the default
		// branch and do nothing.
		mRefreshLayout.setOnRefreshListener(this);
		iv_back.setOnClickListener(this);
		ll_scan.setOnClickListener(this);
		fl_no_wifi.setOnClickListener(this);
		fl_loading.setOnClickListener(this);
		no_wifi_btn.setOnClickListener(this);
		tv_whole.setOnClickListener(this);
		tv_pad.setOnClickListener(this);
		tv_robot.setOnClickListener(this);
		tv_chooise_robot_type.setOnClickListener(this);
		tv_chooise_type.setOnClickListener(this);
		fr_chooise_robot.setOnClickListener(this);
		fr_chooise_yy.setOnClickListener(this);
	}

	@Override
	protected void getData() {

		// The loading overlay stays up until handlerMessage hides it, which it does for every
		// message it receives.
		fl_loading.setVisibility(View.VISIBLE);
		loading.showLoading();
		
		// The category dropdown is built only when the application already holds a non-empty
		// category list.
		if(MyApplication.typelist != null && MyApplication.typelist.size() > 0){
			setMessageUI(MyApplication.typelist);
		}
		
		// The three install-position labels, in the order they appear in the type dropdown. Their
		// texts are matched again in setTypeUI's click handler.
		List<String> allType = new ArrayList<String>();
		allType.add(getResources().getString(R.string.whole));
		allType.add(getResources().getString(R.string.pad_type));
		allType.add(getResources().getString(R.string.robot_type));
		setTypeUI(allType);
		MyUtils.getInstance().getRobotFiles();
		scanCallback();
		getDataThread();
		// Listener for robot frames. onDestroy removes it again.
		TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
	}

	/**
	 * Sends one search request for the current category, install position and page, at most once
	 * per MIN_CLICK_DELAY_TIME. For example, with lastClickTime 4500 a call at 5200 is dropped
	 * (700 ≤ 1000), while a call at 5600 is sent and sets lastClickTime to 5600.
	 */
	public void getDataThread() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			Map<String, String> mapPost = new HashMap<String, String>();
			// Each page requests 10 items.
			mapPost.put("page_num", "10");
			mapPost.put("use_system", "1");
			mapPost.put("category_id", urltype);
			mapPost.put("install_position", appType);
			mapPost.put("page", "" + pos);
			String url = "http://admin.appstore.example:81/api/appstore/apps/search";
			// The handler is created lazily so that this method still works when called before
			// anything else has set it.
			if (handler == null) {
				handler = new BaseFragmentActivity.MyHandler(MoreActivity.this);
			}
			// 32768 and 39321 are the message codes the thread posts back. handlerMessage treats
			// them as success and timeout.
			PostDataThread data = new PostDataThread(mContext, url, mapPost,
					handler, 32768, 39321);
			data.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_scan:
			// With a live robot connection the scan button closes the scan. Otherwise it starts a
			// new scan.
			boolean connect = TCPAsyncTask.getAsyncTask()
					.getKeepLiveConnetState();
			if (connect) {
				new ScanUtils(mContext).scanClose(iv_scan, "moreactivity");
				isRefresh = true;
			} else {
				new ScanUtils(mContext).scanStart();
			}
			break;
		case R.id.tv_chooise_robot_type:
			// Dropdown toggles are ignored while MyApplication.isRefrshing is set. The frame's tag
			// records whether the panel is open, so the next tap closes it.
			if(!MyApplication.isRefrshing){
				if (!getParse().parseBool(fr_chooise_robot.getTag())) {
					fr_chooise_robot.setVisibility(View.VISIBLE);
					fr_chooise_robot.setTag(true);
				} else {
					fr_chooise_robot.setVisibility(View.GONE);
					fr_chooise_robot.setTag(false);
				}
			}
			break;
		case R.id.tv_chooise_type:
			if(!MyApplication.isRefrshing){
				if (!getParse().parseBool(fr_chooise_yy.getTag())) {
					fr_chooise_yy.setVisibility(View.VISIBLE);
					fr_chooise_yy.setTag(true);
				} else {
					fr_chooise_yy.setVisibility(View.GONE);
					fr_chooise_yy.setTag(false);
				}
			}
			break;
		// Tapping the dimmed frame outside a panel closes that panel and clears its open tag.
		case R.id.fr_chooise_robot:
			fr_chooise_robot.setVisibility(View.GONE);
			fr_chooise_robot.setTag(false);
			break;
		case R.id.fr_chooise_yy:
			fr_chooise_yy.setVisibility(View.GONE);
			fr_chooise_yy.setTag(false);
			break;

		// The retry button on the no-network overlay reloads page 1 as a refresh, behind a
		// progress dialog.
		case R.id.no_wifi_btn:
			v.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.my_scale_10_8));
			pd.setMessage(mContext.getString(R.string.loading));
			pd.show();
			pos = 1;
			isRefresh = true;
			getDataThread();
			break;
		default:
			break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		// Code 39320 resets paging and shows a data-error toast. A pending load-more is still
		// finished with SUCCEED.
		case 39320:
			pos = 1;
			utils.showToast(getApplicationContext(), getResources().getString(R.string.dataerror));
			if (isRefresh) {
				mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				isLoadMore = false;
			}
			break;
		// Timeout: same as 39320, but also shows the no-network overlay, whose retry button calls
		// getDataThread again.
		case 39321:
			pos = 1;
			fl_no_wifi.setVisibility(View.VISIBLE);
			utils.showToast(getApplicationContext(), getResources().getString(R.string.dialog_message_server_timedout));
			if (isRefresh) {
				mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				isLoadMore = false;
			}
			break;
		case 32768:
			fl_no_wifi.setVisibility(View.GONE);
			JSONObject obj = (JSONObject) msg.obj;
			if (obj != null) {
				try {
					// The list is read only when "code" parses to false. Any other value leaves
					// allData untouched, and the gestures are still finished below.
					boolean code = getParse().parseBool(obj.get("code"));
					if (!code) {
						if (allData == null) {
							allData = new ArrayList<Map<String, Object>>();
						}
						// A refresh or new filter replaces the list. Load-more keeps earlier pages
						// and appends to them.
						if (!isLoadMore) {
							LogMgr.d("devlog:isLoadMore为false,数据清空");
							allData.clear();
						}
						// Items come from data.data_list in the response.
						List<GameDetailItem> appList = JsonUtils.getInstance(
								GameDetailItem.class, obj.getJSONObject("data")
										.getJSONArray("data_list"));
				
						if (appList != null && appList.size() > 0) {
							for (int i = 0; i < appList.size(); i++) {
								// Each row is wrapped in a map under "appmap", the key
								// PlvDesignerAdapter.initView reads.
								Map<String, Object> appmap = new HashMap<String, Object>();
								appmap.put("appmap", appList.get(i));
								allData.add(appmap);
							}
						} else {
							// An empty page only produces a toast during load-more. An empty first
							// page simply leaves allData empty.
							if (isLoadMore) {
								ToastUtils.showToast(
										mContext,
										getResources().getString(
												R.string.no_more_data));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The adapter is created once, registered for download status updates, and reused.
				// After refert detaches it, the next success attaches it again through setAdapter.
				if (allData != null && allData.size() > 0) {
					if (mListView.getAdapter() == null) {
						if (mAdapter == null) {
							mAdapter = new PlvDesignerAdapter(allData,
									getApplicationContext(), imageLoader,
									options);
							// Unregistered in onDestroy.
							FileDownloader
									.registerDownloadStatusListener(mAdapter);
						} else {
							mAdapter.setData(allData);
						}
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.setData(allData);
					}
				}
				if (isRefresh) {
					mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					isRefresh = false;
				}
				if (isLoadMore) {
					mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					isLoadMore = false;
				}
			}
			break;
		}
		// Runs for every message code, so the spinner and progress dialog never outlive a
		// response.
		fl_loading.setVisibility(View.GONE);
		loading.hideLoading();
		pd.dismiss();
	}

	/**
	 * 根据安装包名判断对应的应用是否已安装
	 * 
	 * @param apkNamess
	 */
	public boolean apkisinstall(String apkNamess) {
		// Returns false for a null or empty name, or when DatabaseHelper has no record for it.
		// Otherwise it checks the package name stored in that record.
		boolean isinstall = false;
		if (apkNamess != null && apkNamess.length() > 0) {
			ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
			if (apkStatus != null) {
				isinstall = isAppInstalled(apkStatus.getPackageName());
			}
		}
		return isinstall;
	}

	/**
	 * 判断应用是否安装
	 */
	private boolean isAppInstalled(String uri) {
		// getPackageInfo throws when the package is not installed. Any exception is reported as
		// not installed.
		boolean installed = false;
		try {
			mContext.getPackageManager()
					.getPackageInfo(uri,
							PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (Exception e) {
			Log.i("error", "MoreActivity_618");
			installed = false;
		}
		return installed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen as the current one in application-wide fields.
		MyApplication.NOW_ACTIVITY="moreActivity";
		LogMgr.d("devlog", "onresume");
		MyApplication.curActivity = "more";
		// 判断语言是否改变
		Locale locale = getResources().getConfiguration().locale;
		// The display country, not the language, is compared with the stored value.
		String language = locale.getDisplayCountry();

		// The first resume only stores the value. A later change relaunches the app's launch
		// intent with CLEAR_TOP and stores the new value.
		if (MyApplication.nowlanguage == null) {
			MyApplication.nowlanguage = language;
		} else if (!language.equals(MyApplication.nowlanguage)) {
			Intent intent = getPackageManager()
					.getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			MyApplication.nowlanguage = language;
		}
		MobclickAgent.onResume(this);
		// Later resumes re-register the scan callback, refresh the scan icon, and retry the
		// offline connection unless scanning was closed.
		if (isfrist) {
			isfrist = false;
		} else {
			scanCallback();
			scanUtils.scanBool(iv_scan);
			if (!MyApplication.isCloseScan) {
				ScanQRAsyncTask.getAsyncTask().offLineConnect(MoreActivity.this);
			}
			// When download info was flagged as updated, the download list is reloaded. Rows are
			// then rebuilt from robot files if connected, or from page pos of the server search
			// after clearing the cached robot files.
			if (MyApplication.isupdateInfo) {
				MyApplication.mDownloadFileInfos = FileDownloader
						.getDownloadFiles();
				if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
					MyUtils.getInstance().getRobotFiles();
				} else {
					MyApplication.robotFiles.clear();
					isRefresh = true;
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

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = true;
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
		pos = 1;
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isLoadMore = true;
		pos++;
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

	private void setTranslucentStatus() {
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so it is only set on those versions.
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}
		// The status bar tint is enabled with resource 0.
		SystemStatusManager tintManager = new SystemStatusManager(this);
		// 激活状态栏
		tintManager.setStatusBarTintEnabled(true);
		// 设置一个颜色给系统栏
		tintManager.setStatusBarTintResource(0);
	}

	/**
	 * Binds each GameDetailItem row to an item_app view, with its icon, details, rating and
	 * download or install controls.
	 */
	class PlvDesignerAdapter extends MyBaseAdapter {

		public PlvDesignerAdapter(ArrayList<Map<String, Object>> list,
				Context context, ImageLoader imageLoader,
				DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		@Override
		public View getView(int position, View layout, ViewGroup parent) {
			ViewHolder holder;
			if (layout == null) {
				layout = getInflater.inflate(R.layout.item_app, null);
				holder = new ViewHolder();
				holder.rl_app = (RelativeLayout) layout.findViewById(R.id.rl_app);
				holder.cv_icon = (ImageView) layout.findViewById(R.id.cv_icon);
				holder.detail_appname = (TextView) layout
						.findViewById(R.id.detail_appname);
				holder.tv_type = (TextView) layout.findViewById(R.id.tv_type);
				holder.tv_style = (TextView) layout.findViewById(R.id.tv_style);
				holder.tv_download = (TextView) layout
						.findViewById(R.id.tv_download);
				holder.tv_size = (TextView) layout.findViewById(R.id.tv_size);
				holder.detail_download = (TextView) layout
						.findViewById(R.id.detail_download);
				holder.detail_pingfen = (TextView) layout
						.findViewById(R.id.detail_pingfen);
				holder.rl_instll = (RelativeLayout) layout
						.findViewById(R.id.rl_install);
				holder.pb = (ProgressBar) layout.findViewById(R.id.pb_down);
				holder.tv_cancel = (TextView) layout
						.findViewById(R.id.tv_update_cancel);
				holder.down_num = (TextView) layout.findViewById(R.id.down_num);
				layout.setTag(holder);
			} else {
				holder = (ViewHolder) layout.getTag();
			}
			initView(position, holder, layout);
			return layout;
		}

		private void initView(final int position, final ViewHolder holder,
				View layout) {
			// Positions beyond the current list size leave the row as it is.
			if (list.size() - 1 >= position) {
				final GameDetailItem item = (GameDetailItem) list
						.get(position).get("appmap");
				// The icon view's tag holds the URL last loaded into it, so a recycled row showing
				// the same app does not reload its image.
				if (!getParse().isNull(item.getIcon_url())
						.equals(holder.cv_icon.getTag())) {
					imageLoader.displayImage(
							"" + getParse().isNull(item.getIcon_url()),
							holder.cv_icon, options2);
					holder.cv_icon.setTag(getParse()
							.isNull(item.getIcon_url()));
				}

				holder.tv_download
						.setText(getParse().isNull(item.getDown_count()));
				holder.detail_appname.setText(getParse().isNull(
						item.getApp_name()));
				holder.tv_type.setText(getParse().isNull(
						item.getCategory_name()));
				holder.tv_size
						.setText(getParse().isNull(item.getFile_size()));
				// Install position "1" is labelled robot. Every other value is labelled pad.
				String type = item.getInstall_position();
				if (type.equals("1")) {
					holder.tv_style.setText(" | "+getResources().getString(R.string.robot_type));
				} else {
					holder.tv_style.setText(" | " + getResources().getString(R.string.pad_type));
				}

				int star = getParse().parseInt(item.getStar());
				// A star value of 0 is shown as a rating of 4.
				if (star == 0) {
					star = 4;
				}

				holder.detail_pingfen.setText(getResources().getString(R.string.rating) + star);
				// Opens the details screen with the whole item. It shares lastClickTime with
				// getDataThread, so taps within 1000 ms of a request are ignored.
				holder.rl_app.setOnClickListener(new NodoubleClickListener() {

					@Override
					public void NodoubleClickListener(View arg0) {
						long currentTime = Calendar.getInstance()
								.getTimeInMillis();
						if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
							lastClickTime = currentTime;
							Intent chanpin = new Intent(
									getApplicationContext(),
									AppDetailsActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("object", item);
							chanpin.putExtras(b);
							startActivity(chanpin);

						}
					}
				});

				// Status text is keyed by package name. Installed and open use the open colour,
				// update uses the update colour, and any other text uses the install colour.
				Map<String, String> statusMap = MyApplication.statusMaps;
				if (statusMap != null && statusMap.size() > 0) {
					String appstatus = getParse().isNull(
							statusMap.get(item.getPackage_name()));
					if (appstatus.length() > 0) {
						holder.detail_download.setText(appstatus);
						if (appstatus.equals(mContext
								.getString(R.string.yiaz))
								|| appstatus.equals(mContext
										.getString(R.string.open))) {
							holder.detail_download.setTextColor(mContext
									.getResources().getColor(R.color.open));
						} else if(appstatus.equals(context.getString(R.string.down_update_version))){
							holder.detail_download.setTextColor(context.getResources().getColor(R.color.update));
						} else {
							holder.detail_download.setTextColor(mContext
									.getResources().getColor(R.color.install));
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
				if (MyApplication.mDownloadFileInfos != null
						&& MyApplication.mDownloadFileInfos.size() > 0) {
					// The first download whose file name equals apkName sets the row and ends the
					// loop. Each non-matching download is compared with the file names
					// DatabaseHelper holds for the package, or resets the row to not-downloaded
					// when it holds none.
					for (int j = 0; j < MyApplication.mDownloadFileInfos.size(); j++) {
						DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos
								.get(j);
						if (downloadFileInfo.getFileName().equals(apkName)) {
							typeToStringUtils.setDownTxt(downloadFileInfo,
									holder.detail_download, holder.down_num,
									apk_url, item.getPackage_name(),
									item.getVersion(), holder.pb,
									holder.rl_instll, ""
											+ item.getVersion_code(),null);
							break;
						} else {
							List<String> fileNames = DatabaseHelper
									.queryFileName(item.getPackage_name());
							if (fileNames != null && fileNames.size() > 0) {
								for (int i = 0; i < fileNames.size(); i++) {
									String fileNameA = fileNames.get(i);
									if (downloadFileInfo.getFileName().equals(
											fileNameA)) {
										typeToStringUtils.setDownTxt(
												downloadFileInfo,
												holder.detail_download,
												holder.down_num, fileNameA,
												item.getPackage_name(),
												item.getVersion(), holder.pb,
												holder.rl_instll,
												"" + item.getVersion_code(),null);
									}
								}
							} else {
								typeToStringUtils.noDownFile(holder.detail_download, apk_url,
										item.getPackage_name(),
										item.getVersion(), holder.rl_instll,item.getApp_name(),"" + item.getVersion_code(),null);
							}
						}
					}
				} else {
					// With no known downloads at all, the row shows the plain download label in
					// blue.
					holder.detail_download.setText(mContext.getString(R.string.download));
					holder.detail_download.setTextColor(mContext
							.getResources().getColor(R.color.blues));
				}

				holder.rl_instll.setOnClickListener(new NodoubleClickListener() {

					@Override
					public void NodoubleClickListener(View v) {
						// The full apk URL, despite the variable name, is the key used to look up
						// the download to cancel.
						String apkName = getParse()
								.isNull(item.getApk_url());
						CancelDown.cancelDown(mContext, FileDownloader
								.getDownloadFile("" + apkName),
								holder.rl_instll, holder.detail_download,
								item.getApp_name(), item.getPackage_name());
						updateShow();
					}
				});

				holder.detail_download.setOnClickListener(new NodoubleClickListener() {

					@Override
					public void NodoubleClickListener(View v) {
						// Starting, opening or updating is decided inside AppIntent.downClick from
						// the item.
						AppIntent.downClick(mContext,
								holder.detail_download, null,
								item);
					}
				});
			}
		}

	}

	/**
	 * Child views of one item_app row, cached so getView looks them up only once per inflated
	 * view.
	 */
	static class ViewHolder {
		ImageView cv_icon;
		TextView detail_appname,
		tv_type, tv_style, tv_download, tv_size, detail_download,
		detail_pingfen, tv_cancel, down_num;
		ProgressBar pb;

		RelativeLayout rl_instll;
		RelativeLayout rl_app;
	}

	/**
	 * Resets to page 1, empties the shared list and detaches the adapter. handlerMessage's adapter
	 * == null branch then re-attaches it on the next success.
	 */
	public void refert() {
		pos = 1;
		if (allData == null) {
			allData = new ArrayList<Map<String, Object>>();
		}
		allData.clear();
		if (mAdapter != null) {
			mAdapter.setData(allData);
		}
		mListView.setAdapter(null);
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Only when the whole app has left the foreground is the robot connection closed and the
		// closed-scan flag reset.
		if (!MyUtils.isAppOnForeground(mContext)) {
			TCPAsyncTask.getAsyncTask().close();
			MyApplication.isCloseScan = false;
		}
	}

	private TCPResultCallback tcpResultCallback = new TCPResultCallback() {

		@Override
		public void onSuccess(byte[] data) {
			// Every frame is logged. Only frames whose bytes 5 and 6 equal 0xa3 and 0x02 are
			// handled, and a non-empty "applist" in their UTF-8 JSON payload reloads from page 1
			// through getRobotFiles.
			LogMgr.d(">>>> TCPResultCallback onSuccess:"
					+ Utils.bytesToString(data, data.length));
			// 卸载的文件
			if (data[5] == (byte) 0xa3 && data[6] == 0x02) {
				LogMgr.d("devlog", "获取卸载文件");
				byte[] cs = DataProcess.getData(data);
				String s;
				try {
					s = new String(cs, "UTF-8");
					JSONArray array = new JSONObject(s).optJSONArray("applist");
					if (array.length() > 0) {
						isRefresh = true;
						isLoadMore = false;
						pos = 1;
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

	@Override
	protected void onDestroy() {
		// Removes the download and TCP listeners registered in handlerMessage and getData.
		super.onDestroy();
		FileDownloader.unregisterDownloadStatusListener(mAdapter);
		TCPAsyncTask.getAsyncTask().removeTcpListener(tcpResultCallback);
	}

	/**
	 * Rebuilds the category panel, one chip per item, and highlights the chip whose name matches
	 * the current label. Picking a chip restyles it, closes the panel, and reloads from page 1
	 * only when its category_id differs from urltype.
	 */
	public void setMessageUI(List<MainListItem> list) {
		ll_chooise_robot.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.item_chooise, null);
			final TextView tv_chooise = (TextView) v
					.findViewById(R.id.tv_chooise);
			final MainListItem mainListItem = list.get(i);
			tv_chooise.setText(mainListItem.getName());
			if (tv_chooise_robot_type.getText().equals(
					getParse().isNull(mainListItem.getName()))) {
				if (tv_chooise_now != null) {
					tv_chooise_now.setTextColor(getResources().getColor(
							com.dalmelia.apdemo.R.color.black2));
					tv_chooise_now.setBackgroundResource(R.drawable.bt_chooise);
				}
				tv_chooise.setTextColor(getResources().getColor(R.color.white));
				tv_chooise.setBackgroundResource(R.drawable.bg_blue);

				tv_chooise_now = tv_chooise;
			}

			tv_chooise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (tv_chooise_now != null) {
						tv_chooise_now.setTextColor(getResources().getColor(
								com.dalmelia.apdemo.R.color.black2));
						tv_chooise_now
								.setBackgroundResource(R.drawable.bt_chooise);
					}
					tv_chooise_now = tv_chooise;
					tv_chooise.setTextColor(getResources().getColor(
							R.color.white));
					tv_chooise.setBackgroundResource(R.drawable.bg_blue);
					fr_chooise_robot.setVisibility(View.GONE);
					fr_chooise_robot.setTag(false);
					tv_chooise_robot_type.setText(getParse().isNull(tv_chooise
							.getText()));

					if (!urltype.equals(getParse().isNull(
							mainListItem.getCategory_id()))) {
						pd.setMessage(getResources().getString(R.string.loading));
						pd.setCanceledOnTouchOutside(false);
						pd.show();
					    urltype = getParse().isNull(mainListItem.getCategory_id());
						refert();
						getDataThread();
					}
				}
			});
			ll_chooise_robot.addView(v);
		}
	}
	
	/**
	 * Rebuilds the install-position panel from the given labels. Picking pad while appType is
	 * "120" sets appType to "2", empties the list and requests install_position=2. Picking pad
	 * again does nothing.
	 */
	public void setTypeUI(List<String> list){
		ll_chooise_yy.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_chooise, null);
			final TextView tv_chooise = (TextView) v.findViewById(R.id.tv_chooise);
			tv_chooise.setText(getParse().isNull(list.get(i)));
			if(tv_chooise_type.getText().equals(
					getParse().isNull(list.get(i)))){
				if(tv_chooise_now_yy != null){
					tv_chooise_now_yy.setTextColor(getResources()
							.getColor(com.dalmelia.apdemo.R.color.black2));
					tv_chooise_now_yy.setBackgroundResource(R.drawable.bt_chooise);
				}
				tv_chooise.setTextColor(getResources()
						.getColor(R.color.white));
				tv_chooise.setBackgroundResource(R.drawable.bg_blue);
				tv_chooise_now_yy = tv_chooise;
			}
			
			tv_chooise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(tv_chooise_now_yy != null){
						tv_chooise_now_yy.setTextColor(getResources()
								.getColor(com.dalmelia.apdemo.R.color.black2));
						tv_chooise_now_yy.setBackgroundResource(R.drawable.bt_chooise);
					}
					tv_chooise_now_yy = tv_chooise;
					tv_chooise.setTextColor(getResources()
							.getColor(R.color.white));
					tv_chooise.setBackgroundResource(R.drawable.bg_blue);
					fr_chooise_yy.setVisibility(View.GONE);
					fr_chooise_yy.setTag(false);
					tv_chooise_type.setText(getParse().isNull(tv_chooise.getText()));
					if(getParse().isNull(tv_chooise.getText()).equals(
							getResources().getString(R.string.whole))){
						if(!appType.equals("120")){
							pd.setMessage(getResources().getString(R.string.loading));
							pd.setCanceledOnTouchOutside(false);
							pd.show();
							appType = "120";
							refert();
							getDataThread();
						}
					}else if(getParse().isNull(tv_chooise.getText()).equals(
							getResources().getString(R.string.pad_type))){
						if(!appType.equals("2")){
							pd.setMessage(getResources().getString(R.string.loading));
							pd.setCanceledOnTouchOutside(false);
							pd.show();
							appType = "2";
							refert();
							getDataThread();
						}
					}else if(getParse().isNull(tv_chooise.getText()).equals(
							getResources().getString(R.string.robot_type))){
						if(!appType.equals("1")){
							pd.setMessage(getResources().getString(R.string.loading));
							pd.setCanceledOnTouchOutside(false);
							pd.show();
							appType = "1";
							refert();
							getDataThread();;
						}
					}
					
				}
			});
			ll_chooise_yy.addView(v);
		}
	}

	public void refresh() {
		// Both flags are set, but refert empties allData first, so the reply starts from an empty
		// list and both gesture finishers run.
		pd.setMessage(getResources().getString(R.string.loading));
		pd.show();
		isRefresh = true;
		isLoadMore = true;
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
		refert();
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

	@Override
	protected void onsuccess(int type, String string) {
		isRefresh = true;
		scanUtils.scanBool(iv_scan);
		pos = 1;
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

	@Override
	protected void onfailure(int type, String string) {
		LogMgr.d("机器人连接状态获取失败:type:" + type + "  string:" + string);
	}

	@Override
	protected void ondiscontinue(int port) {
		LogMgr.d("机器人连接状态获取成功:type:" + port);
		MyApplication.refreshdata = true;
		scanUtils.scanBool(iv_scan);
		MyApplication.robotFiles.clear();
		isRefresh = true;
		pos = 1;
		getDataThread();
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		// After a successful login the download held in the application fields starts, and the
		// fields are then cleared so it runs only once.
		if (arg0 == LoginUtils.REQUEST_CODE_LOGIN && data != null) {
			String requestCode = data.getStringExtra("loginState");
			if ("1".equals(requestCode)) {
				Log.e("login", "success");
				if (MyApplication.downItem != null
						|| MyApplication.downApkStatus != null) {
					AppIntent.downStart(mContext,
							MyApplication.downItem,
							MyApplication.downApkStatus, null);
					MyApplication.downItem = null;
					MyApplication.downApkStatus = null;
				}
			}
		}
	}
	
}
