/*
 * Splash screen that shows the app version, fetches the category list and, after a fixed delay,
 * moves on to either MainActivity or CheckRobotTypeActivity. setViewData takes one snapshot of the
 * active network into info. getData starts a GetDataToJSONThread, which reports back through
 * handler with numeric message codes that handlerMessage dispatches on. Whether the category call
 * returns data or not, a SWITCH_Main1Activity message is posted 1000 ms later. That branch picks
 * the next screen from MyApplication's robot type strings and the stored network snapshot, then
 * finishes this activity.
 */
package com.dalmelia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.entity.BannerEntity;
import com.dalmelia.entity.MainListItem;
import com.dalmelia.thread.GetDataToJSONThread;
import com.dalmelia.utils.GetApkVersion;
import com.dalmelia.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstActivity extends HomeBaseFragmentActivity {

	private final static int SWITCH_Main1Activity = 1000;
	private final static int SWITCH_GUIDACTIVITY = 1001;

	private final static String SHAREDPREFERENCES_NAME = "my_pref";
	private final static String KEY_GUIDE_ACTIVITY = "guide_activity";

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private TextView tv;
	
	private String braindata = "";

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case SWITCH_Main1Activity:
			// A null snapshot means there was no active network. It is handled like an unavailable
			// one, so "noAlive" is passed on every route in this branch.
			if (info == null) {
				// MainActivity is chosen only when both robot type strings are non-empty. If
				// either is empty the user goes to CheckRobotTypeActivity, always with "noAlive",
				// whatever the network state.
				if (MyApplication.NOW_ROBOT_TYPE_STR.length() > 0
						&& MyApplication.NOW_ROBOT_TYPE.length() > 0) {
					Intent mains = new Intent(getApplicationContext(),
							MainActivity.class);
					mains.putExtra("isAlive", "noAlive");
					startActivity(mains);
				} else {
					Intent mains = new Intent(getApplicationContext(),
							CheckRobotTypeActivity.class);
					mains.putExtra("isAlive", "noAlive");
					startActivity(mains);
				}
			} else {
				// Example: with both robot types set, isAvailable() true sends MainActivity
				// "isAlive", and false sends the same screen "noAlive".
				boolean isAlive = info.isAvailable();
				if (MyApplication.NOW_ROBOT_TYPE_STR.length() > 0
						&& MyApplication.NOW_ROBOT_TYPE.length() > 0) {
					if (isAlive == false) {
						Intent mains = new Intent(getApplicationContext(),
								MainActivity.class);
						mains.putExtra("isAlive", "noAlive");
						startActivity(mains);
					} else {
						Intent mains = new Intent(getApplicationContext(),
								MainActivity.class);
						mains.putExtra("isAlive", "isAlive");
						startActivity(mains);
					}
				} else {
					Intent mains = new Intent(getApplicationContext(),
							CheckRobotTypeActivity.class);
					mains.putExtra("isAlive", "noAlive");
					startActivity(mains);
				}
			}
			// Finishing removes the splash from the back stack, so pressing back on the next
			// screen does not return here.
			finish();

			break;
		case SWITCH_GUIDACTIVITY:
			Intent mIntent = new Intent();
			mIntent.setClass(getApplicationContext(), GuideActivity.class);
			startActivity(mIntent);
			finish();
			break;
		case 20480: {

			// The category reply's "data" array is turned into MainListItem objects and stored in
			// MyApplication.typelist. A parse error is printed and leaves typelist as it was, or
			// as whatever JsonUtils returned.
			JSONObject objs = (JSONObject) msg.obj;
			if (objs != null) {
				try {
					Class<MainListItem> c = MainListItem.class;
					JSONArray array = objs.getJSONArray("data");
					MyApplication.typelist = JsonUtils.getInstance(c, array);
					if (MyApplication.typelist != null) {
						int size = MyApplication.typelist.size();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This is scheduled outside both the null check and the try block. Navigation
			// therefore still happens when the reply is null or fails to parse.
			handler.sendEmptyMessageDelayed(SWITCH_Main1Activity, 1000);
		}
			break;
		case 32768: {
			// Each BannerEntity's URL goes into its own map under "imgCN". The + "" turns a null
			// URL into the text "null". Example: three banners give a three-map list. An empty or
			// missing list leaves MyApplication.imgList untouched.
			JSONObject obj = (JSONObject) msg.obj;
			if (obj != null) {
				try {
					Class<BannerEntity> c = BannerEntity.class;
					JSONArray bannerArray = obj.getJSONArray("bannerinfo");
					List<BannerEntity> bannerList = JsonUtils.getInstance(c,
							bannerArray);
					List<Map<String, Object>> imgList = new ArrayList<Map<String, Object>>();
					if (bannerList != null && bannerList.size() > 0) {
						for (int i = 0; i < bannerList.size(); i++) {
							Map<String, Object> img = new HashMap<String, Object>();
							img.put("imgCN", bannerList.get(i).getBanner_url()
									+ "");
							imgList.add(img);
						}
						MyApplication.imgList = imgList;
					}
				} catch (Exception e) {
				}
			}
		}
			break;
		// This code skips parsing entirely but uses the same 1000 ms hand-off, so the splash also
		// moves on when the thread reports this instead of data.
		case 39321:
			handler.sendEmptyMessageDelayed(SWITCH_Main1Activity, 1000);
			break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_bootpage);
		// Clearing nowlanguage makes the next onResume check, such as the one in
		// WriteMessageActivity, store the current country instead of treating it as a change.
		MyApplication.nowlanguage = null;
		MyApplication.statusMaps.clear();

	}

	@Override
	protected void initView() {
		tv = (TextView) findViewById(R.id.notification);

	}

	@Override
	protected void setViewData() {
		// The same version call with argument 0 feeds both the label and
		// MyApplication.versionName.
		tv.setText(getString(R.string.activity_splash_notification)
				+ GetApkVersion.getAppVersionCodeorName(
						getApplicationContext(), 0));
		MyApplication.versionName = GetApkVersion.getAppVersionCodeorName(
				getApplicationContext(), 0);
		connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is read only once, here. A connectivity change after this point is not seen
		// by the routing in handlerMessage.
		info = connectivityManager.getActiveNetworkInfo();
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void getData() {
		getAllTypeThread();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onsuccess(int type, String content) {

	}

	@Override
	protected void onfailure(int type, String content) {

	}

	@Override
	protected void ondiscontinue(int type) {

	}

	public void getAllTypeThread() {

		String url = "http://admin.store.example:81/api/appstore/category/list";

		// handlerMessage treats 20480 as the parsed-data code and 39321 as the code that only
		// schedules navigation.
		new GetDataToJSONThread(getApplicationContext(), url, handler, 20480,39321, 39321, false)
				.start();
	

	}

	public void getBannerThread() {
		String url = "http://file.store.example:81/appstore/getbannerinfo";

		// handlerMessage reacts to 32768 by storing banners and to 39321 by scheduling navigation.
		// It has no case for 39320.
		new GetDataToJSONThread(getApplicationContext(), url, handler, 32768,39321, 39320, false)
				.start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing, so this activity and
		// its pending delayed message are not discarded.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private boolean isFirstEnter(Context context, String className) {

		if (context == null || className == null
				|| "".equalsIgnoreCase(className))
			return false;
		// A missing key reads as "", so the result is true unless "false" in any case has been
		// stored. Null or empty arguments return false before the preferences are read.
		String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_WORLD_READABLE).getString(KEY_GUIDE_ACTIVITY, "");
		if (mResultStr.equalsIgnoreCase("false"))
			return false;
		else
			return true;
	}

	/**
	 * Deletes recursively, depth first. A file is deleted directly. A directory's children are
	 * removed before the directory itself, because a non-empty directory cannot be deleted. A path
	 * that is neither a file nor a directory, such as a missing one, is left alone.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			// listFiles returns null when the directory cannot be listed. That case and an empty
			// directory both end with a single delete attempt on the directory itself.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}
}
