/*
 * Runs a keyword search over an app catalogue and shows the results in a pull-to-refresh list,
 * where each row shows that app's download or install state. search cleans the typed keyword into
 * searStr, clears the rows and calls getDataThread, which starts a PostDataThread carrying the
 * keyword, category, model and page fields. handlerMessage turns the reply into maps in allData,
 * replacing or appending rows as isLoadMore says, and hands them to PlvDesignerAdapter. Refresh,
 * load-more, resume, robot status callbacks and the TCP listener also start reloads: they ask the
 * robot for its files when the keep-alive link is up and otherwise query the server. pos,
 * isRefresh, isLoadMore and allData are shared by all these paths, and the adapter also reads
 * download records and status maps held in MyApplication.
 */
package com.dalmelia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.dalmelia.apdemo.util.Parse;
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
import com.dalmelia.learn.loginmodule.utils.LoginUtils;
import com.dalmelia.other.RotationLoadingJuHuaView;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.push.PullableListView;
import com.dalmelia.scan.ChatType;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.JsonUtils;
import com.dalmelia.utils.MaxLengthWatcher;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.NodoubleClickListener;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TypeToStringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

/**
 * Implementing the pull-to-refresh listener is what routes drags on mRefreshLayout back into
 * onRefresh and onLoadMore below.
 */
