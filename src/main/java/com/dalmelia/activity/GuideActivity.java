/*
 * Shows four inflated pages in a ViewPager and, when the last page is tapped, records that the
 * guide was seen and opens the next screen. The base class drives the setup: init sets the layout,
 * initView fills the pages list, setViewData hands that list to an adapter, and initEvent wires
 * the click. The pages list is the only state these steps share, so it must be filled before the
 * adapter or the listener is set.
 */
package com.dalmelia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.base.HomeBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages that show what is new, on the first start; a tap on the last page marks the guide as seen
 * (prefs "my_pref", key "guide_activity" = "false") and goes on as the splash screen would: to the
 * home screen when a robot type is chosen, else to the robot type screen.
 */
public class GuideActivity extends HomeBaseFragmentActivity {

	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

	private ViewPager mViewPager;
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Array order is page order. The click listener always goes on the last entry, so a page
		// added at the end becomes the one that leaves the guide.
		int[] layouts = { R.layout.what_new_one, R.layout.what_new_two, R.layout.what_new_three,
				R.layout.what_new_four };
		for (int layout : layouts) {
			// Inflated with no parent, so each view is attached only when the pager adds it in
			// instantiateItem.
			pages.add(inflater.inflate(layout, null));
		}
	}

	@Override
	protected void setViewData() {
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view object comes back each time a position is shown again: it is added
				// here and removed in destroyItem.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void initEvent() {
		// Requires a non-empty pages list, because an empty list would make this index -1 and
		// throw.
		pages.get(pages.size() - 1).setOnClickListener(this);
	}

	@Override
	protected void getData() {
	}

	@Override
	public void onClick(View v) {
		SharedPreferences.Editor editor = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit();
		editor.putString(KEY_GUIDE_ACTIVITY, "false");
		// commit writes synchronously, so the flag is stored before the next screen starts and
		// this one finishes.
		editor.commit();
		Intent intent;
		// Both robot-type strings must be non-empty to go straight to MainActivity. If either one
		// is empty, the user picks a type first.
		if (MyApplication.NOW_ROBOT_TYPE_STR.length() > 0 && MyApplication.NOW_ROBOT_TYPE.length() > 0) {
			intent = new Intent(getApplicationContext(), MainActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), CheckRobotTypeActivity.class);
		}
		intent.putExtra("isAlive", "isAlive");
		startActivity(intent);
		// Finishing removes the guide from the back stack, so Back on the next screen does not
		// return here.
		finish();
	}

	@Override
	protected void handlerMessage(Message msg) {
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
}
