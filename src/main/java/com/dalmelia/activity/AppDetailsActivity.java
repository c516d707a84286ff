/*
 * Shows one app's details from the GameDetailItem passed in the "object" extra. The main job is
 * keeping the download button (detail_download) and progress row (rl_down, pb_down, down_num) in
 * step with the app's state: not downloaded, downloading, paused, failed, installed, needing an
 * update, or openable. State comes from three places: the FileDownloader callbacks implemented
 * here, the per-package labels in MyApplication.statusMaps, and the local DatabaseHelper records.
 * A background POST fills in compatible models and the download count through handlerMessage. A
 * TCP listener refreshes the robot file list. onResume reconciles flags that other screens and
 * onStop leave in MyApplication.
 */
package com.dalmelia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.AppIntent;
import com.dalmelia.download.CancelDown;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.fragment.DetailsInfoFragment;
import com.dalmelia.fragment.DetailsMessageFragment;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;
import com.dalmelia.other.RotationLoadingJuHuaView;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.scan.ChatType;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.GetApkVersion;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TypeToStringUtils;
import com.dalmelia.utils.ZipFileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * Implementing OnRetryableFileDownloadStatusListener makes this activity receive every download
 * event once init registers it with FileDownloader. The events are not limited to this app's file,
 * so each handler either matches the file name or URL against item, or only refreshes the shared
 * list.
 */