public class SearchActivity extends MyBaseFragmentActivity implements
		PullToRefreshLayout.OnRefreshListener, Contants {
	/**
	 * Set to the newest instance in init, so outside code can reach the activity currently showing
	 * results.
	 */
	public static SearchActivity search;
	private PullableListView mListView;
	private PullToRefreshLayout mRefreshLayout;
	private PlvDesignerAdapter mAdapter;
	/**
	 * Each row map holds one GameDetailItem under the key "appmap", which is the key the adapter
	 * reads back in initView; the same list object is handed to the adapter.
	 */
	private ArrayList<Map<String, Object>> allData;
	/**
	 * The cleaned keyword actually sent as app_name; it can differ from the box text because
	 * search replaces punctuation with "?".
	 */
	private String searStr;
	/**
	 * Set before a request and read in handlerMessage: isLoadMore makes a reply append instead of
	 * replace, and each flag closes its own gesture and is then cleared.
	 */
	private boolean isRefresh, isLoadMore = false;
	/**
	 * One-based page number sent as "page"; a new search, a pull-down refresh, robot status
	 * callbacks and every failure reply put it back to 1, and onLoadMore raises it by one.
	 */
	private int pos = 1;
	private EditText et_search;
	private TextView tv_search_btn;
	private ImageView iv_back;
	private ImageView iv_scan, iv_scan_s;
	private Context mContext;
	private ScanUtils scanUtils;
	private String chooiseType;
	private LinearLayout ll_delete, ll_no_data, ll_no_wifi;
	/**
	 * Keyword passed in by the caller's intent and shown in the box by setViewData before the
	 * first search.
	 */
	private String searchstr;
	private RotationLoadingJuHuaView mItemLoadingImage;
	private LinearLayout ll_loading_image;
	/**
	 * A row opens its details only when more than this many milliseconds have passed since the
	 * last accepted row click; lastClickTime is one value shared by all rows.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;
	/**
	 * Lets onResume skip its reload on the first resume, since getData already loads the first
	 * page.
	 */
	private boolean isfrist = true;
	private TypeToStringUtils typeToStringUtils;
	private int width;
	private String chooiseTypeID;
	private LinearLayout swipeLayout;
	/**
	 * Stays true until the first empty, non-load-more reply reaches its branch in handlerMessage.
	 */
	private boolean ischecksearch;
	private String appType;
	/**
	 * Icon options used by the adapter: the waitnet drawable stands in while loading, for an empty
	 * URI and on failure, and RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
	 */
	private DisplayImageOptions options2;

	// 收到机器人返回的应用列表后重新加载数据
	private TCPResultCallback tcpResultCallback = new TCPResultCallback() {
		@Override
		public void onSuccess(byte[] data) {
			LogMgr.d(">>>> TCPResultCallback onSuccess:"
					+ Utils.bytesToString(data, data.length));
			// Only frames whose bytes at index 5 and 6 equal -93 and 2 are parsed; every other
			// frame is logged and ignored.
			if (data[5] == -93 && data[6] == 2) {
				// The payload is decoded as UTF-8 JSON and read for an "applist" array; an empty
				// array leaves the current rows as they are.
				byte[] cs = DataProcess.getData(data);
				try {
					String s = new String(cs, "UTF-8");
					JSONArray array = new JSONObject(s).optJSONArray("applist");
					if (array.length() > 0) {
						// The reload starts again from page 1 and its reply replaces the current
						// rows; a showing refresh gesture is closed by it.
						isRefresh = true;
						isLoadMore = false;
						pos = 1;
						// The same choice appears in refresh, onRefresh, onLoadMore, onResume and
						// onsuccess: with the keep-alive link up, getRobotFiles is asked for
						// instead of the server request.
						boolean connect = TCPAsyncTask.getAsyncTask()
								.getKeepLiveConnetState();
						if (connect == true) {
							MyUtils.getInstance().getRobotFiles();
						} else {
							getDataThread();
						}
					}
				} catch (Exception e) {
					// Bad text or JSON ends here, so the list is not reloaded for that frame.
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
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		search = this;
		mContext = this;
		typeToStringUtils = new TypeToStringUtils(mContext);
		// Screen width in pixels, read with the older Display call.
		width = getWindowManager().getDefaultDisplay().getWidth();
		scanUtils = new ScanUtils(mContext);
		// The three intent extras go through getParse().isNull; chooiseTypeID is later sent as
		// category_id.
		chooiseType = getParse().isNull(
				getIntent().getSerializableExtra("chooiseType"));
		chooiseTypeID = getParse().isNull(
				getIntent().getSerializableExtra("chooiseTypeID"));
		searchstr = getParse().isNull(
				getIntent().getSerializableExtra("searchstr"));
		options2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.waitnet)
				.showImageForEmptyUri(R.drawable.waitnet)
				.showImageOnFail(R.drawable.waitnet).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
		// Sent as install_position in every search request.
		appType = "120";
		ischecksearch = true;
		isfrist = true;
	}

	@Override
	protected void initView() {
		allData = new ArrayList<Map<String, Object>>();
		mListView = (PullableListView) findViewById(R.id.content_view);
		mRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		swipeLayout = (LinearLayout) findViewById(R.id.swipeLayout);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_search = (EditText) findViewById(R.id.et_search);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		ll_no_wifi = (LinearLayout) findViewById(R.id.ll_no_wifi);
		tv_search_btn = (TextView) findViewById(R.id.tv_button_search);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		mItemLoadingImage = (RotationLoadingJuHuaView) findViewById(R.id.item_loading_image);
		ll_loading_image = (LinearLayout) findViewById(R.id.ll_loading_image);
		iv_scan_s = (ImageView) findViewById(R.id.iv_scan_s);
	}

	@Override
	protected void setViewData() {
		// A robot type of "5" shows the second scan icon in place of the first; only iv_scan is
		// passed to scanBool.
		if (MyApplication.NOW_ROBOT_TYPE.equals("5")) {
			iv_scan_s.setVisibility(View.VISIBLE);
			iv_scan.setVisibility(View.GONE);
		} else {
			iv_scan_s.setVisibility(View.GONE);
			iv_scan.setVisibility(View.VISIBLE);
		}
		scanUtils.scanBool(iv_scan);
		mListView.setDividerHeight(1);
		mListView.isLoadMore = false;
		// 判断是否存在关键词
		et_search.setText(searchstr);
		// Moves the cursor to the end of the filled-in keyword, so typing continues after it.
		if (searchstr.length() > 0) {
			et_search.setSelection(searchstr.length());
		}
		TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
	}

	@Override
	protected void initEvent() {
		mRefreshLayout.setOnRefreshListener(this);
		scanCallback();
		iv_back.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
		ll_no_data.setOnClickListener(this);
		ll_no_wifi.setOnClickListener(this);
		tv_search_btn.setOnClickListener(this);
		ll_loading_image.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		// setFilters replaces the whole filter array, so any length filter set in the layout is
		// dropped and only emojiFilter remains.
		et_search.setFilters(new InputFilter[] { emojiFilter });
		et_search.addTextChangedListener(new MaxLengthWatcher(20, et_search,
				null));
		// With these arguments the image loader pauses while the list is dragged but keeps loading
		// during a fling.
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, false));
	}

	/**
	 * Paired with closeLoading; after a search, closeLoading is reached through delayPd one second
	 * after the reply is handled.
	 */
	public void showLoading() {

		ll_loading_image.setVisibility(View.VISIBLE);
		mItemLoadingImage.startRotationAnimation();
	}

	public void closeLoading() {

		ll_loading_image.setVisibility(View.GONE);
		mItemLoadingImage.stopRotationAnimation();
	}

	@SuppressWarnings("unchecked")
	public void search() {
		setKeyBoadGone();
		String nowsearStr = getParse().isNull(et_search.getText().toString().trim());
		// A repeated keyword leaves searStr as it is, so the regex below then runs on the already
		// cleaned value, which the "?" replacement leaves unchanged.
		if (nowsearStr.length() > 0 && !nowsearStr.equals(searStr)) {
			searStr = nowsearStr;
		}
		if (nowsearStr != "" && nowsearStr.length() > 0) {
			// Each ASCII or full-width punctuation mark becomes one "?": typing robot(v2) sends
			// robot?v2? after the trim.
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&;*（）——+|{}【】‘；：”“’。，、？]";
			Pattern p = Pattern.compile(regEx);
			searStr = p.matcher(searStr).replaceAll("?").trim();

			showLoading();
			if (allData == null) {
				allData = new ArrayList<Map<String, Object>>();
			}
			// Rows are emptied and pushed to the adapter before the request, so the list is blank
			// while the new page loads.
			allData.clear();
			if (mAdapter != null) {
				mAdapter.setData(allData);
			}
			pos = 1;
			getDataThread();
			utils.setKeyBoardGone(getApplicationContext(), et_search);
		} else {
			utils.showToast(getApplicationContext(),
					getResources().getString(R.string.keywords));
		}
	}

	@Override
	protected void getData() {
		if (searchstr != null && searchstr.length() > 0) {
			searchstr = searStr;
			search();
		} else {
			searchstr = "";
			search();
		}
		// A robot-file refresh follows the search, and the TCP listener is registered again.
		MyUtils.getInstance().getRobotFiles();
		TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
	}

	/** 数据请求线程 */
	public void getDataThread() {
			String usemodel = MyApplication.NOW_ROBOT_MENU_TYPE;
			Map<String, String> mapPost = new HashMap<String, String>();
			mapPost.put("page_num", "100");
			mapPost.put("use_system", "1");
			mapPost.put("category_id", chooiseTypeID);
			mapPost.put("use_model", usemodel);
			mapPost.put("install_position", appType);
			mapPost.put("app_name", searStr);
			mapPost.put("page", pos + "");
			String url = "http://api.store.example:81/api/v3/apps/apps/search";
			if (handler == null) {
				handler = new BaseFragmentActivity.MyHandler(this);
			}
			new PostDataThread(mContext, url, mapPost, handler, 32768,
					39321).start();
	}

	/**
	 * 按控件id处理点击
	 *
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			setKeyBoadGone();
			finish();
			break;
		case R.id.iv_scan:
			// Connected: the scan icon is closed with the "searchactivity" tag. Not connected: a
			// scan starts unless ChatType maps the scan task's current type to "4".
			boolean connect = TCPAsyncTask.getAsyncTask()
					.getKeepLiveConnetState();
			if (connect == true) {
				new ScanUtils(mContext).scanClose(iv_scan, "searchactivity");
			} else {
				int smalltype = Parse.getInstance().parseInt(
						ScanQRAsyncTask.getAsyncTask().getType());
				if (!new ChatType(mContext).chatTypeSmalltoBig(smalltype)
						.equals("4")) {
					new ScanUtils(mContext).scanStart();
				}
			}
			break;
		case R.id.ll_delete:
			// 点击删除
			et_search.setText("");
			// Clearing the text is followed by a delayed request to show the keyboard again.
			showEdit();
			break;
		case R.id.tv_button_search:
			// 点击搜索按钮
			search();
			break;
		default:
			break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 32768:
			ll_no_wifi.setVisibility(View.GONE);
			ll_no_data.setVisibility(View.GONE);
			JSONObject obj = (JSONObject) msg.obj;
			if (obj != null) {
				try {
					// Rows are read only when "code" parses to false; a true value leaves allData
					// unchanged, and the empty-list check below then decides which view shows.
					boolean code = getParse().parseBool(obj.get("code"));
					if (!code) {
						if (allData == null) {
							allData = new ArrayList<Map<String, Object>>();
						}
						// Replacing versus appending: page 2 of 100 rows after a first page of 100
						// leaves 200 rows, while a refresh leaves only the new page.
						if (!isLoadMore) {
							allData.clear();
						}
						List<GameDetailItem> appList = JsonUtils.getInstance(GameDetailItem.class, obj.getJSONObject("data").getJSONArray("data_list"));
						if (appList != null && appList.size() > 0) {
							for (int i = 0; i < appList.size(); i++) {
								Map<String, Object> appmap = new HashMap<String, Object>();
								appmap.put("appmap", appList.get(i));
								allData.add(appmap);
							}
						} else if (isLoadMore) {
							ToastUtils.showToast(mContext, getResources().getString(R.string.no_more_data));
						} else if (ischecksearch) {
							ischecksearch = false;
							ll_no_data.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (allData != null && allData.size() > 0) {
					// refert detaches the adapter, so a reply can find the list without one even
					// though mAdapter exists; the existing adapter is then reattached with the new
					// rows.
					if (mListView.getAdapter() == null) {
						if (mAdapter == null) {
							mAdapter = new PlvDesignerAdapter(allData, getApplicationContext(), imageLoader, options);
							// Unregistering before registering keeps the adapter listed with the
							// downloader once, even if it was listed before.
							FileDownloader.unregisterDownloadStatusListener(mAdapter);
							FileDownloader.registerDownloadStatusListener(mAdapter);
						} else {
							mAdapter.setData(allData);
						}
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.setData(allData);
					}
				} else {
					ll_no_data.setVisibility(View.VISIBLE);
				}
				// When obj is null, neither flag is cleared here and the gestures are not closed;
				// only delayPd runs.
				if (isRefresh) {
					mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					isRefresh = false;
				}
				if (isLoadMore) {
					mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					isLoadMore = false;
				}
			}
			delayPd();
			break;
		case 39320:
			// After a failure pos is 1, so the next load-more asks for page 2 and the next refresh
			// for page 1.
			pos = 1;
			ll_no_wifi.setVisibility(View.VISIBLE);
			ll_no_data.setVisibility(View.GONE);
			delayPd();
			if (isRefresh) {
				mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				isLoadMore = false;
			}
			break;
		case 39321:
			pos = 1;
			ll_no_wifi.setVisibility(View.VISIBLE);
			ll_no_data.setVisibility(View.GONE);
			delayPd();
			if (isRefresh) {
				mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				isLoadMore = false;
			}
			break;
		}
	}

	/** 延迟关闭加载进度条 **/
	public void delayPd() {
		Handler handler0 = new Handler();
		handler0.postDelayed(new Runnable() {
			@Override
			public void run() {
				closeLoading();
			}
		}, 1000);
	}

	private void setKeyBoadGone() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	/**
	 * Each call makes a new Timer whose task runs once, 100 ms later, on the Timer's own
	 * background thread.
	 */
	public void showEdit() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_search, 0);
			}
		}, 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setKeyBoadGone();
			finish();
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	// 过滤emoji表情
	InputFilter emojiFilter = new InputFilter() {
		Pattern emoji = Pattern
				.compile(
						"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
						Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			String s = null;
			if (emojiMatcher.find()) {
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_text));
				return "";
			}
			return s;
		}
	};

	/**
	 * True only when the name is non-empty, DatabaseHelper has a record for it, and that record's
	 * package is found on the device.
	 */
	public boolean apkisinstall(String apkNamess) {
		boolean isinstall = false;
		String apkName = apkNamess;
		if (apkName != null && apkName.length() > 0) {
			ApkStatus apkStatus = DatabaseHelper.query(apkName);
			if (apkStatus != null) {
				String packname = apkStatus.getPackageName();
				boolean isAppInstalled = isAppInstalled(packname);
				if (isAppInstalled) {
					isinstall = true;
				}
			}
		}
		return isinstall;
	}

	/**
	 * getPackageInfo throws when the package is absent; the flag 1 is GET_ACTIVITIES. Any
	 * exception counts as not installed.
	 */
	private boolean isAppInstalled(String uri) {
		boolean installed = false;
		try {
			mContext.getPackageManager().getPackageInfo(uri, 1);
			installed = true;
		} catch (Exception e) {
			installed = false;
			Log.i("error", "SearchActivity_650");
		}
		return installed;
	}

	@Override
	protected void onResume() {

		super.onResume();
		MyApplication.NOW_ACTIVITY = "searchActivity";
		MyApplication.curActivity = "search";
		//判断语言 是否改变
		Locale l = getResources().getConfiguration().locale;
		// getDisplayCountry returns the country name written in the current language, so a
		// language change alters this string and relaunches the app's start activity with
		// CLEAR_TOP.
		String language = l.getDisplayCountry();
		if (MyApplication.nowlanguage == null){
			MyApplication.nowlanguage = language;
		}else if (!language.equals(MyApplication.nowlanguage)){
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			MyApplication.nowlanguage = language;
		}
		MobclickAgent.onResume(this);
		// Later resumes do extra work: while MyApplication.IsActive is true, the download list is
		// re-read and results reload; with isupdateInfo also true, a second reload starts as well.
		if (isfrist) {
			isfrist = false;
		} else {
			// 从后台返回
			if (MyApplication.IsActive) {
				Log.i(TAG, "从后台返回到前台");
				showLoading();
				// 所有任务
				MyApplication.mDownloadFileInfos = FileDownloader
						.getDownloadFiles();
				boolean connect = TCPAsyncTask.getAsyncTask()
						.getKeepLiveConnetState();
				if (connect == true) {
					MyUtils.getInstance().getRobotFiles();
				} else {
					// Without a connection, the robot file list is emptied before the server
					// request.
					MyApplication.robotFiles.clear();
					getDataThread();
				}
			}
			scanCallback();
			scanUtils.scanBool(iv_scan);
			// While the scan has not been closed, offLineConnect is asked for again on every later
			// resume.
			if (!MyApplication.isCloseScan) {
				ScanQRAsyncTask.getAsyncTask().offLineConnect(this);
			}
			if (MyApplication.isupdateInfo){
				MyApplication.mDownloadFileInfos = FileDownloader
						.getDownloadFiles();
				boolean connect = TCPAsyncTask.getAsyncTask()
						.getKeepLiveConnetState();
				if (connect == true) {
					MyUtils.getInstance().getRobotFiles();
				} else {
					MyApplication.robotFiles.clear();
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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

	/**
	 * Resets to page 1, empties the rows and detaches the adapter, then always calls the server
	 * directly whatever the connection state. The flags are untouched, so the reply replaces rows
	 * only when isLoadMore is false.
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
		getDataThread();
	}

	/**
	 * When the whole app has left the foreground, the TCP link is closed and IsActive is set;
	 * onResume reads IsActive to reload on return, and the adapter's first row bind clears it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		boolean isAppOnForeground = MyUtils.isAppOnForeground(mContext);
		if (!isAppOnForeground) {
			TCPAsyncTask.getAsyncTask().close();
			MyApplication.isCloseScan = false;
			MyApplication.IsActive = true;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mAdapter is null here if no reply ever produced rows.
		FileDownloader.unregisterDownloadStatusListener(mAdapter);
		TCPAsyncTask.getAsyncTask().removeTcpListener(tcpResultCallback);
	}

	/**
	 * Marks a refresh so the reply closes the pull-down gesture; pos is not reset, so it requests
	 * whatever page pos holds.
	 */
	public void refresh() {
		showLoading();
		isRefresh = true;
		boolean connect = TCPAsyncTask.getAsyncTask()
				.getKeepLiveConnetState();
		if (connect == true) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

	@Override
	protected void onsuccess(int type, String string) {
		LogMgr.d("机器人连接状态获取成功:type:" +type+ "  string:"+string);
		scanUtils.scanBool(iv_scan);
		pos=1;
		boolean connect = TCPAsyncTask.getAsyncTask()
				.getKeepLiveConnetState();
		if (connect == true) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

	@Override
	protected void onfailure(int type, String string) {
		LogMgr.d("机器人连接状态获取失败:type:" +type+ "  string:"+string);
	}

	@Override
	protected void ondiscontinue(int port) {
		LogMgr.d("机器人连接状态获取成功:type:" + port);
		MyApplication.refreshdata =true;
		scanUtils.scanBool(iv_scan);
		MyApplication.robotFiles.clear();
		pos=1;
		getDataThread();
	}


	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = true;
		pos = 1;
		boolean connect = TCPAsyncTask.getAsyncTask()
				.getKeepLiveConnetState();
		if (connect == true) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isLoadMore = true;
		pos++;
		boolean connect = TCPAsyncTask.getAsyncTask()
				.getKeepLiveConnetState();
		if (connect == true) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LoginUtils.REQUEST_CODE_LOGIN) {
			if (data != null) {
				String loginState = data.getStringExtra("loginState");
				if ("1".equals(loginState)) {
					Log.e("login", "success");
					if ( MyApplication.downItem != null || MyApplication.downApkStatus != null) {
						AppIntent.downStart(mContext, MyApplication.downItem, MyApplication.downApkStatus, null);
						MyApplication.downItem = null;
						MyApplication.downApkStatus = null;
					}
				}
			}
		}
	}

	/**
	 * Binds one row per map in the list it was given, looking up each GameDetailItem by "appmap"
	 * and reading shared download and status data from MyApplication.
	 */
	class PlvDesignerAdapter extends MyBaseAdapter {
		@Override
		public View getView(int position, View layout, ViewGroup parent) {
			ViewHolder holder;
			if (layout == null) {
				layout = getInflater.inflate(R.layout.item_app, null);
				holder = new ViewHolder();
				holder.rl_app = (RelativeLayout) layout
						.findViewById(R.id.rl_app);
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
				holder.rl_instll = (RelativeLayout) layout.findViewById(R.id.rl_install);
				holder.iv_update = (ImageView) layout.findViewById(R.id.iv_update);
				holder.pb = (ProgressBar) layout.findViewById(R.id.pb_down);
				holder.tv_cancel = (TextView) layout.findViewById(R.id.tv_update_cancel);
				holder.down_num = (TextView) layout.findViewById(R.id.down_num);
				holder.star01 = (ImageView) layout.findViewById(R.id.star01);
				holder.star02 = (ImageView) layout.findViewById(R.id.star02);
				holder.star03 = (ImageView) layout.findViewById(R.id.star03);
				holder.star04 = (ImageView) layout.findViewById(R.id.star04);
				holder.star05 = (ImageView) layout.findViewById(R.id.star05);
				layout.setTag(holder);
			} else {
				holder = (ViewHolder) layout.getTag();
			}
			initView(position, holder, layout);
			return layout;
		}

		/**
		 * Positions past the end of the list are skipped; any exception while binding is printed
		 * and leaves the row partly filled.
		 */
		private void initView(final int position, final ViewHolder holder,
							  final View layout) {
			int size = list.size();
			if (size - 1 >= position) {
				try {
					final GameDetailItem item = (GameDetailItem) list.get(position).get("appmap");
					// IsActive works as a one-shot: the first row bound after it is set runs this
					// check and clears it, so later rows skip it.
					if (MyApplication.IsActive) {
						MyApplication.IsActive = false;
						String robot_type = getParse().isNull(item.getRobot_type());
						// For a robot-side app whose status reads "open", a missing folder under
						// the external storage path built from the model type and package name
						// causes its download record to be deleted through CancelDown.
						if (robot_type.equals("1")) {
							// 处理 apk被偷删掉的时候
							Map<String, String> statusMap = MyApplication.statusMaps;
							if (statusMap != null && statusMap.size() > 0) {
								String appstatus = getParse().isNull(statusMap.get(item.getPackage_name()));
								if (appstatus.equals(getResources().getString(R.string.open))) {
									String robottype = item.getModel_id() + "";
									TypeToStringUtils typeToStringUtils = new TypeToStringUtils(
											context);
									robottype = typeToStringUtils.getTypeStrEn(robottype);
									String filepath = Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ File.separator
											+ "dalmelia/brain/braind/"
											+ robottype
											+ "/"
											+ item.getPackage_name();
									if (!new File(filepath).exists()) {
										String apkName =getParse().isNull(item.getApk_url());
										if (FileDownloader
												.getDownloadFile("" + apkName) != null) {
											CancelDown.deleteDown(mContext,
													FileDownloader
															.getDownloadFile(""+ apkName),
													holder.rl_instll,
													holder.detail_download,
													item.getApp_name(), item.getPackage_name());
										}
									}
								}
							}
						}
					}

					// The icon tag holds the URL last loaded into that view, so a recycled view
					// showing the same icon is not loaded again.
					if (!getParse().isNull(item.getIcon_url()).equals(holder.cv_icon.getTag())) {
						imageLoader.displayImage("" + getParse().isNull(item.getIcon_url()),
								holder.cv_icon, options2);
						holder.cv_icon.setTag(getParse().isNull(item.getIcon_url()));
					}
					holder.tv_download.setText(getParse().isNull(item.getDown_count()));
					// A literal backslash-n in the name becomes a real line break, so Robot\nDance
					// shows on two lines.
					holder.detail_appname.setText(getParse().isNull(item.getApp_name()).replace("\\n", "\n"));
					holder.tv_type.setText(getParse().isNull(item.getCategory_name()));
					holder.tv_size.setText(getParse().isNull(item.getFile_size()));
					String type = item.getInstall_position();
					// "1" and "2" pick the robot and pad labels, and any other value picks the
					// phone label.
					if (type.equals("1")) {
						holder.tv_style.setText(" | "+ getResources().getString(R.string.robot_type));
					} else if (type.equals("2")) {
						holder.tv_style.setText(" | "+ getResources().getString(R.string.pad_type));
					} else {
						holder.tv_style.setText(" | "+ getResources().getString(R.string.phone_type));
					}
					// Values 1 to 5 fill that many stars; 0 fills the first four, the same as 4.
					// Any other value leaves the icons from the recycled row.
					int starNum = getParse().parseInt(item.getStar());
					if (starNum == 0){
						holder.star01.setImageResource(R.drawable.star);
						holder.star02.setImageResource(R.drawable.star);
						holder.star03.setImageResource(R.drawable.star);
						holder.star04.setImageResource(R.drawable.star);
						holder.star05.setImageResource(R.drawable.star_shadow);
					}else if (starNum == 1){
						holder.star01.setImageResource(R.drawable.star);
						holder.star02.setImageResource(R.drawable.star_shadow);
						holder.star03.setImageResource(R.drawable.star_shadow);
						holder.star04.setImageResource(R.drawable.star_shadow);
						holder.star05.setImageResource(R.drawable.star_shadow);
					}else if (starNum == 2){
						holder.star01.setImageResource(R.drawable.star);
						holder.star02.setImageResource(R.drawable.star);
						holder.star03.setImageResource(R.drawable.star_shadow);
						holder.star04.setImageResource(R.drawable.star_shadow);
						holder.star05.setImageResource(R.drawable.star_shadow);
					}else if (starNum == 3){
						holder.star01.setImageResource(R.drawable.star);
						holder.star02.setImageResource(R.drawable.star);
						holder.star03.setImageResource(R.drawable.star);
						holder.star04.setImageResource(R.drawable.star_shadow);
						holder.star05.setImageResource(R.drawable.star_shadow);

					}else if (starNum == 4){
						holder.star01.setImageResource(R.drawable.star);
						holder.star02.setImageResource(R.drawable.star);
						holder.star03.setImageResource(R.drawable.star);
						holder.star04.setImageResource(R.drawable.star);
						holder.star05.setImageResource(R.drawable.star_shadow);
					}else  if (starNum == 5){
						holder.star01.setImageResource(R.drawable.star);
						holder.star02.setImageResource(R.drawable.star);
						holder.star03.setImageResource(R.drawable.star);
						holder.star04.setImageResource(R.drawable.star);
						holder.star05.setImageResource(R.drawable.star);
					}
					holder.detail_pingfen.setText(getResources().getString(
							R.string.rating)
							+ getParse().isNull(item.getStar()));

					// Besides NodoubleClickListener, the activity-wide lastClickTime gate applies,
					// so a second row tapped within a second is ignored too. The item travels to
					// the details screen as a Serializable under "object".
					holder.rl_app.setOnClickListener(new NodoubleClickListener() {

						@Override
						public void NodoubleClickListener(View v) {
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

					// Status text is looked up by package name; the installed and open states use
					// the open color, the update state uses the update color, and every other
					// state uses the install color.
					Map<String, String> statusMap = MyApplication.statusMaps;
					if (statusMap != null && statusMap.size() > 0) {
						String appstatus = getParse().isNull(statusMap.get(item.getPackage_name()));
						if (appstatus.length() > 0) {
							holder.detail_download.setText(appstatus);
							if (appstatus.equals(mContext.getString(R.string.yiaz))|| appstatus.equals(mContext.getString(R.string.open))) {
								holder.detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
							} else if (appstatus.equals(context.getString(R.string.down_update_version))) {
								holder.detail_download.setTextColor(context.getResources().getColor(R.color.update));
							} else {
								holder.detail_download.setTextColor(mContext.getResources().getColor(R.color.install));
							}
						}
					}

					String fileName = "";
					// 判断文件名
					String apk_url = getParse().isNull(item.getApk_url());
					String apkName = "";
					if (apk_url != null && apk_url.length() > 0) {
						String[] apkNames = apk_url.split("/");
						if (apkNames.length > 4) {
							apkName = apkNames[apkNames.length - 1];
						}
					}

					if (MyApplication.mDownloadFileInfos != null
							&& MyApplication.mDownloadFileInfos.size() > 0) {
						// The first record whose file name equals apkName sets the row state and
						// stops the loop. Each earlier non-matching record is checked against the
						// file names stored for this package, and when none are stored, noDownFile
						// runs once for that record.
						for (int j = 0; j < MyApplication.mDownloadFileInfos.size(); j++) {
							DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos
									.get(j);
							fileName = downloadFileInfo.getFileName();
							if (fileName.equals(apkName)) {
								// 现在已经添加的
								typeToStringUtils.setDownTxt(
										downloadFileInfo, holder.detail_download, holder.down_num,
										apkName, item.getPackage_name(),
										item.getVersion(), holder.pb, holder.rl_instll, item.getVersion_code()+"", holder.iv_update);
								break;
							} else {
								List<String> fileNames = DatabaseHelper
										.queryFileName(item.getPackage_name());
								if (fileNames != null && fileNames.size() > 0) {
									for (int s = 0; s < fileNames.size(); s++) {
										String fileNameA = fileNames.get(s);
										if (downloadFileInfo.getFileName().equals(
												fileNameA)) {
											typeToStringUtils.setDownTxt(
													downloadFileInfo,
													holder.detail_download, holder.down_num,  fileNameA,
													item.getPackage_name(),
													item.getVersion(), holder.pb, holder.rl_instll, item.getVersion_code()+"",
													holder.iv_update);
										}
									}
								} else {
									typeToStringUtils.noDownFile(holder.detail_download,
											apkName, item.getPackage_name(),
											item.getVersion(), holder.rl_instll, item.getApp_name(),
											item.getVersion_code() + "", holder.iv_update);
								}
							}
						}
					} else {
						// With no download records at all, the row shows the plain download label
						// in blue.
						holder.detail_download
								.setText(mContext.getString(R.string.download));
						holder.detail_download.setTextColor(mContext
								.getResources().getColor(R.color.blues));
					}
					holder.rl_instll
							.setOnClickListener(new NodoubleClickListener() {
								@Override
								public void NodoubleClickListener(View v) {
									// Here the full apk_url, not the last path part, is the key
									// passed to getDownloadFile.
									String apkName = getParse()
											.isNull(item.getApk_url());
									CancelDown.cancelDown(mContext,
											FileDownloader.getDownloadFile(""
													+ apkName), holder.rl_instll,
											holder.detail_download,
											item.getApp_name(), item.getPackage_name());
									updateShow();
								}
							});
					holder.detail_download
							.setOnClickListener(new NodoubleClickListener() {
								@Override
								public void NodoubleClickListener(View v) {
									AppIntent.downClick(mContext, holder.detail_download,
											null, item);

								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * The list passed in is the same allData object the activity fills, so later setData calls
		 * and the activity share it.
		 */
		public PlvDesignerAdapter(
				ArrayList<Map<String, Object>> list, Context context,
				ImageLoader imageLoader, DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		/**
		 * Cached row views, so getView does not look them up again on each bind.
		 */
		class ViewHolder {
			private RelativeLayout rl_app;
			private ImageView cv_icon;
			private TextView detail_appname;
			private TextView tv_type;
			private TextView tv_style;
			private TextView tv_download;
			private TextView tv_size;
			private TextView detail_download;
			private RelativeLayout rl_instll;
			private ProgressBar pb;
			private ImageView iv_update;
			private TextView tv_cancel;
			private TextView down_num;
			private ImageView star01;
			private ImageView star02;
			private ImageView star03;
			private ImageView star04;
			private ImageView star05;
			private TextView detail_pingfen;
		}
	}
}
