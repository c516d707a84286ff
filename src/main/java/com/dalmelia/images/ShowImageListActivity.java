/*
 * Shows a list of image URIs from the launching intent as swipeable pages and opens at a chosen
 * index. init reads the list and the start index, and initView finds the pager. setViewData then
 * attaches an adapter that builds one ViewImgFragment02 per URI. setViewData needs both earlier
 * steps to have run, because it uses the list and the pager.
 */
package com.dalmelia.images;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;

import com.dalmelia.appsphone.R;
import com.dalmelia.base.MyBaseFragmentActivity;

import java.util.ArrayList;

public class ShowImageListActivity extends MyBaseFragmentActivity {
	/**
	 * Holds the image URIs that the adapter pages through. It is null when the intent carries no
	 * "selectedList" extra.
	 */
	private ArrayList<String> selectedList ;
	/**
	 * Index of the page to open first. It stays 0 until init replaces it.
	 */
	private int selectednum = 0;
	private PhotoviewPager pp_view_img;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {

	}

	@Override
	protected void init(Bundle bundle) {
		setContentView(R.layout.fragment_photoviewlist);
		// Unchecked cast: the extra must have been put as an ArrayList of String.
		selectedList =(ArrayList<String>) getIntent().getSerializableExtra("selectedList");
		selectednum = getParse().parseInt(getIntent().getSerializableExtra("selectednum"));
	}

	@Override
	protected void initView() {
		pp_view_img = (PhotoviewPager) findViewById(R.id.pp_view_img);
	}

	@Override
	protected void setViewData() {
		// A missing or empty list leaves the pager without an adapter, so no page is shown.
		if(selectedList!=null && selectedList.size()>0){
			pp_view_img.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
			// ViewPager clamps the index to the adapter's range. For example, selectednum 5 with 3
			// images opens the third page.
			pp_view_img.setCurrentItem(selectednum);
		}
	}

	@Override
	protected void initEvent() {
		
	}

	@Override
	protected void getData() {
		
	}
	public void close(){
		finish();
	}
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
	   switch(keyCode){
	   // Back finishes the activity and returns true, so the superclass never sees this key.
	   case KeyEvent.KEYCODE_BACK:
		   finish();
		   return true;
	   }
	return super.onKeyDown(keyCode, event);
   }
	/**
	 * FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their saved
	 * state. This keeps long image lists cheap to hold.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ViewImgFragment02 vif=new ViewImgFragment02();
			Bundle bundle=new Bundle();
			// Each page gets its URI through getParse().isNull. "ID" is always 0 here.
			bundle.putString("imgURI",	getParse().isNull(selectedList.get(position)));
			bundle.putInt("ID", 0);
			vif.setArguments(bundle);
			return vif;

		}

		@Override
		public int getCount() {
			return selectedList.size();
		}

	}

	@Override
	protected void onsuccess(int requestCode, String str) {
		
	}

	@Override
	protected void onfailure(int requestCode, String error) {
		
	}

	@Override
	protected void ondiscontinue(int requestCode) {
		
	}
}