public class AppDetailsActivity extends HomeBaseFragmentActivity implements
		OnRetryableFileDownloadStatusListener,Contants {
	private ImageView iv_back, detail_icon;
	private TextView detail_appname, tv_type, tv_vcode, tv_size, detail_btn;
	/**
	 * The button's text doubles as its state: onClick compares it with the download string, and
	 * onResume and the callbacks overwrite it.
	 */
	public TextView detail_download;
	private LinearLayout ll_top_title;
	private TextView tv_download;
	private ImageView star01, star02, star03, star04, star05;
	public ImageView iv_scan;
	private ImageView iv_scan_s;
	private RelativeLayout rl_down;
	private ProgressBar pb_down;
	private TextView tv_cancel;
	private TextView down_num, tv_shiyong;
	private Context mContext;
	private int width;
	/**
	 * Comes from the "object" intent extra in init. setViewData is the only method that checks it
	 * for null.
	 */
	public GameDetailItem item;
	private DisplayImageOptions options2;
	private DetailsInfoFragment detailsInfoFragment;

	private DetailsMessageFragment detailsMessageFragment;
	private Fragment currentFragment;
	private RotationLoadingJuHuaView  mItemLoadingImage;
	private LinearLayout ll_loading_image;
	/**
	 * Found by package name once in setViewData and reused by refresh, refresh1, ondiscontinue and
	 * onResume. The download callbacks use their own parameter instead, so they leave this field
	 * unchanged.
	 */
	private DownloadFileInfo downloadFileInfo;
    private ImageView iv_update;
    private ScanUtils scanUtils;
    private TypeToStringUtils utils;
	/**
	 * Shared by the download and cancel buttons, so a tap on one also blocks the other for the
	 * next second. For example, a tap at 5000 ms followed by one at 5800 ms gives a gap of 800,
	 * which is not over 1000, so the second tap is ignored.
	 */
	private long lastClickTime = 0;
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	
	/**
	 * 点击应用图片的activity
	 */
	public static AppDetailsActivity detail = null;
	
	/**
	 * Prepares state before any view is bound: it snapshots the downloader's records, reads item,
	 * creates both tab fragments and registers the download listener. initView must run before
	 * setViewData, because setViewData uses every view found there.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_appdetails);
		mContext = this;
		detail = this;
		utils = new TypeToStringUtils(mContext);
		scanUtils = new ScanUtils(mContext);
		// This shared list is what addNewDownloadFileInfo searches for duplicates and what
		// updateShow replaces after each download event.
		MyApplication.mDownloadFileInfos = FileDownloader
				.getDownloadFiles();
		Intent intent = getIntent();
		item = (GameDetailItem) intent.getSerializableExtra("object");
		detailsInfoFragment = new DetailsInfoFragment();
		// The fragments get a back-reference to this activity so they can use it while shown.
		detailsInfoFragment.setDetailsActivity(this);

		detailsMessageFragment = new DetailsMessageFragment();
		detailsMessageFragment.setDetailsActivity(this);

		options2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.waitnet) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.waitnet) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.waitnet) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build(); // 构建完成
		
		// Paired with unregisterDownloadStatusListener in onDestroy. Without this call, no
		// progress, completion or failure updates would reach the button.
		FileDownloader.registerDownloadStatusListener(this);
		//注册扫描回调函数
       scanCallback();
       
		// Makes the first onResume skip the return-from-background check; only later resumes run
		// it.
		isfrist = true;
		
	}

	@Override
	protected void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		detail_icon = (ImageView) findViewById(R.id.detail_icon);
		detail_appname = (TextView) findViewById(R.id.detail_appname);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_vcode = (TextView) findViewById(R.id.tv_vcode);
		tv_size = (TextView) findViewById(R.id.tv_size);
		detail_btn = (TextView) findViewById(R.id.detail_btn);
		detail_download = (TextView) findViewById(R.id.detail_download);
		ll_top_title = (LinearLayout) findViewById(R.id.ll_top_title);
		tv_download = (TextView) findViewById(R.id.tv_download);
		rl_down = (RelativeLayout) findViewById(R.id.rl_install);
		pb_down = (ProgressBar) findViewById(R.id.pb_down);
		tv_cancel = (TextView) findViewById(R.id.tv_update_cancel);
		down_num = (TextView) findViewById(R.id.down_num);
		tv_shiyong = (TextView) findViewById(R.id.tv_shiyong);
		mItemLoadingImage = (RotationLoadingJuHuaView) findViewById(R.id.item_loading_image);
		ll_loading_image = (LinearLayout) findViewById(R.id.ll_loading_image);
		star01 = (ImageView) findViewById(R.id.star01);
		star02 = (ImageView) findViewById(R.id.star02);
		star03 = (ImageView) findViewById(R.id.star03);
		star04 = (ImageView) findViewById(R.id.star04);
		star05 = (ImageView) findViewById(R.id.star05);
		iv_scan_s = (ImageView) findViewById(R.id.iv_scan_s);
		 iv_update = (ImageView) findViewById(R.id.iv_update);

	}

	/**
	 * Shows the spinner overlay. closeLoading hides it again at the end of every handlerMessage
	 * call, whatever the message.
	 */
	public void showLoading() {
		ll_loading_image.setVisibility(View.VISIBLE);
		mItemLoadingImage.startRotationAnimation();
	}

	public void closeLoading() {
		ll_loading_image.setVisibility(View.GONE);
		mItemLoadingImage.stopRotationAnimation();
	}

	/**
	 * Binds item to the header and picks the first label for the button. With no download record,
	 * an installed app shows "update" or "open" by version code, and an app that is not installed
	 * shows "download". With a record, the statusMaps label is used first, and then setDownTxt
	 * applies the record's own state.
	 */
	@Override
	protected void setViewData() {
		scanUtils.scanBool(iv_scan);
		MyUtils.getInstance().getRobotFiles();
		if (item != null) {
			// addOrShowFragment returns at once while currentFragment is null, so tab switching
			// only works after this line sets it.
			currentFragment = detailsInfoFragment;
			getSupportFragmentManager().beginTransaction()
					.add(R.id.framelayout, detailsInfoFragment).commit();
			imageLoader.displayImage("" + getParse().isNull(item.getIcon_url()),
					detail_icon, options);
			detail_appname.setText(getParse().isNull(item.getApp_name()).replace("\\n",
					"\n"));
			tv_type.setText(getParse().isNull(item.getCategory_name()));
			tv_vcode.setText(getParse().isNull(item.getVersion()));
			tv_size.setText(getParse().isNull(item.getFile_size()));
			// The star count picks how many star images are filled. A value outside 0 to 5 matches
			// no branch and leaves the layout's images unchanged.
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
			
			
			String apkName = getParse().isNull(item.getApk_url());
			String packagename = getParse().isNull(item.getPackage_name());
			// The record is found by package name, not by URL, so any record for the same package
			// counts.
			downloadFileInfo = utils.getDownInfo(MyApplication.mDownloadFileInfos,packagename);
			if(downloadFileInfo==null){
				if(MyUtils.getInstance().isAppInstanlled(mContext, item.getPackage_name())){
		                int  pad_vcode=GetApkVersion.getAppVersionCode(mContext, item.getPackage_name());
		                int  service_vcode = item.getVersion_code();
		                // Example: installed version code 12 against a server code of 15 gives the
		                // update label and colour; 15 against 15 gives "open".
		                if(pad_vcode<service_vcode){
		                	detail_download.setTextColor(mContext.getResources().getColor(R.color.update));
		                	detail_download.setText(mContext.getResources().getString(R.string.down_update_version));
		                }else{
		                	detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
		                	detail_download.setText(mContext.getResources().getString(R.string.open));
		                }	
				}else{
		                	detail_download.setTextColor(mContext.getResources().getColor(R.color.blues));
		                	detail_download.setText(mContext.getResources().getString(R.string.download));	
				}
	            
			}else{
				//下载信息状态
				Map<String, String> statusMap = MyApplication.statusMaps;
				// statusMaps holds a ready-made label per package name. The colour is chosen by
				// comparing that label with the resource strings: installed or open gives the open
				// colour, the update string gives the update colour, and anything else gives the
				// install colour.
				if(statusMap!=null && statusMap.size()>0){
					//app状态 ( 未安装/已安装/需要更新/卸载/下载信息（暂离/取消））	  
					String appstatus = getParse().isNull(statusMap.get(item.getPackage_name()));
					if(appstatus.length()>0){
						detail_download.setText(appstatus);
						  if(appstatus.equals(mContext.getString(R.string.yiaz)) || appstatus.equals(mContext.getString(R.string.open))){
							  detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
						  }else if(appstatus.equals(mContext.getString(R.string.down_update_version))){
							  detail_download.setTextColor(mContext.getResources().getColor(R.color.update));
						  }else{
							  detail_download.setTextColor(mContext.getResources().getColor(R.color.install));
						  }
					}
				}				

				// setDownTxt gets the progress views as well, so it can show the progress row for
				// an active download.
				utils.setDownTxt(downloadFileInfo, detail_download, down_num, apkName,item.getPackage_name(), item.getVersion(), pb_down, rl_down, item.getVersion_code()+"",iv_update);
			}
			
			// Only added here when item is non-null. onsuccess and ondiscontinue add it again, and
			// onDestroy removes it.
			TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
		}
		
		// A robot type of "5" swaps the standard scan icon for iv_scan_s. Only iv_scan gets a
		// click listener in initEvent.
		if(MyApplication.NOW_ROBOT_TYPE.equals("5")){
			iv_scan_s.setVisibility(View.VISIBLE);
			iv_scan.setVisibility(View.GONE);
		}else{
			iv_scan_s.setVisibility(View.GONE);
			iv_scan.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Setting a listener on ll_loading_image makes the overlay clickable. onClick has no case for
	 * it, so a tap is consumed by the overlay and does nothing.
	 */
	@Override
	protected void initEvent() {
		detail_btn.setOnClickListener(this);
		ll_top_title.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		detail_download.setOnClickListener(this);
		rl_down.setOnClickListener(this);
		ll_loading_image.setOnClickListener(this);

	}

	@Override
	protected void getData() {
		getDataThread();
	}

	/**
	 * Posts the item's sku together with the current robot type and menu type as category_id and
	 * use_model. The handler is created lazily so a reply can always be delivered.
	 */
	public void getDataThread() {
		String url = "http://app-service.example:81/api/v3/apps/detail";
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("sku", item.getSku());
		String category_id = MyApplication.NOW_ROBOT_TYPE;
		String use_model = MyApplication.NOW_ROBOT_MENU_TYPE;
		mapPost.put("category_id", category_id);
		mapPost.put("use_model", use_model);
		if (handler == null) {
			handler = new BaseFragmentActivity.MyHandler(this);
		}
		// 32768 and 39321 are the two what-codes handlerMessage acts on: the first for a JSON
		// reply, the second for an error toast.
		PostDataThread pThread = new PostDataThread(mContext, url, mapPost,
				handler, 32768, 39321);
		pThread.start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_scan:
			// With a live keep-alive TCP connection, tapping scan closes it. Otherwise a new scan
			// starts unless the current small type maps to the big type "4".
			boolean connect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
			if(connect){
				new ScanUtils(mContext).scanClose(iv_scan,"appdetailactivity");
			}else{
				int	 smalltype = Parse.getInstance().parseInt(ScanQRAsyncTask.getAsyncTask().getType());
				boolean isscan = new ChatType(mContext).chatTypeSmalltoBig(smalltype).equals("4");
				
				if(!isscan){
					new ScanUtils(mContext).scanStart();
				}
			}
			
			break;
		case R.id.detail_download:
			// Time-based double-tap guard shared through lastClickTime; see that field.
			long currentTime2 = Calendar.getInstance().getTimeInMillis();
			if (currentTime2 - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime2;
				 AppIntent.downClick(mContext, detail_download, 
						 null, item);
				 // The connecting label is only set for a logged-in user whose button still reads
				 // "download". Without a login, AppIntent handles the case, and a later download
				 // restarts through onActivityResult.
				 if(LoginUtils.isUserLogin(mContext)){
					 String txt = detail_download.getText().toString();
						if(txt.equals(context.getString(R.string.download))){
							detail_download.setText(context.getString(R.string.down_connecting));
						}
				 }
	            
			}
			break;
		case R.id.rl_install:
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				String apkName = getParse().isNull(item.getApk_url());
				// Cancels the download found by the item's full apk URL, then re-reads the
				// downloader's list so later lookups do not see the cancelled record.
				CancelDown.cancelDown(mContext, FileDownloader.getDownloadFile("" + apkName), rl_down, detail_download, item.getApp_name(),item.getPackage_name());
					updateShow();
			}
			break;
		// Only this tab sets detail_btn's text colour; switching to the other tab changes the
		// background but not this colour.
		case R.id.detail_btn:
			ll_top_title
					.setBackgroundResource(R.drawable.jieshao_icon);
			detail_btn.setTextColor(getResources().getColor(
					R.color.white));
			addOrShowFragment(getSupportFragmentManager()
					.beginTransaction(), detailsInfoFragment);
			break;
		case R.id.ll_top_title:
			ll_top_title.setBackgroundResource(R.drawable.pingjia_icon);
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), detailsMessageFragment);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles replies from PostDataThread.
	 */
	@Override
	protected void handlerMessage(Message msg) {

		switch (msg.what) {
		case 39320:
			// 网络访问出现异常
			ToastUtils.showToast(mContext,
					mContext
							.getString(R.string.down_net_error));
			break;
		case 32768:

			// On success, "data" holds "use_model", a comma-separated list of model codes. Each
			// code is mapped to a display name through ChatType.chatType with the item's model id.
			// For example, "3,7" becomes name(3) + "," + name(7), while a single code gets no
			// comma. An empty value leaves tv_shiyong unchanged.
			JSONObject appobj = (JSONObject) msg.obj;
			if (appobj != null) {
				try {
						JSONObject array = appobj.getJSONObject("data");
						if (array != null) {
								 String bigType = getParse().isNull(item.getModel_id());
								 //适用机型
					        	 String shiyong = getParse().isNull(array.get("use_model"));
					            if(shiyong.length()>0){
					            	String[] sylist = shiyong.split(",");
					            	if(sylist.length>1){
					            		String shiyongstr = "";
					            		for(int i =0;i<sylist.length;i++){
					            			if(i>0 && i<sylist.length){
					            				shiyongstr += ","+ new ChatType(mContext).chatType(sylist[i],bigType);
					            			}else{
					            				shiyongstr += new ChatType(mContext).chatType(sylist[i],bigType);
					            			}
					            		}
					            		tv_shiyong.setText(mContext.getString(R.string.shiyong)+" "+shiyongstr);
					            	}else if(sylist.length>0){
					            		String shiyongstr = new ChatType(mContext).chatType(sylist[0],bigType);
					            		tv_shiyong.setText(mContext.getString(R.string.shiyong)+" "+shiyongstr);
					            	}
						          }
					            // The server's download count is shown as text.
					            // onFileDownloadStatusCompleted later reads this text back and
					            // adds one.
					            tv_download.setText(getParse().isNull(array.get("down_count")));
						
						}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case 39321:
			// 网络访问出现异常
			ToastUtils.showToast(mContext,
					mContext
							.getString(R.string.down_net_error));
			break;
		default:
			break;
		}
		// Runs for every what-code, including unknown ones, so the spinner never stays up after a
		// reply.
		closeLoading();
	}

	/**
	 * Hides the current tab fragment and either adds the target, the first time, or shows it
	 * again, so each fragment keeps its state between switches. It returns early when the target
	 * is already current.
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		if (currentFragment == null || currentFragment == fragment)
			return;
		if (fragment != detailsInfoFragment)
			;
		if (!fragment.isAdded()) { // 如果当前Fragment未被添加，则添加到Fragment管理器中
			transaction.hide(currentFragment)
					.add(R.id.framelayout, fragment).commit();
		} else {
			transaction.hide(currentFragment).show(fragment).commit();
		}

		currentFragment = fragment;
	}

	/**
	 * Replaces the shared download list with a fresh copy from FileDownloader, so each event
	 * handler sees current records.
	 */
	public void updateShow() {
		// 最新信息
		MyApplication.mDownloadFileInfos.clear();
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
	}

	/**
	 * Adds a record only when it is non-null, not already in the list, and has no entry with the
	 * same URL. For example, a second task for an existing URL returns false and is not added; a
	 * new URL returns true.
	 */
	public boolean addNewDownloadFileInfo(
			DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo != null
				&& !MyApplication.mDownloadFileInfos
						.contains(downloadFileInfo)) {
			boolean isFind = false;
			for (DownloadFileInfo availableDownloadFileInfo : MyApplication.mDownloadFileInfos) {
				// 判断是否存在相同url任务
				if (availableDownloadFileInfo != null
						&& availableDownloadFileInfo.getUrl().equals(
								downloadFileInfo.getUrl())) {
					isFind = true;
					break;
				}
			}
			if (isFind) {
				// 新任务与已有任务相同
				return false;
			}
			MyApplication.mDownloadFileInfos.add(downloadFileInfo);
			return true;
		}
		return false;
	}

	// 下载完成，开始安装
	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
		// After a download finishes, this sets the button from the robot type or statusMaps. Then,
		// only when the finished file is this item's apk, it records completion, increments the
		// visible count and sets the final label. For robot type "1" it also unzips the offline
		// package.
		String fileName = downloadFileInfo.getFileName();
		String fileapkName = getParse().isNull(item.getApk_url());
		String robottype = getParse().isNull(item.getRobot_type());//1:在线类
		if(robottype.equals("1")){
			//在线类 完成后直接显示‘打开’
			detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
			detail_download.setText(context.getString(R.string.open));
				}else{
						//下载信息状态
						Map<String, String> statusMap = MyApplication.statusMaps;
						if(statusMap!=null && statusMap.size()>0){
							//app状态 ( 未安装/已安装/需要更新/卸载/下载信息（暂离/取消））	  
							String appstatus = getParse().isNull(statusMap.get(item.getPackage_name()));
							if(appstatus.length()>0){
								detail_download.setText(appstatus);
								  if(appstatus.equals
										  (mContext.getString(R.string.yiaz)) 
										  || appstatus.equals(mContext.getString(R.string.open))){
									  detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
								  }else if(appstatus.equals(mContext.getString(R.string.down_update_version))){
									  detail_download.setTextColor(mContext.getResources().getColor(R.color.update));
								  }else{
									  detail_download.setTextColor(mContext.getResources().getColor(R.color.install));
								  }
							}
						}					
				}
		if(fileapkName.length()>0){
					String[] apkNames=fileapkName.split("/");
					if(apkNames.length>4){
						fileapkName=apkNames[apkNames.length-1];
						
					}
				}
					// 下载完成 ，安装、 打开
					if(fileapkName.equals(fileName)){
						utils.setDownTxt(downloadFileInfo,detail_download,down_num,getParse().isNull(item.getApk_url()), item.getPackage_name(),
						item.getVersion(), pb_down, rl_down, item.getVersion_code()+"",iv_update);
						// Hides the progress row and shows the button again now that the transfer
						// is over.
						rl_down.setVisibility(View.GONE);
						detail_download.setVisibility(View.VISIBLE);
						// onResume reads this flag to re-check installed and update state on the
						// next return to this screen.
						MyApplication.isupdateInfo = true;
						
						//下载完成保存下载信息
						DatabaseHelper.updateStatus(fileName, "2");

						if(fileName != null){
							ApkStatus apkstatus =  DatabaseHelper.query(fileName);
							if(apkstatus != null){
								apkstatus.getPackageName();
								
		                        // Increments the visible download count locally, for example "120"
		                        // becomes "121", without asking the server again. Text that does
		                        // not parse is handled by getParse().parseInt.
		                        int down_count = getParse().parseInt(tv_download.getText());
		                        tv_download.setText((down_count+1)+"");
			                        
		                        if(MyUtils.getInstance().apkisdown(fileapkName)){
		                        	  //判断是否在线app
		                            String ishopen = getParse().isNull(apkstatus.robot_type);
		                            // The robot_type check here uses the stored database record,
		                            // whereas the branch above checked item's robot_type.
		                            if(ishopen.equals("1")){
		                            	new AppIntent(mContext, detail_download, 
		                            			item.getInstall_position(), item.getApp_name(),
		                                        fileapkName, item.getPackage_name(), iv_update).downTextisUpdate(item.getPackage_name(),item.getVersion_code()+"",mContext);    
		                            	Log.e("ishopen", "true");
		        	                     // 解压离线包
		        	                      String zipname =  getParse().isNull(apkstatus.getApkName());
		        	                      if(zipname.length()>0){
		        	                    	  if(zipname.contains("zip")){
		        	                    		  // Unzipping runs off the UI thread into <external
		        	                    		  // storage>/dalmelia/brain/braind/<type>/<package>/. It
		        	                    		  // happens only when the archive exists under
		        	                    		  // FILE_DOWNLOAD_PATH and the package name is
		        	                    		  // non-empty. A failure is only logged.
		        	                    		  new Thread(new Runnable() {
		      	  										          @Override
		      	  										          public void run() {
		      	  		    	   									          // The record's type is converted by getTypeStrEn
		      	  		    	   									          // into the directory segment used under braind.
		      	  		    	   									          String robottype = apkstatus.getType();
		      	  		    	   									          robottype = new TypeToStringUtils(mContext)
		      	  														              .getTypeStrEn(robottype);
		      	  										        	  
		      	                    	  										String zippath =  FILE_DOWNLOAD_PATH+"/"+zipname;
		      	                    	  										String packagename=apkstatus.getPackageName();
		      	                    	  										if(packagename!=null&&packagename.length()>0){
		      	                    	  										String filepath=Environment.getExternalStorageDirectory()
		      	                    	  		       												.getAbsolutePath()
		      	                    	  		       												+File.separator+"dalmelia/brain/braind/"
		      	                    	  		       												+robottype+"/"+packagename+"/";
		      	                    	  										File zipfile=new File(zippath);
		      	                    	  										if(zipfile.exists()){
		      	                    	  										 try {
		      	                    	  											 ZipFileUtil.getInstance().upZipFile(mContext, zipfile, filepath);
		      	                    	  										} catch (Exception e) {
		  	                    	  												e.printStackTrace();
		  	                    	  												Log.e("filestatus", "解压失败");
		  	                    	  										} 
		      	                    	  										}
		                    	  										}
		      	    	 												  
		      	  	  										      }
		                    	  									}).start();
		        	                    	  }
		        	                      }
		                            }else{
		                                new AppIntent(mContext, detail_download, 
		                                		item.getInstall_position(), item.getApp_name(),
		                                        fileapkName, item.getPackage_name(), iv_update).downText(item.getPackage_name(),item.getVersion_code()+"");
		                            }          
		                       }
							}
						}
				        // Only runs when the finished file was this item's apk; other completions
				        // leave the list as it was.
				        updateShow();
				}
		}

	/**
	 * Converts byte counts to a whole percentage for this item's apk only and shows the progress
	 * row. Every call, matching or not, refreshes the shared list.
	 */
	@Override
	public void onFileDownloadStatusDownloading(
			DownloadFileInfo downloadFileInfo, float downloadSpeed,
			long remainingTime) {
		String fileName = downloadFileInfo.getFileName();
		if(fileName!=null){
			String fileapkName = getParse().isNull(item.getApk_url());
			if(fileapkName.length()>0){
				String[] apkNames=fileapkName.split("/");
				if(apkNames.length>4){
					fileapkName=apkNames[apkNames.length-1];
					
				}
			}
						if(fileName.equals(fileapkName)){
							// Both sizes are scaled to MB the same way, so the ratio is unchanged
							// by the scaling.
							double downloadSize = downloadFileInfo.getDownloadedSizeLong()/1024.0F/1024.0F;
							double fileSize = downloadFileInfo.getFileSizeLong()/1024.0F/1024.0F;
							double percent =  downloadSize/fileSize*100;
							// Example: 3 MB of 8 MB gives 37.5; round(3750.0) is 3750, divided by
							// 100 as a long gives 37; the floor of that is still 37, shown as
							// "37%".
							percent =Math.floor(Math.round(percent*100)/100);
							String   status = (int)percent+"%";
								rl_down.setVisibility(View.VISIBLE);
								detail_download.setVisibility(View.GONE);
								pb_down.setProgress((int)percent);
								down_num.setText(status);
						}	
		}
				updateShow();
	}

	@Override
	public void onFileDownloadStatusFailed(
			String url,
			DownloadFileInfo downloadFileInfo,
			OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
		// Compares the full apk URL, not the trimmed file name, with the failing URL before
		// showing the failure label.
		if (getParse().isNull(item.getApk_url()).equals(url)) {
			detail_download.setVisibility(View.VISIBLE);
			rl_down.setVisibility(View.GONE);
			detail_download.setText(context.getString(R.string.down_fail));
		}
		// The failure status is stored for any failed file that has a record, not only this
		// item's.
		if (downloadFileInfo != null) {
			DatabaseHelper.updateStatus(downloadFileInfo.getFileName(), "3");
		}
		updateShow();
	}

	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
// 下载信息状态 ( 未安装/已安装/需要更新/卸载/下载信息（暂离/取消））
		DatabaseHelper.updateStatus(downloadFileInfo.getFileName(), "5");
		detail_download.setText(context.getString(R.string.down_pause));
		updateShow();
	}

	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
		updateShow();
	}

	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
		downloadFileInfo.getFileName();
		updateShow();
	}

	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

		// Adds the waiting task if its URL is new. updateShow below then replaces the list with
		// the downloader's own copy.
		addNewDownloadFileInfo(downloadFileInfo);
		downloadFileInfo.getFileName();
		detail_download.setText(context.getString(R.string.down_wait));
		updateShow();
	}

	@Override
	public void onFileDownloadStatusRetrying(
			DownloadFileInfo downloadFileInfo, int retryTimes) {

		updateShow();

	}

	/**
	 *  判断app是否已安装
	 * @param 	apkNamess  app 完整的名称
	 */
	public boolean apkisinstall(String apkNamess){
		boolean isinstall = false;
		if(apkNamess!=null && apkNamess.length()>0){
	            ApkStatus apkStatus =  DatabaseHelper.query(apkNamess);
	            if(apkStatus!=null){
	                isinstall = isAppInstalled(apkStatus.getPackageName());
	            }
		}
		return isinstall;
	}
	
    /**
     * getPackageInfo throws when the package is not installed; the catch turns that into false.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
			Log.i("error", "AppDetailsActivity_551");
        }
        return installed;
    }

	private boolean isfrist = true;
	/**
	 * On each return to this screen, this restarts the app if the locale's country name changed,
	 * skips the first resume, and otherwise runs the background check for online apps. It then
	 * re-registers the scan callback, refreshes the bound-robot state, starts the offline
	 * connection and re-derives the button from the update and delete flags.
	 */
	@Override
	 protected void onResume() {
	        super.onResume();
	        MyApplication.NOW_ACTIVITY="appdetailsActivity";
	        MyApplication.curActivity = "detail";
			//检测系统语言环境是否改变
			Locale locale = getResources().getConfiguration().locale;
	        String language = locale.getDisplayCountry();
	         // The first call only records the value. A later mismatch relaunches the app's launch
	         // activity with CLEAR_TOP and stores the new value.
	         if(MyApplication.nowlanguage == null){
	        	 MyApplication.nowlanguage = language;
	         }else{
	        	 if(!language.equals(MyApplication.nowlanguage)){
	        		 Intent intent=getPackageManager().getLaunchIntentForPackage(getPackageName());
	        		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		 startActivity(intent);
	        		 MyApplication.nowlanguage = language;
	        	 }
	         }
	         
		    MobclickAgent.onResume(this);
		    
		// After the first resume, the check below only runs when onStop set IsActive because the
		// app had gone to the background. The flag is cleared at once, so each background trip
		// triggers it once.
		if (isfrist) {
			isfrist = false;
		}else{
			//在线类app后台被释放，前台resume后check是否为异常下载信息，异常则删除信息并修改下载按钮提示信息
			if(MyApplication.IsActive){
		        Log.i(TAG, "从后台返回到前台");
		        MyApplication.IsActive = false;
			        String robot_type = getParse().isNull(item.getRobot_type());
					if(robot_type.equals("1")){
						//下载信息状态
						Map<String, String> statusMap = MyApplication.statusMaps;
						if(statusMap!=null && statusMap.size()>0){
							//app状态 ( 未安装/已安装/需要更新/卸载/下载信息（暂离/取消））	  
							String appstatus = getParse().isNull(statusMap.get(item.getPackage_name()));
						// For an online app labelled "open" whose extracted directory is missing,
						// the download record is deleted through CancelDown.deleteDown so the
						// button stops offering "open".
						if(appstatus.equals(getResources().getString(R.string.open))){
							 // This path is built from item's model id and has no trailing slash.
							 // The unzip path in onFileDownloadStatusCompleted uses the record's
							 // type instead.
							 String robottype = new StringBuilder().append(item.getModel_id()).toString(); 
				               robottype = new TypeToStringUtils(context).getTypeStrEn(robottype);
					        	String filepath=Environment.getExternalStorageDirectory()
				                                .getAbsolutePath()
				                                +File.separator+"dalmelia/brain/braind/"
				                                +robottype+"/"+item.getPackage_name();
						    	File file=new File(filepath);
						    	if(!file.exists()){
						    		String apkName = getParse().isNull(item.getApk_url());
						    		   DownloadFileInfo df = FileDownloader.getDownloadFile(""+ apkName);
							                   if(df!=null){
                                                  CancelDown.deleteDown(mContext, FileDownloader.getDownloadFile("" + apkName),
														  rl_down,detail_download,item.getApp_name(),item.getPackage_name());
							                   }
						    		}
							}
						}
					}
		    }
		   // 注册扫描回调函数
           scanCallback();
  
          //刷新用户是否绑定机器人
           scanUtils.scanBool(iv_scan);
          
          // 启动离线连接
          if(!MyApplication.isCloseScan){
         	 // The offline connection only starts while scanning has not been turned off through
         	 // MyApplication.isCloseScan.
         	 ScanQRAsyncTask.getAsyncTask().offLineConnect(this);
          }
          //判断最近状态是否为更新
          String fileapkName = getParse().isNull(item.getApk_url());
	                    if(fileapkName.length()>0){
	                    		String[] apkNames=fileapkName.split("/");
	                    		if(apkNames.length>4){
	                    				fileapkName=apkNames[apkNames.length-1];
	                                		}
	                              		}
	                    // The completion handler sets this flag. An apk that is downloaded and
	                    // installed shows "open" when no update is needed. A downloaded apk that
	                    // is not installed gets setDownTxt without progress views. When the apk is
	                    // not downloaded, the label depends on whether a database record exists.
	                    if(MyApplication.isupdateInfo){
		                    if(MyUtils.getInstance().apkisdown(fileapkName)){
			                		 if(apkisinstall(fileapkName)){
			                			 
			                			 if(!MyUtils.getInstance().isneedupdate(mContext, fileapkName)){
				                			 detail_download.setText(mContext.getString(R.string.open));
				                			 detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
				                		 }
				                		 
			                		 }else{
			                			 utils.setDownTxt(downloadFileInfo,detail_download,down_num,fileapkName, 
			                							item.getPackage_name(), item.getVersion(),null, null, item.getVersion_code()+"",iv_update);
			                		 }
			              	}else{
			              		ApkStatus apk = DatabaseHelper.query(fileapkName);
	                				if(apk!=null){
	                				detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
	                				detail_download.setText(mContext.getString(R.string.open));
	                				}else{
	                					
	                					detail_download.setTextColor(mContext.getResources().getColor(R.color.blues));
			                		 	detail_download.setText(mContext.getString(R.string.download));
	                				}
			              }
	                }
	                
	                // A one-shot flag: it is cleared on first use, and a remaining database record
	                // is then shown as "open".
	                if(MyApplication.isdelete){
	                	MyApplication.isdelete = false;
	                	ApkStatus apk = DatabaseHelper.query(fileapkName);
        				if(apk!=null){
        				detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
        				detail_download.setText(mContext.getString(R.string.open));
        			}
	                }
	                
	              }
	}
	
	
	
	/**
	 * 设置透明状态栏
	 */
	private void setTranslucentStatus() {
		// 高于4.4版本的生效
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and later, this adds FLAG_TRANSLUCENT_STATUS to the window attributes;
			// tint resource 0 leaves the status bar without a background.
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
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	        
	}

	@Override
	protected void onStop() {
		super.onStop();
		 // The TCP connection is closed and IsActive set only when the whole app has left the
		 // foreground, not on every stop. onResume reads IsActive later.
		 if(!MyUtils.isAppOnForeground(mContext)){
			 //关闭TCP连接
			 TCPAsyncTask.getAsyncTask().close();
		    	MyApplication.IsActive = true;
	         }
	}

	/**
	 * Unregisters the download listener and removes the TCP listener so neither keeps calling into
	 * this finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FileDownloader
				.unregisterDownloadStatusListener(this);
		TCPAsyncTask.getAsyncTask().removeTcpListener(tcpResultCallback);
	}

	/**
	 * Clears and reloads the robot file list before recomputing the button through setDownTxt.
	 */
	public void refresh() {
		MyApplication.robotFiles.clear();
		MyUtils.getInstance().getRobotFiles();
		// 	注册扫描回调函数
       		scanCallback();
		   String fileapkName = getParse().isNull(item.getApk_url());
		   if(fileapkName.length()>0){
				String[] apkNames=fileapkName.split("/");
				if(apkNames.length>4){
					fileapkName=apkNames[apkNames.length-1];
					
				}
			}
        utils.setDownTxt(downloadFileInfo,detail_download,down_num,fileapkName, item.getPackage_name(), item.getVersion(),
        		pb_down, rl_down, item.getVersion_code()+"",iv_update);
	}
	
	
	/**
	 * Same as refresh, but it keeps the current robot file list instead of reloading it.
	 */
	public void refresh1() {
		// 	注册扫描回调函数
       		scanCallback();
		   String fileapkName = getParse().isNull(item.getApk_url());
		   if(fileapkName.length()>0){
				String[] apkNames=fileapkName.split("/");
				if(apkNames.length>4){
					fileapkName=apkNames[apkNames.length-1];
					
				}
			}
        utils.setDownTxt(downloadFileInfo,detail_download,down_num,fileapkName, item.getPackage_name(), item.getVersion(),
        		pb_down, rl_down, 	item.getVersion_code()+"",iv_update);
	}
	
	/**
	 * After a successful status fetch, this refreshes the bound-robot state and robot files and
	 * re-adds the TCP listener.
	 */
	@Override
	protected void onsuccess(int type, String string) {
		LogMgr.d("机器人连接状态获取成功:type:"+type+"  string:"+string);
		//刷新用户是否绑定机器人
		   scanUtils.scanBool(iv_scan);
		   
		  MyUtils.getInstance().getRobotFiles();
		  TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
	}
	
	@Override
	protected void onfailure(int type, String string) {
		LogMgr.d("机器人连接状态获取失败:type:"+type+"  string:"+string);
	}
	
	/**
	 * Marks data for refresh and clears the robot file list without reloading it, unlike refresh.
	 * It then recomputes the button and re-adds the TCP listener.
	 */
	@Override
	protected void ondiscontinue(int port) {
		LogMgr.d("机器人连接状态获取成功:type:"+port);
		MyApplication.refreshdata = true;
		//刷新用户是否绑定机器人
		   scanUtils.scanBool(iv_scan);
		   MyApplication.robotFiles.clear();
		   
		   String fileapkName = getParse().isNull(item.getApk_url());
		   if(fileapkName.length()>0){
				String[] apkNames=fileapkName.split("/");
				if(apkNames.length>4){
					fileapkName=apkNames[apkNames.length-1];
					
				}
			}
        utils.setDownTxt(downloadFileInfo,detail_download,
        		down_num,fileapkName , item.getPackage_name(), item.getVersion(), 
        		pb_down, 
        		rl_down, item.getVersion_code()+"",iv_update);
        
        TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
	}
	
	/**
	 * Reacts only to frames whose bytes at index 5 and 6 equal the values checked below. Their
	 * payload, taken out by DataProcess.getData, is read as UTF-8 JSON. A non-empty "applist"
	 * reloads the robot file list. A missing "applist" makes optJSONArray return null, and the
	 * resulting exception is caught and printed.
	 */
	private TCPResultCallback tcpResultCallback=new TCPResultCallback() {
		
		@Override
		public void onSuccess(byte[] data) {
			LogMgr.d(">>>> TCPResultCallback onSuccess:"+Utils.bytesToString(data, data.length));
			if(data[5] == (byte) 0xA3 && data[6] == 0x02){
				 	byte[] cs = DataProcess.getData(data);
				try {
					String s=new String(cs,"UTF-8");
					LogMgr.d("data:"+s);
					JSONObject   parent = new JSONObject(s);
		    		JSONArray jsonArr = parent.optJSONArray("applist");
		    		if(jsonArr.length()>0){
		    			MyApplication.robotFiles.clear();
		            	MyUtils.getInstance().getRobotFiles();
		    		}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onFailure(String string) {
			LogMgr.d(">>>> TCPResultCallback onFailure data:"+string);
			
		}
	};

	/**
	 * After a successful login result ("1"), this starts the download that was deferred while
	 * logged out, using MyApplication.downItem or downApkStatus. Both are cleared afterwards so
	 * the download starts only once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == LoginUtils.REQUEST_CODE_LOGIN && data!=null){
			   String loginState =  data.getStringExtra("loginState");
			   if("1".equals(loginState)){
				   Log.e("login", "success");
				   if(MyApplication.downItem != null || MyApplication.downApkStatus != null){
					   
					   AppIntent.downStart(mContext, MyApplication.downItem, MyApplication.downApkStatus,detail_download);
					   
					   MyApplication.downItem = null;
					   MyApplication.downApkStatus = null;
				   }
			   }
		}
	}
	
}
