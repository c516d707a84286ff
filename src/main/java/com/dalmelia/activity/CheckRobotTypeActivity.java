/*
 * Lets the user pick a robot type from a horizontal pager and then one of that type's menu entries
 * from a list, and records the pick in MyApplication's static fields and in the "robotfile"
 * preferences. getData starts a background post, and its reply reaches handlerMessage. The handler
 * either parses the returned JSON and caches it to robot_obj.txt, or rebuilds from that cache, or
 * falls back to the built-in set from setLocalData. Each path that succeeds fills allList and
 * robotmenumap, then calls initViewPager. Selecting or first building a page empties allData
 * through refresh and refills it with that type's menus for PlvDesignerAdapter. Picking a row
 * saves at once, except scan ids 9 and 24, which open the rl_check_c overlay and save only when
 * one of its two buttons is tapped.
 */
package com.dalmelia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.base.MyBaseAdapter;
import com.dalmelia.contants.Contants;
import com.dalmelia.entity.RobotTypeEntity;
import com.dalmelia.entity.RobotTypeMenuListEntity;
import com.dalmelia.other.FileHelper;
import com.dalmelia.other.RotationLoadingJuHuaView;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.push.PullableListView;
import com.dalmelia.thread.GetDataToJSONThread;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.DeviceUtils;
import com.dalmelia.utils.JsonUtils;
import com.dalmelia.utils.TwoQuit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckRobotTypeActivity extends HomeBaseFragmentActivity implements Contants {

	private PullableListView mListView;
	private RelativeLayout mViewPagerContainer;
	private ViewPager mViewPager;

	private int width;
	/**
	 * Row index in the menu list of the last saved choice, stored in preferences under
	 * "checkedpostion"; setMenuAdapter reads it back to scroll the list.
	 */
	private int checkedpostion = 0;
	/**
	 * Created lazily on the first back press while no robot type has been chosen.
	 */
	private TwoQuit twoQuit;
	/**
	 * Menu lists keyed by model id as text ("1", "2", and so on), holding
	 * List<RobotTypeMenuListEntity>; filled by handlerMessage or setLocalData and read when a page
	 * is selected or built.
	 */
	private Map<String, Object> robotmenumap = new HashMap<String, Object>();
	/**
	 * Grows each time instantiateItem inflates a page whose model id is 1 to 5; onPageSelected
	 * looks pages up here by position, and nothing in this class removes entries.
	 */
	private List<View> robotviewlist = new ArrayList<View>();

	/**
	 * Category id of the page last selected or matched; written into the saved choice as
	 * "robottype".
	 */
	private String categoryId = "";
	private String modelid = "";
	/**
	 * Button of the row currently drawn as selected, so the next click can reset its background
	 * before highlighting another.
	 */
	private TextView tv_check_robot_old = null;
	/**
	 * Built once and reused; refresh detaches it from the list without dropping it.
	 */
	private PlvDesignerAdapter mAdapter;

	@Override
	protected void init(Bundle arg0) {
		setContentView(R.layout.activity_checkrobot);
		width = this.getWindowManager().getDefaultDisplay().getWidth();

	}

	@Override
	protected void initView() {
		// Every lookup here needs the layout set in init, and the fields must be assigned before
		// initEvent registers listeners on them.
		mListView = (PullableListView) findViewById(R.id.list_robotlist);
		mViewPagerContainer = (RelativeLayout) findViewById(R.id.viewPagerContainer);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		mItemLoadingImage = (RotationLoadingJuHuaView) findViewById(R.id.item_loading_image);
		ll_loading_image = (LinearLayout) findViewById(R.id.ll_loading_image);

		// Overlay holding the two extra buttons shown for scan ids 9 and 24, plus its close
		// button.
		rl_check_c = (RelativeLayout) findViewById(R.id.rl_check_c);
		iv_check_c_exit = (ImageView) findViewById(R.id.iv_check_c_exit);
		iv_c_brainB = (ImageView) findViewById(R.id.iv_c_brainB);
		iv_c_brainD = (ImageView) findViewById(R.id.iv_c_brainD);
	}

	@Override
	protected void setViewData() {
		// A divider height of 0 keeps the rows flush, so only the row backgrounds separate them.
		mListView.setDividerHeight(0);
		// Both lists must exist before any reply is handled, because handlerMessage and
		// setLocalData append to allList and refresh clears allData.
		allData = new ArrayList<Map<String, Object>>();
		allList = new ArrayList<RobotTypeEntity>();
	}

	/**
	 * Spinner inside ll_loading_image, started and stopped together with that container's
	 * visibility.
	 */
	private RotationLoadingJuHuaView mItemLoadingImage;
	private LinearLayout ll_loading_image;
	private LinearLayout ll_info;
	private LinearLayout ll_robots;
	private HorizontalScrollView hs_robots;

	@Override
	protected void initEvent() {
		// Setting a listener makes the loading overlay clickable, so it takes taps while shown;
		// onClick has no case for its id, so those taps fall into default and do nothing.
		ll_loading_image.setOnClickListener(this);

		// Same for the overlay background: taps on it are taken, but only the exit button closes
		// it.
		rl_check_c.setOnClickListener(this);
		iv_check_c_exit.setOnClickListener(this);
		iv_c_brainB.setOnClickListener(this);
		iv_c_brainD.setOnClickListener(this);
	}

	/**
	 * Paired with closeLoading, which handlerMessage calls at the end of every message it gets.
	 */
	public void showLoading() {
		ll_loading_image.setVisibility(View.VISIBLE);
		mItemLoadingImage.startRotationAnimation();
	}

	public void closeLoading() {
		ll_loading_image.setVisibility(View.GONE);
		mItemLoadingImage.stopRotationAnimation();
	}

	@Override
	protected void getData() {
		// The spinner stays up until the reply reaches handlerMessage, whichever case it lands in.
		showLoading();
		String url = "http://catalog.example:81/api/v2/apps/category/list";
		Map<String, String> mapPost = new HashMap<String, String>();
		// An empty form map is posted; 32768 and 39321 are the two message codes handlerMessage
		// handles, the first carrying the parsed JSON and the second leading to the cache or
		// built-in data.
		new PostDataThread(mContext, url, mapPost, handler, 32768, 39321).start();

	}

	/**
	 * Makes the pager one third of the window wide while its container does not clip, so
	 * neighbouring pages stay visible beside it; for a 1080-pixel-wide window the pager is 360
	 * pixels wide.
	 */
	private void initViewPager() {
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				DeviceUtils.getWindowWidth(this) / 3, DeviceUtils.getWindowHeight(this));
		mViewPager.setClipChildren(true);
		mViewPagerContainer.setClipChildren(false);
		mViewPager.setLayoutParams(params);
		mViewPager.setAdapter(new MyPagerAdapter(allList));
		// Scales the centre page up and the side pages down as the user swipes.
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// Keeps up to five pages on each side of the current one attached, so with six or fewer
		// pages every page stays built once created.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setPageMargin(0);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Rebuilds the menu list for the newly centred robot type; unlike setMenuAdapter it
			// does not scroll to a saved row.
			@Override
			public void onPageSelected(int position) {
				RobotTypeEntity robotTypeEntity = allList.get(position);
				View views = robotviewlist.get(position);
				if (robotTypeEntity != null && views != null) {
					// The key matches how robotmenumap is filled: model id 2 becomes "2".
					String modelId = "" + robotTypeEntity.getModel_id();
					categoryId = "" + robotTypeEntity.getCategory_id();
					modelid = "" + robotTypeEntity.getModel_id();
					// Empties allData first; without this the new type's menus would be appended
					// after the previous type's rows.
					refresh();
					List<RobotTypeMenuListEntity> tList = (List<RobotTypeMenuListEntity>) robotmenumap.get(modelId);
					if (tList != null && tList.size() > 0) {
						for (int j = 0; j < tList.size(); j++) {
							RobotTypeMenuListEntity robotTypeMenuListEntity = tList.get(j);
							if (robotTypeMenuListEntity != null) {
								Map<String, Object> maps = new HashMap<String, Object>();
								// Each row is a one-entry map under "meun", the key
								// PlvDesignerAdapter reads back.
								maps.put("meun", robotTypeMenuListEntity);
								allData.add(maps);
							}
						}
						if (allData != null && allData.size() > 0) {
							// refresh has just detached the adapter, so this branch normally runs:
							// the adapter is created on first use, otherwise reused with the new
							// data and reattached.
							if (mListView.getAdapter() == null) {
								if (mAdapter == null) {
									mAdapter = new PlvDesignerAdapter(allData, getApplicationContext(), imageLoader,
											options);
								} else {
									mAdapter.setData(allData);
								}
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.setData(allData);
							}
						}
					}
				}
			}
		});
		// Touches landing on the visible side pages outside the narrow pager are forwarded to it,
		// so those pages can be swiped too.
		mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mViewPager.dispatchTouchEvent(event);
			}
		});
	}

	/**
	 * Fills the menu list for one model id and scrolls to the saved row; called from
	 * instantiateItem for the page matching the current choice, or for page 0 when none is chosen.
	 */
	public void setMenuAdapter(String modelId) {
		refresh();
		List<RobotTypeMenuListEntity> tList = (List<RobotTypeMenuListEntity>) robotmenumap.get(modelId);
		if (tList != null && tList.size() > 0) {
			for (int j = 0; j < tList.size(); j++) {
				RobotTypeMenuListEntity robotTypeMenuListEntity = tList.get(j);
				if (robotTypeMenuListEntity != null) {
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("meun", robotTypeMenuListEntity);
					allData.add(maps);
				}
			}
			if (allData != null && allData.size() > 0) {
				if (mListView.getAdapter() == null) {
					if (mAdapter == null) {
						mAdapter = new PlvDesignerAdapter(allData, getApplicationContext(), imageLoader, options);
					} else {
						mAdapter.setData(allData);
					}
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setData(allData);
				}
				// Reads the row saved with the last choice: if it is 4, the list scrolls to row 4
				// once laid out, and 0 needs no scroll.
				checkedpostion = getSharedPreferences("robotfile", MODE_PRIVATE).getInt("checkedpostion", 0);
				if (checkedpostion > 0) {
					// Posting defers the scroll until the list has processed its new adapter.
					mListView.post(new Runnable() {
						@Override
						public void run() {
							mListView.smoothScrollToPosition(checkedpostion);
						}
					});
				}
			}
		}
	}

	public void getAllTypeThread() {
		String url = "http://catalog.example:81/api/appstore/category/list";
		new GetDataToJSONThread(getApplicationContext(), url, handler, 20480, -1, -1, false).start();
	}

	@Override
	protected void onsuccess(int type, String data) {
	}

	@Override
	protected void onfailure(int type, String data) {
	}

	@Override
	protected void ondiscontinue(int type) {

	}

	/**
	 * Robot types shown as pager pages, in the order they were appended; MyPagerAdapter reads this
	 * field directly for its count and items.
	 */
	private List<RobotTypeEntity> allList;
	/**
	 * Rows backing the menu list; the same list object is handed to the adapter, so clearing it
	 * here clears the adapter's rows as well.
	 */
	private ArrayList<Map<String, Object>> allData;
	private RelativeLayout rl_check_c;
	private ImageView iv_c_brainB;
	private ImageView iv_c_brainD;
	private ImageView iv_check_c_exit;

	/**
	 * Pending choice made from a row with scan id 9 or 24, kept until an overlay button saves it;
	 * holds robottypestr, robottype, robotmenutype, robotmenutypescan and checkedpostion as text.
	 */
	private Map<String, String> checkmap;
	/**
	 * "c1" after a row with scan id 9, "c2" after scan id 24; selects which checkctype value the
	 * overlay buttons store.
	 */
	private String now_check_ctype;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closing the overlay saves nothing; checkmap keeps the pending choice until the next row
		// click replaces it.
		case R.id.iv_check_c_exit:
			rl_check_c.setVisibility(View.GONE);
			break;
		// Reachable only after a row click with scan id 9 or 24 has set checkmap and
		// now_check_ctype; this button stores checkctype "72" for c1 and "74" for c2.
		case R.id.iv_c_brainB:
			SharedPreferences mSharedPreferences = this.getSharedPreferences("robotfile", MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			if (now_check_ctype.equals("c1")) {
				mEditor.putString("checkctype", "72");
			} else if (now_check_ctype.equals("c2")) {
				mEditor.putString("checkctype", "74");
			}

			// The pending choice becomes current in memory first and is then written to
			// preferences under the same keys.
			MyApplication.NOW_ROBOT_TYPE_STR = checkmap.get("robottypestr");
			MyApplication.NOW_ROBOT_TYPE = checkmap.get("robottype");
			MyApplication.NOW_ROBOT_MENU_TYPE = checkmap.get("robotmenutype");

			MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = checkmap.get("robotmenutypescan");
			mEditor.putString("robottypestr", checkmap.get("robottypestr"));
			mEditor.putString("robottype", checkmap.get("robottype"));
			mEditor.putString("robotmenutype", checkmap.get("robotmenutype"));
			mEditor.putString("robotmenutypescan", checkmap.get("robotmenutypescan"));
			// checkmap holds the row index as text, so it is parsed back to int for the
			// preference.
			mEditor.putInt("checkedpostion", getParse().parseInt(checkmap.get("checkedpostion")));
			// commit writes synchronously, so the screen opened next reads the new values.
			mEditor.commit();
			rl_check_c.setVisibility(View.GONE);
			// When the main screen is already running, it gets result 21845 and this screen
			// closes; otherwise MainActivity is started with the "isAlive" extra before closing.
			if (MyApplication.ismainactivity) {
				setResult(21845);
				finish();
			} else {
				showLoading();
				Intent mains = new Intent(this, MainActivity.class);
				mains.putExtra("isAlive", "isAlive");
				startActivity(mains);
				finish();
			}
			break;
		// Same steps as the other overlay button, but stores checkctype "73" for c1 and "75" for
		// c2; the two separate ifs cannot both match.
		case R.id.iv_c_brainD:
			SharedPreferences mSharedPreferences1 = this.getSharedPreferences("robotfile", MODE_PRIVATE);
			SharedPreferences.Editor mEditor1 = mSharedPreferences1.edit();
			if (now_check_ctype.equals("c1")) {
				mEditor1.putString("checkctype", "73");
			}
			if (now_check_ctype.equals("c2")) {
				mEditor1.putString("checkctype", "75");
			}
			MyApplication.NOW_ROBOT_TYPE_STR = checkmap.get("robottypestr");
			MyApplication.NOW_ROBOT_TYPE = checkmap.get("robottype");
			MyApplication.NOW_ROBOT_MENU_TYPE = checkmap.get("robotmenutype");

			MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = checkmap.get("robotmenutypescan");
			mEditor1.putString("robottypestr", checkmap.get("robottypestr"));
			mEditor1.putString("robottype", checkmap.get("robottype"));
			mEditor1.putString("robotmenutype", checkmap.get("robotmenutype"));
			mEditor1.putString("robotmenutypescan", checkmap.get("robotmenutypescan"));
			mEditor1.putInt("checkedpostion", getParse().parseInt(checkmap.get("checkedpostion")));
			mEditor1.commit();
			rl_check_c.setVisibility(View.GONE);
			if (MyApplication.ismainactivity) {
				setResult(21845);
				finish();
			} else {
				showLoading();
				Intent mains = new Intent(this, MainActivity.class);
				mains.putExtra("isAlive", "isAlive");
				startActivity(mains);
				finish();
			}
			break;
		// Repeats the request from getData with the same message codes.
		case R.id.no_wifi_btn:
			showLoading();
			String url = "http://catalog.example:81/api/v2/apps/category/list";
			Map<String, String> mapPost = new HashMap<String, String>();
			new PostDataThread(mContext, url, mapPost, handler, 32768, 39321).start();
			break;
		default:
			break;
		}
	}

	
	public void refert(){
		if (allData == null) {
			allData = new ArrayList<Map<String, Object>>();
		}
		allData.clear();
		if (mAdapter != null) {
			mAdapter.setData(allData);
		}
		mListView.setAdapter(null);
	}
	
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		// Each entry of the reply's "data" array becomes a RobotTypeEntity; a type gets a menu
		// list only if its menu_list text is longer than two characters.
		case 32768:
			JSONObject obj = (JSONObject) msg.obj;
			if (obj != null) {
				try {
					JSONArray allArray = obj.getJSONArray("data");
					List<RobotTypeEntity> allList1 = new ArrayList<RobotTypeEntity>();
					allList1 = JsonUtils.getInstance(RobotTypeEntity.class, allArray);
					if (allList1 != null && allList1.size() > 0) {
						for (int i = 0; i < allList1.size(); i++) {
							RobotTypeEntity robotTypeEntity = allList1.get(i);
							String apps = getParse().isNull(robotTypeEntity.getMenu_list());
							List<RobotTypeMenuListEntity> sList = null;
							String modelid = "" + robotTypeEntity.getModel_id();

							// A two-character text such as that of an empty JSON array, [], does
							// not pass, so such a type gets neither a map entry nor a page.
							if (apps.length() > 2) {
								// The cast requires menu_list to hold a JSONArray; any other value
								// throws, which the catch below takes, ending the loop for the
								// remaining entries.
								JSONArray sArray = (JSONArray) robotTypeEntity.getMenu_list();
								sList = JsonUtils.getInstance(RobotTypeMenuListEntity.class, sArray);
								// The list is stored for any model id, even one that gets no page
								// below.
								robotmenumap.put("" + robotTypeEntity.getModel_id(), sList);
							}

							if (sList != null) {
								// Only model ids "1" to "5" with a menu list become pages: an
								// entity with model id 7 keeps its menu in robotmenumap but is not
								// shown.
								if (modelid.equals("1")) {
									allList.add(robotTypeEntity);
								} else if (modelid.equals("2")) {
									allList.add(robotTypeEntity);
								} else if (modelid.equals("3")) {
									allList.add(robotTypeEntity);
								} else if (modelid.equals("4")) {
									allList.add(robotTypeEntity);
								} else if (modelid.equals("5")) {
									allList.add(robotTypeEntity);
								}
							}
						}
						// Runs when the array held at least one entity, even if none passed the
						// filter above.
						initViewPager();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sits outside the try, so the reply text is cached even when parsing it failed.
				save("robot_obj.txt", obj.toString());
			}
			break;
		// Rebuilds the same structures from the text saved by the other case, using the same
		// filter.
		case 39321:
			boolean isfile = false;
			String readdate = read("robot_obj.txt");
			// read returns "" when the file is missing or unreadable, which skips straight to the
			// built-in data.
			if (readdate != null && readdate.length() > 0) {
				try {
					JSONObject readobj = new JSONObject(readdate);
					JSONArray allArray = readobj.getJSONArray("data");
					List<RobotTypeEntity> allList1 = new ArrayList<RobotTypeEntity>();
					allList1 = JsonUtils.getInstance(RobotTypeEntity.class, allArray);
					if (allList1 != null && allList1.size() > 0) {
						for (int i = 0; i < allList1.size(); i++) {
							RobotTypeEntity robotTypeEntity = allList1.get(i);
							String apps = getParse().isNull(robotTypeEntity.getMenu_list());
							List<RobotTypeMenuListEntity> sList = null;
							String modelid = "" + robotTypeEntity.getModel_id();

							if (apps.length() > 2) {
								JSONArray sArray = (JSONArray) robotTypeEntity.getMenu_list();
								sList = JsonUtils.getInstance(RobotTypeMenuListEntity.class, sArray);
								robotmenumap.put("" + robotTypeEntity.getModel_id(), sList);
							}

							if (sList != null) {
								if (modelid.equals("1")) {
									allList.add(robotTypeEntity);
								} else if (modelid.equals("2")) {
									allList.add(robotTypeEntity);
								} else if (modelid.equals("3")) {
									allList.add(robotTypeEntity);
								} else if (modelid.equals("4")) {
									allList.add(robotTypeEntity);
								} else if (modelid.equals("5")) {
									allList.add(robotTypeEntity);
								}
							}
						}
						// Set only after at least one entity was parsed from the cache; a missing,
						// empty or unparsable cache leaves it false.
						isfile = true;
						initViewPager();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Example: with no cache file, readdate is "", isfile stays false, and the three
			// built-in types are shown.
			if (!isfile) {
				setLocalData();
			}
			break;
		default:
			break;
		}
		// Runs for every message, including codes with no case.
		closeLoading();
	}

	/**
	 * Clears the shared rows and detaches the adapter, so the next fill takes the getAdapter() ==
	 * null branch and reattaches it.
	 */
	public void refresh() {
		if (allData == null) {
			allData = new ArrayList<Map<String, Object>>();
		}
		allData.clear();
		if (mAdapter != null) {
			mAdapter.setData(allData);
		}
		mListView.setAdapter(null);
	}

	/**
	 * One page per allList entry; the count is read from allList each time, so entries appended
	 * later count once the pager rechecks it.
	 */
	class MyPagerAdapter extends PagerAdapter {
		public MyPagerAdapter(List<RobotTypeEntity> viewList) {
		}

		@Override
		public int getCount() {
			return allList == null ? 0 : allList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is also its own key object, as returned by instantiateItem.
			return view != null && view == object;
		}

		/**
		 * Inflates a page with the type's name and picture, tags it with a letter per model id,
		 * and when the page matches the current choice centres the pager on it and fills the menu
		 * list.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			if (position <= allList.size()) {
				RobotTypeEntity robotTypeEntity = allList.get(position);
				view = LayoutInflater.from(mContext).inflate(R.layout.item_robot, null);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_robot);
				TextView tv_robot_name = (TextView) view.findViewById(R.id.tv_robot_name);
				ImageView iv_robot_img = (ImageView) view.findViewById(R.id.iv_robot_img);
				String modelId = "" + robotTypeEntity.getModel_id();
				tv_robot_name.setText(getParse().isNull(robotTypeEntity.getName()));
				if (modelId.equals("1")) {
					iv_robot_img.setBackgroundResource(R.drawable.crobot_img_true);
					view.setTag("k");
					robotviewlist.add(view);
				} else if (modelId.equals("2")) {
					iv_robot_img.setBackgroundResource(R.drawable.mrobot_img_true);
					view.setTag("m");
					robotviewlist.add(view);
				} else if (modelId.equals("3")) {
					iv_robot_img.setBackgroundResource(R.drawable.hrobot_img_true);
					view.setTag("h");
					robotviewlist.add(view);
				} else if (modelId.equals("4")) {
					iv_robot_img.setBackgroundResource(R.drawable.frobot_img_true);
					view.setTag("f");
					robotviewlist.add(view);
				} else if (modelId.equals("5")) {
					iv_robot_img.setBackgroundResource(R.drawable.srobot_img_true);
					view.setTag("s");
					robotviewlist.add(view);
				} else {
					// Model ids outside 1 to 5 get only this drawable and are not tagged or
					// recorded in robotviewlist.
					iv_robot_img.setBackgroundResource(R.drawable.z_touming);
				}
				String categoryId1 = "" + robotTypeEntity.getCategory_id();
				String modelid1 = "" + robotTypeEntity.getModel_id();
				// Matches on category id, not model id: built-in type c has category 2, so a saved
				// "robottype" of "2" selects its page. NOW_ROBOT_TYPE must be non-null here.
				if (MyApplication.NOW_ROBOT_TYPE.equals(categoryId1)) {
					// Centres the pager on the page of the saved choice as soon as that page is
					// built.
					mViewPager.setCurrentItem(position);
					if (modelId.equals("1")) {
						iv_robot_img.setBackgroundResource(R.drawable.crobot_img_true);
					} else if (modelId.equals("2")) {
						iv_robot_img.setBackgroundResource(R.drawable.mrobot_img_true);
					} else if (modelId.equals("3")) {
						iv_robot_img.setBackgroundResource(R.drawable.hrobot_img_true);
					} else if (modelId.equals("4")) {
						iv_robot_img.setBackgroundResource(R.drawable.frobot_img_true);
					} else if (modelId.equals("5")) {
						iv_robot_img.setBackgroundResource(R.drawable.srobot_img_true);
					}
					categoryId = categoryId1;
					modelid = modelid1;
					// Also refreshes categoryId, so a later save uses this page's category.
					setMenuAdapter(modelId);
				}
				// With no saved choice, an empty NOW_ROBOT_TYPE, page 0 supplies the first menu
				// list.
				if (position == 0 && MyApplication.NOW_ROBOT_TYPE.length() == 0) {
					categoryId = categoryId1;
					iv_robot_img.setBackgroundResource(R.drawable.crobot_img_true);
					setMenuAdapter(modelId);
				}

				// Attaching the view is what makes the page visible; the same view is returned as
				// its key.
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null) {
				// The removed view stays in robotviewlist.
				container.removeView((View) object);
			}
		}
	}

	/**
	 * position is a page's offset from the centre: 0 is the centred page, -1 and 1 its neighbours.
	 */
	class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 1.0f;
		private static final float MAX_SCALE = 1.2f;

		@Override
		public void transformPage(View view, float position) {
			if (position < -1) {
				view.setScaleX(MIN_SCALE);
				view.setScaleY(MIN_SCALE);
			} else if (position <= 1) {
				// Scale grows linearly from 1.0 at the edges to 1.2 at the centre: at position 0.5
				// the factor is 1 + 0.5 * 0.2 = 1.1.
				float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
				view.setScaleX(scaleFactor);
				if (position > 0) {
					// Nudges side pages toward the centre by twice the scale in pixels, for
					// example -2.2 pixels at position 0.5.
					view.setTranslationX(-scaleFactor * 2);
				} else if (position < 0) {
					view.setTranslationX(scaleFactor * 2);
				}
				view.setScaleY(scaleFactor);
			} else {
				view.setScaleX(MIN_SCALE);
				view.setScaleY(MIN_SCALE);
			}
		}
	}

	/**
	 * Draws each allData row as one button for a menu entry, reusing row views through ViewHolder.
	 */
	class PlvDesignerAdapter extends MyBaseAdapter {
		public PlvDesignerAdapter(ArrayList<Map<String, Object>> list, Context context, ImageLoader imageLoader,
				DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		@Override
		public View getView(int position, View layout, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view to reuse; otherwise its
			// holder is read back from the tag.
			if (layout == null) {
				layout = getInflater.inflate(R.layout.item_check_robot, null);
				holder = new ViewHolder();
				holder.tv_check_robot = (TextView) layout.findViewById(R.id.tv_check_robot);
				layout.setTag(holder);
			} else {
				holder = (ViewHolder) layout.getTag();
			}
			initView(position, holder, layout);
			return layout;
		}

		/**
		 * Highlights the row whose scan id equals the current one and installs the click handler
		 * that makes the choice.
		 */
		private void initView(final int position, final ViewHolder holder, View layout) {
			final RobotTypeMenuListEntity robotTypeMenuListEntity = (RobotTypeMenuListEntity) list.get(position)
					.get("meun");
			if (robotTypeMenuListEntity != null) {
				final String robottype = robotTypeMenuListEntity.getName();
				// Compared as text: a saved scan id of "76" highlights the entry whose
				// use_model_scan is "76".
				String menuid = robotTypeMenuListEntity.getUse_model_scan() + "";
				String menutypes = MyApplication.NOW_ROBOT_MENU_TYPE_SCAN;
				if (menuid.equals(menutypes)) {
					// Remembered so a click on another row can switch this one back to the plain
					// background.
					tv_check_robot_old = holder.tv_check_robot;
					holder.tv_check_robot.setBackgroundResource(R.drawable.robot_btn);
				} else {
					holder.tv_check_robot.setBackgroundResource(R.drawable.norobot_btn);
				}
				holder.tv_check_robot.setText(robottype);
				holder.tv_check_robot.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String scanmenuid = robotTypeMenuListEntity.getUse_model_scan();
						String old_scanmenuid = MyApplication.NOW_ROBOT_MENU_TYPE_SCAN;
						// Clicking the entry already chosen just closes the screen with nothing
						// saved, except for scan ids 9 and 24, which always go on to the overlay.
						if (old_scanmenuid != null && old_scanmenuid.equals(scanmenuid) && !scanmenuid.equals("9")
								&& !scanmenuid.equals("24")) {
							finish();
						} else {

							// Moves the highlight from the previous row to this one.
							if (tv_check_robot_old != null) {
								tv_check_robot_old.setBackgroundResource(R.drawable.norobot_btn);
							}
							tv_check_robot_old = holder.tv_check_robot;
							holder.tv_check_robot.setBackgroundResource(R.drawable.robot_btn);

							// use_model is saved as "robotmenutype", while use_model_scan is saved
							// as "robotmenutypescan".
							String menuid = robotTypeMenuListEntity.getUse_model();

							// A fresh map on each click replaces any pending choice not yet
							// confirmed in the overlay.
							checkmap = new HashMap<String, String>();

							checkmap.put("robottypestr", robottype);
							checkmap.put("robottype", categoryId);
							checkmap.put("robotmenutype", menuid);
							checkmap.put("robotmenutypescan", scanmenuid);
							// Stored as text here and parsed back to int when an overlay button
							// saves it.
							checkmap.put("checkedpostion", position + "");
							if (scanmenuid.equals("9")) {
								// c1
								holder.tv_check_robot.setBackgroundResource(R.drawable.robot_btn);
								// Nothing is saved yet; the overlay buttons finish the choice
								// using now_check_ctype.
								now_check_ctype = "c1";
								rl_check_c.setVisibility(View.VISIBLE);
							} else if (scanmenuid.equals("24")) {
								// c2
								holder.tv_check_robot.setBackgroundResource(R.drawable.robot_btn);
								now_check_ctype = "c2";
								rl_check_c.setVisibility(View.VISIBLE);
							} else {
								// Every other scan id saves at once: memory first, then
								// preferences, then the screen leaves as the overlay buttons do.
								MyApplication.NOW_ROBOT_TYPE_STR = robottype;
								MyApplication.NOW_ROBOT_TYPE = categoryId;
								MyApplication.NOW_ROBOT_MENU_TYPE = menuid;

								MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = scanmenuid;

								SharedPreferences mSharedPreferences = CheckRobotTypeActivity.this
										.getSharedPreferences("robotfile", MODE_PRIVATE);
								SharedPreferences.Editor mEditor = mSharedPreferences.edit();
								mEditor.putString("robottypestr", robottype);
								mEditor.putString("robottype", categoryId);
								mEditor.putString("robotmenutype", menuid);
								mEditor.putString("robotmenutypescan", scanmenuid);
								// The row position is stored directly as int, the same key
								// setMenuAdapter reads to scroll.
								mEditor.putInt("checkedpostion", position);
								mEditor.commit();
								if (MyApplication.ismainactivity) {
									setResult(21845);
									finish();
								} else {
									showLoading();
									Intent mains = new Intent(CheckRobotTypeActivity.this, MainActivity.class);
									mains.putExtra("isAlive", "isAlive");
									startActivity(mains);
									finish();
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Caches the row's button so recycled rows skip the view lookup.
	 */
	static class ViewHolder {
		TextView tv_check_robot;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With a robot type already chosen, back first closes an open overlay and otherwise
			// closes the screen; with none chosen, the press goes to TwoQuit.exitnorobot. Both
			// static strings must be non-null.
			if (MyApplication.NOW_ROBOT_TYPE_STR.length() > 0 && MyApplication.NOW_ROBOT_TYPE.length() > 0) {
				if (rl_check_c.getVisibility() == View.VISIBLE) {
					rl_check_c.setVisibility(View.GONE);
				} else {
					finish();
				}
			} else {
				if (twoQuit == null) {
					twoQuit = new TwoQuit();
				}
				twoQuit.exitnorobot(getApplicationContext());
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@SuppressWarnings("unused")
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
		tintManager.setStatusBarTintResource(0);// 状态栏无背景
	}

	@Override
	protected void onResume() {
		super.onResume();
		Locale locale = this.getResources().getConfiguration().locale;
		// The country name is localized, so changing only the language, with the same country,
		// also changes this text and triggers a restart.
		String language = locale.getDisplayCountry();
		if (MyApplication.nowlanguage == null) {
			MyApplication.nowlanguage = language;
		} else if (!language.equals(MyApplication.nowlanguage)) {
			// Launches the app's own entry activity with FLAG_ACTIVITY_CLEAR_TASK, then records
			// the new name so the next resume does not restart again.
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			MyApplication.nowlanguage = language;
		}
	}

	private void save(String filename, String data) {
		// Write errors are printed and otherwise ignored, leaving whatever cache existed before.
		FileHelper fHelper = new FileHelper(mContext);
		try {
			fHelper.save(filename, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when reading fails, which the cache branch treats as no cache.
	 */
	private String read(String filename) {
		String detail = "";
		FileHelper fHelper2 = new FileHelper(getApplicationContext());
		try {
			detail = fHelper2.read(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detail;
	}

	/**
	 * Builds the three built-in robot types (model ids 1, 2 and 3 with category ids 2, 3 and 4)
	 * and their menu lists, then builds the pager from them.
	 */
	public void setLocalData() {
		RobotTypeEntity robotTypeEntity_c = new RobotTypeEntity();
		robotTypeEntity_c.setCategory_id(2);
		robotTypeEntity_c.setModel_id(1);
		robotTypeEntity_c.setLetter_mark("c");
		robotTypeEntity_c.setName(getResources().getString(R.string.kes));

		RobotTypeEntity robotTypeEntity_m = new RobotTypeEntity();
		robotTypeEntity_m.setCategory_id(3);
		robotTypeEntity_m.setModel_id(2);
		robotTypeEntity_m.setLetter_mark("m");
		robotTypeEntity_m.setName(getResources().getString(R.string.aokeliusis));

		RobotTypeEntity robotTypeEntity_h = new RobotTypeEntity();
		robotTypeEntity_h.setCategory_id(4);
		robotTypeEntity_h.setModel_id(3);
		robotTypeEntity_h.setLetter_mark("h");
		robotTypeEntity_h.setName(getResources().getString(R.string.zhumulangmas));

		// Appended, not replacing, so the page order is c, m, h after any entries already present.
		allList.add(robotTypeEntity_c);
		allList.add(robotTypeEntity_m);
		allList.add(robotTypeEntity_h);

		List<RobotTypeMenuListEntity> cList = new ArrayList<RobotTypeMenuListEntity>();
		RobotTypeMenuListEntity robotTypeMenuListEntity_c0 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_c0.setMenu_id(1);
		// A name is the type's string resource with a number appended: the kes text plus 0, 1, and
		// so on up to 201.
		robotTypeMenuListEntity_c0.setName(getResources().getString(R.string.kes) + 0);
		robotTypeMenuListEntity_c0.setCategory_id(2);
		robotTypeMenuListEntity_c0.setUse_model("0");
		robotTypeMenuListEntity_c0.setUse_model_scan("8");
		cList.add(robotTypeMenuListEntity_c0);

		RobotTypeMenuListEntity robotTypeMenuListEntity_c1 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_c1.setMenu_id(1);
		robotTypeMenuListEntity_c1.setName(getResources().getString(R.string.kes) + 1);
		robotTypeMenuListEntity_c1.setCategory_id(2);
		robotTypeMenuListEntity_c1.setUse_model("1");
		// Only this list holds scan ids 9 and 24, so only built-in type c can open the overlay.
		robotTypeMenuListEntity_c1.setUse_model_scan("9");
		cList.add(robotTypeMenuListEntity_c1);

		RobotTypeMenuListEntity robotTypeMenuListEntity_c2 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_c2.setMenu_id(1);
		robotTypeMenuListEntity_c2.setName(getResources().getString(R.string.kes) + 2);
		robotTypeMenuListEntity_c2.setCategory_id(2);
		robotTypeMenuListEntity_c2.setUse_model("2");
		robotTypeMenuListEntity_c2.setUse_model_scan("24");
		cList.add(robotTypeMenuListEntity_c2);

		RobotTypeMenuListEntity robotTypeMenuListEntity_c3 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_c3.setMenu_id(1);
		robotTypeMenuListEntity_c3.setName(getResources().getString(R.string.kes) + 3);
		robotTypeMenuListEntity_c3.setCategory_id(2);
		robotTypeMenuListEntity_c3.setUse_model("3");
		robotTypeMenuListEntity_c3.setUse_model_scan("25");
		cList.add(robotTypeMenuListEntity_c3);

		RobotTypeMenuListEntity robotTypeMenuListEntity_c4 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_c4.setMenu_id(1);
		robotTypeMenuListEntity_c4.setName(getResources().getString(R.string.kes) + 4);
		robotTypeMenuListEntity_c4.setCategory_id(2);
		robotTypeMenuListEntity_c4.setUse_model("4");
		robotTypeMenuListEntity_c4.setUse_model_scan("26");
		cList.add(robotTypeMenuListEntity_c4);

		RobotTypeMenuListEntity robotTypeMenuListEntity_c5 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_c5.setMenu_id(1);
		robotTypeMenuListEntity_c5.setName(getResources().getString(R.string.kes) + 5);
		robotTypeMenuListEntity_c5.setCategory_id(2);
		robotTypeMenuListEntity_c5.setUse_model("5");
		robotTypeMenuListEntity_c5.setUse_model_scan("27");
		cList.add(robotTypeMenuListEntity_c5);

		RobotTypeMenuListEntity robotTypeMenuListEntity_c6 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_c6.setMenu_id(1);
		robotTypeMenuListEntity_c6.setName(getResources().getString(R.string.kes) + 6);
		robotTypeMenuListEntity_c6.setCategory_id(2);
		robotTypeMenuListEntity_c6.setUse_model("6");
		robotTypeMenuListEntity_c6.setUse_model_scan("28");
		cList.add(robotTypeMenuListEntity_c6);

		RobotTypeMenuListEntity robotTypeMenuListEntity_c7 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_c7.setMenu_id(1);
		robotTypeMenuListEntity_c7.setName(getResources().getString(R.string.kes) + 7);
		robotTypeMenuListEntity_c7.setCategory_id(2);
		robotTypeMenuListEntity_c7.setUse_model("7");
		robotTypeMenuListEntity_c7.setUse_model_scan("29");
		cList.add(robotTypeMenuListEntity_c7);

		RobotTypeMenuListEntity robotTypeMenuListEntity_c8 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_c8.setMenu_id(1);
		robotTypeMenuListEntity_c8.setName(getResources().getString(R.string.kes) + 8);
		robotTypeMenuListEntity_c8.setCategory_id(2);
		robotTypeMenuListEntity_c8.setUse_model("8");
		robotTypeMenuListEntity_c8.setUse_model_scan("30");
		cList.add(robotTypeMenuListEntity_c8);

		RobotTypeMenuListEntity robotTypeMenuListEntity_c201 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_c201.setMenu_id(1);
		robotTypeMenuListEntity_c201.setName(getResources().getString(R.string.kes) + 201);
		robotTypeMenuListEntity_c201.setCategory_id(2);
		robotTypeMenuListEntity_c201.setUse_model("201");
		robotTypeMenuListEntity_c201.setUse_model_scan("80");
		cList.add(robotTypeMenuListEntity_c201);

		// Key "1" matches model id 1 as set on the c entity, so selecting that page finds this
		// list.
		robotmenumap.put("1", cList);

		List<RobotTypeMenuListEntity> mList = new ArrayList<RobotTypeMenuListEntity>();
		RobotTypeMenuListEntity robotTypeMenuListEntity_m0 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_m0.setMenu_id(1);
		robotTypeMenuListEntity_m0.setName(getResources().getString(R.string.aokeliusis) + 0);
		robotTypeMenuListEntity_m0.setCategory_id(3);
		robotTypeMenuListEntity_m0.setUse_model("0");
		robotTypeMenuListEntity_m0.setUse_model_scan("12");
		mList.add(robotTypeMenuListEntity_m0);

		RobotTypeMenuListEntity robotTypeMenuListEntity_m1 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_m1.setMenu_id(1);
		robotTypeMenuListEntity_m1.setName(getResources().getString(R.string.aokeliusis) + 1);
		robotTypeMenuListEntity_m1.setCategory_id(3);
		robotTypeMenuListEntity_m1.setUse_model("1");
		robotTypeMenuListEntity_m1.setUse_model_scan("76");
		mList.add(robotTypeMenuListEntity_m1);

		RobotTypeMenuListEntity robotTypeMenuListEntity_m2 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_m2.setMenu_id(1);
		robotTypeMenuListEntity_m2.setName(getResources().getString(R.string.aokeliusis) + 2);
		robotTypeMenuListEntity_m2.setCategory_id(3);
		robotTypeMenuListEntity_m2.setUse_model("2");
		robotTypeMenuListEntity_m2.setUse_model_scan("77");
		mList.add(robotTypeMenuListEntity_m2);

		RobotTypeMenuListEntity robotTypeMenuListEntity_m3 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_m3.setMenu_id(1);
		robotTypeMenuListEntity_m3.setName(getResources().getString(R.string.aokeliusis) + 3);
		robotTypeMenuListEntity_m3.setCategory_id(3);
		robotTypeMenuListEntity_m3.setUse_model("3");
		robotTypeMenuListEntity_m3.setUse_model_scan("14");
		mList.add(robotTypeMenuListEntity_m3);

		RobotTypeMenuListEntity robotTypeMenuListEntity_m4 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_m4.setMenu_id(1);
		robotTypeMenuListEntity_m4.setName(getResources().getString(R.string.aokeliusis) + 4);
		robotTypeMenuListEntity_m4.setCategory_id(3);
		robotTypeMenuListEntity_m4.setUse_model("4");
		robotTypeMenuListEntity_m4.setUse_model_scan("15");
		mList.add(robotTypeMenuListEntity_m4);

		RobotTypeMenuListEntity robotTypeMenuListEntity_m5 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_m5.setMenu_id(1);
		robotTypeMenuListEntity_m5.setName(getResources().getString(R.string.aokeliusis) + 5);
		robotTypeMenuListEntity_m5.setCategory_id(3);
		robotTypeMenuListEntity_m5.setUse_model("5");
		robotTypeMenuListEntity_m5.setUse_model_scan("16");
		mList.add(robotTypeMenuListEntity_m5);

		RobotTypeMenuListEntity robotTypeMenuListEntity_m6 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_m6.setMenu_id(1);
		robotTypeMenuListEntity_m6.setName(getResources().getString(R.string.aokeliusis) + 6);
		robotTypeMenuListEntity_m6.setCategory_id(3);
		robotTypeMenuListEntity_m6.setUse_model("6");
		robotTypeMenuListEntity_m6.setUse_model_scan("18");
		mList.add(robotTypeMenuListEntity_m6);

		// Key "2" pairs this list with the m entity's model id 2.
		robotmenumap.put("2", mList);

		List<RobotTypeMenuListEntity> hList = new ArrayList<RobotTypeMenuListEntity>();
		RobotTypeMenuListEntity robotTypeMenuListEntity_h0 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_h0.setMenu_id(4);
		robotTypeMenuListEntity_h0.setName(getResources().getString(R.string.zhumulangmas) + 0);
		robotTypeMenuListEntity_h0.setCategory_id(4);
		robotTypeMenuListEntity_h0.setUse_model("0");
		robotTypeMenuListEntity_h0.setUse_model_scan("32");
		hList.add(robotTypeMenuListEntity_h0);

		RobotTypeMenuListEntity robotTypeMenuListEntity_h1 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_h1.setMenu_id(4);
		robotTypeMenuListEntity_h1.setName(getResources().getString(R.string.zhumulangmas) + 1);
		robotTypeMenuListEntity_h1.setCategory_id(4);
		robotTypeMenuListEntity_h1.setUse_model("1");
		robotTypeMenuListEntity_h1.setUse_model_scan("33");
		hList.add(robotTypeMenuListEntity_h1);

		RobotTypeMenuListEntity robotTypeMenuListEntity_h2 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_h2.setMenu_id(4);
		robotTypeMenuListEntity_h2.setName(getResources().getString(R.string.zhumulangmas) + 2);
		robotTypeMenuListEntity_h2.setCategory_id(4);
		robotTypeMenuListEntity_h2.setUse_model("2");
		robotTypeMenuListEntity_h2.setUse_model_scan("34");
		hList.add(robotTypeMenuListEntity_h2);

		RobotTypeMenuListEntity robotTypeMenuListEntity_h3 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_h3.setMenu_id(4);
		robotTypeMenuListEntity_h3.setName(getResources().getString(R.string.zhumulangmas) + 3);
		robotTypeMenuListEntity_h3.setCategory_id(4);
		robotTypeMenuListEntity_h3.setUse_model("3");
		robotTypeMenuListEntity_h3.setUse_model_scan("35");
		hList.add(robotTypeMenuListEntity_h3);

		RobotTypeMenuListEntity robotTypeMenuListEntity_h4 = new RobotTypeMenuListEntity();
		robotTypeMenuListEntity_h4.setMenu_id(4);
		robotTypeMenuListEntity_h4.setName(getResources().getString(R.string.zhumulangmas) + 4);
		robotTypeMenuListEntity_h4.setCategory_id(4);
		robotTypeMenuListEntity_h4.setUse_model("4");
		robotTypeMenuListEntity_h4.setUse_model_scan("36");
		hList.add(robotTypeMenuListEntity_h4);

		// Key "3" pairs this list with the h entity's model id 3.
		robotmenumap.put("3", hList);

		// Called after both allList and robotmenumap are filled, since building pages reads the
		// menus straight away.
		initViewPager();

	}
}
