/*
 * Lists the APK files in the download folder and shows each one in a pull-to-refresh list with its
 * icon, name, type, version, size, time and install state, filtered by a whole/pad/robot tab.
 * getFiles rebuilds allData from the folder and the database rows, and getDownloadThread hands
 * that list to the adapter, either attaching it or swapping its data. Tab clicks, pull-to-refresh,
 * onResume, onHiddenChanged and a one-second polling runnable all reload through that same path.
 * Swipe-row state is shared through static fields on MyApplication and through postion_now, and
 * most touches close any open row before doing anything else.
 */
package com.dalmelia.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.activity.DownloadActivity;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.apdemo.view.BaseDialog;
import com.dalmelia.base.BaseFragment;
import com.dalmelia.base.MyBaseAdapter;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.push.PullableListView;
import com.dalmelia.slidingmenu.SlidingMenu;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.NodoubleClickListener;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TypeToStringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * 已下载页签
 */
public class DownloadedFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,Contants{

	/**
	 * Filter read by getFiles. "2" keeps rows whose design is "2" and "1" keeps design "1". Any
	 * other value, such as the "120" the whole tab sets, keeps every row.
	 */
	private String appType;// 机器人类型
	/**
	 * Name of the selected tab. onClick compares it so that tapping the tab already selected does
	 * not reload.
	 */
	private String nowtype;//机器人类型

	private TextView tv_pad;
	private TextView tv_robot;
	private TextView tv_whole;

	private ProgressDialog pd;
	private PullableListView mListView;
	private PlvDesignerAdapter mAdapter;
	private boolean isLoadMore = false;// true为上拉
	private ArrayList<Map<String, Object>> allData;// 全部数据
	/**
	 * postion_now is the index of the row marked as having its sliding menu open, or -1 when no
	 * row is marked.
	 */
	private int width, postion_now = -1;
	private boolean isRefresh;
	/**
	 * Snapshot of the TCP keep-alive state, taken on each getDownloadThread call. When false,
	 * every row hides its robot version line.
	 */
	private boolean isScan;//链接机器人

	private LinearLayout ll_design_tab;
	private DownloadActivity downloadActivity;

	/**
	 * Must run before the views are created, because initView, the archive helpers and
	 * isAppInstalled all dereference downloadActivity.
	 */
	public void setDownloadActivity(DownloadActivity downloadActivity){
		this.downloadActivity = downloadActivity;
	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.fragment_download);
		isFrist = true;//判断是否是第一次载入
		width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		pd = new ProgressDialog(getActivity());
		appType = "120";
		nowtype = "all";
	}

	@Override
	protected void initView(View rootview) {
		allData = new ArrayList<Map<String, Object>>();
		mListView = (PullableListView) rootview.findViewById(R.id.content_view);
		// The tab buttons and their background layout belong to the activity, not to this
		// fragment's layout. onHiddenChanged reads them again.
		tv_pad = downloadActivity.tv_pad;
		tv_robot = downloadActivity.tv_robot;
		tv_whole = downloadActivity.tv_whole;
		ll_design_tab = downloadActivity.ll_design_tab;
	}

	@Override
	protected void setViewData() {
		mListView.setDividerHeight(1);
		mListView.setItemsCanFocus(true);
		tv_pad.setOnClickListener(this);
		tv_robot.setOnClickListener(this);
		tv_whole.setOnClickListener(this);
	}
	@Override
	protected void initEvent(){
		mListView.isRefresh = false;
		mListView.isLoadMore = false;
		// Any press on the list closes an open sliding row and clears the mark. Returning false
		// lets the list still scroll and deliver clicks.
		mListView.setOnTouchListener(new View.OnTouchListener() {// 若在滚动，则设置滑动按钮隐藏

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					if (MyApplication.slidingMenu != null) {
						MyApplication.Sckoll = 0;
						postion_now = -1;
						MyApplication.slidingMenu.clear();
						MyApplication.slidingMenu = null;
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void getData() {
		// Loads once, then starts the polling loop. Removing the callback first keeps a repeated
		// getData from running two loops that both post.
		getDownloadThread();
		handler1.removeCallbacks(runnable);
		handler1.postDelayed(runnable, 1000);
	}

	private Handler handler1 = new Handler();
	/**
	 * Polls once a second. When MyApplication.isupdateInfo is set elsewhere, the flag is cleared
	 * and the list reloads. The runnable always posts itself again, until onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			boolean isupdateui = MyApplication.isupdateInfo;
			if (isupdateui) {
				MyApplication.isupdateInfo = false;
				isRefresh = true;
				getDownloadThread();
			}
			handler1.postDelayed(this, 1000);
		}
	};

	/**
	 * Rescans through getFiles and binds the result. The adapter is built once and then reused:
	 * when the list has no adapter (first load, or after refert), it is set again; otherwise only
	 * its data is swapped. An empty result detaches the adapter. The progress dialog shown by a
	 * tab switch is dismissed here.
	 */
	public void getDownloadThread() {
		isScan = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
		getFiles();
		if (allData != null && allData.size() > 0) {
			if (mListView.getAdapter() == null) {
				if (mAdapter == null) {
					mAdapter = new PlvDesignerAdapter(allData,getActivity().getApplicationContext(), imageLoader, options);
				} else {
					mAdapter.setData(allData);
				}
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setData(allData);
			}
		} else {
			mListView.setAdapter(null);
		}
		pd.dismiss();
	}

	@Override
	protected void handlerMessage(Message msg) {
	}

	/**
	 * Binds each map built by getFiles to an item_download row that has a swipe-out delete area.
	 * The rows are read from the list field inherited from MyBaseAdapter.
	 */
	class PlvDesignerAdapter extends MyBaseAdapter {

		public PlvDesignerAdapter(ArrayList<Map<String, Object>> list,
								  Context context, ImageLoader imageLoader, DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// A recycled row reuses the views cached in its tag, so findViewById runs only for
			// newly inflated rows.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getInflater.inflate(R.layout.item_download, null);
				holder = new ViewHolder();
				holder.sm_item = (SlidingMenu)convertView.findViewById(R.id.sm_item);
				holder.ll_item = (LinearLayout)convertView.findViewById(R.id.ll_item);
				holder.ll_dele = (LinearLayout)convertView.findViewById(R.id.ll_dele);
				holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
				holder.iv_app_icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
				holder.tv_apkname = (TextView)convertView.findViewById(R.id.tv_apkname);
				holder.tv_types = (TextView)convertView.findViewById(R.id.tv_types);
				holder.tv_vcode = (TextView)convertView.findViewById(R.id.tv_vcode);
				holder.tv_size = (TextView)convertView.findViewById(R.id.tv_size);
				holder.tv_install = (TextView)convertView.findViewById(R.id.tv_install);
				holder.ll_robot_version = (LinearLayout) convertView.findViewById(R.id.ll_robot_version);
				holder.tv_robot_version = (TextView) convertView.findViewById(R.id.tv_robot_version);
				holder.tv_update_time = (TextView) convertView.findViewById(R.id.tv_update_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			initView(position, holder);
			return convertView;
		}

		private void initView(final int position, final ViewHolder holder){
			// For the row marked open: if MyApplication.isscrollok is set, the mark and the flag
			// are both cleared. Otherwise setbool(true) is called on the row's SlidingMenu, so a
			// recycled view keeps the open state.
			if (postion_now == position) {
				if (MyApplication.isscrollok) {
					postion_now = -1;
					MyApplication.isscrollok = false;
				} else {
					holder.sm_item.setbool(true);
				}
			}
			final String appname = getParse().isNull(list.get(position).get("appname"));
			final String apkName = getParse().isNull(list.get(position).get("apkname"));
			String design =getParse().isNull(list.get(position).get("design"));
			// The cast always gets a Drawable, because getFiles only adds a map when getIcon
			// returned a non-null icon.
			holder.iv_app_icon.setImageDrawable((Drawable)list.get(position).get("icon"));
			holder.tv_apkname.setText(getParse().isNull(list.get(position).get("appname")));
			holder.tv_types.setText(new TypeToStringUtils(getActivity()).getTypeStr(getParse().isNull(list.get(position).get("type"))));
			holder.tv_vcode.setText(getParse().isNull(list.get(position).get("version")));
			holder.tv_size.setText(getParse().isNull(list.get(position).get("sizestring")));
			// The time comes from lastModifyTime, for example "| 2020-01-05 14:03:22".
			holder.tv_update_time.setText("| "+getParse().isNull(list.get(position).get("time")));

			//本地存在机器人版本的话，则现实
			if(!isScan){
				holder.ll_robot_version.setVisibility(View.GONE);
			}else{
				String fileVersion = MyUtils.getInstance().getRobotFileVersion(appname);
				if(fileVersion != ""){
					holder.ll_robot_version.setVisibility(View.VISIBLE);
					holder.tv_robot_version.setText(fileVersion);
				}else{
					holder.ll_robot_version.setVisibility(View.GONE);
				}
			}
			// The install label is cleared first and then set only when apkisdown is true and the
			// matching branch applies.
			holder.tv_install.setText("");
			// Design "1" rows show the installed text when isfileInstalled reports the file
			// installed, and the download-success text otherwise. Other designs get a label only
			// when apkisinstall finds the package installed: the installed text if no update is
			// needed, the download-success text if one is.
			boolean isdown = MyUtils.getInstance().apkisdown(apkName);
			if(isdown){
				if(design.equals("1")){
					if(MyUtils.getInstance().isfileInstalled(appname, apkName,getActivity())){
						holder.tv_install.setText(getActivity().getString(R.string.yiaz));
					}else{
						holder.tv_install.setText(getActivity().getString(R.string.down_success));
					}
				}else{//pad的
					if(apkisinstall(apkName)){
						if(!MyUtils.getInstance().isneedupdate(getActivity(), apkName)){
							holder.tv_install.setText(getActivity().getString(R.string.yiaz));
						}else{
							holder.tv_install.setText(getActivity().getString(R.string.down_success));
						}
					}
				}
			}
			// Closes this row's menu and clears the shared mark. The info dialog opens only when
			// the label currently reads the installed text; any other label just closes the row.
			holder.tv_install.setOnClickListener(new NodoubleClickListener() {
				@Override
				public void NodoubleClickListener(View v) {
					holder.sm_item.clear();
					postion_now = -1;
					MyApplication.slidingMenu = null;
					if(holder.tv_install.getText().toString().equals(getActivity().getString(R.string.yiaz))){
						//弹出提示框
						View  viewdialog= ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.comment_dialog, null);
						BaseDialog dialog = new BaseDialog(getActivity());
						dialog.setContentView(viewdialog);
						dialog.show();
						// Sets the size after show(), from dimension resources, then swaps the
						// window background for an empty BitmapDrawable so the layout's own
						// background shows.
						WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  
						params.width = getResources().getDimensionPixelSize(R.dimen.y910); 
						params.height = getResources().getDimensionPixelSize(R.dimen.y480); 
						dialog.getWindow().setAttributes(params);
						dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
						TextView   tv_submit = (TextView)viewdialog.findViewById(R.id.tv_submit);
						tv_submit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
							}
						});
					}
				}
			});
			holder.ll_item.setOnClickListener(new NodoubleClickListener() {
				@Override
				public void NodoubleClickListener(View v) {
					holder.sm_item.clear();
					postion_now = -1;
					MyApplication.slidingMenu = null;
				}
			});
			// Closes the row, resets the shared scroll counter and asks for confirmation in a
			// two-button dialog before anything is deleted.
			holder.ll_dele.setOnClickListener(new NodoubleClickListener() {
				@Override
				public void NodoubleClickListener(View v) {
					MyApplication.Sckoll = 0;
					holder.sm_item.clear();
					postion_now = -1;
					MyApplication.slidingMenu = null;
					View viewdialog= ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_double, null);
					BaseDialog dialog = new BaseDialog(getActivity());
					dialog.setContentView(viewdialog);
					dialog.show();

					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  
					params.width = getResources().getDimensionPixelSize(R.dimen.y910); 
					params.height = getResources().getDimensionPixelSize(R.dimen.y480); 
					dialog.getWindow().setAttributes(params);
					dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
					TextView tv_message = (TextView)viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
					TextView   tv_cancel = (TextView)viewdialog.findViewById(R.id.tv_cancel);
					TextView   tv_submit = (TextView)viewdialog.findViewById(R.id.tv_submit);
					tv_message.setText(getActivity().getResources().getString(R.string.download_action_del_dialog_title));
					
					tv_submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the position captured when this row was bound to choose both
							// the list entry and the file name. The removal inside deleteApp may
							// finish later, in the downloader's callback.
							deleteApp(position, allData.get(position).get("apkname").toString());
							notifyDataSetChanged();
							dialog.dismiss();
						}
					});
					tv_cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							
						}
					});
				}

			});
			// On press: if some menu is open, it is closed and the mark toggles. For example, with
			// row 3 marked, pressing row 3 gives -1 and pressing row 5 gives 5. With no menu open,
			// this row becomes marked. Returning false lets the click listener still fire.
			holder.ll_item.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
						case MotionEvent.ACTION_DOWN:
							if (MyApplication.slidingMenu != null) {
								if (position == postion_now) {
									postion_now = -1;
								} else {
									postion_now = position;
								}
								MyApplication.slidingMenu.clear();
								MyApplication.slidingMenu = null;
								MyApplication.Sckoll = 0;
							} else {
								postion_now = position;
							}
							break;
					}
					return false;
				}
			});
		}
		class ViewHolder {
			SlidingMenu sm_item;//滑动删除
			LinearLayout ll_item;//条目
			LinearLayout ll_dele;
			TextView tv_del;//删除
			ImageView iv_app_icon;//图标
			TextView tv_apkname;//名称
			TextView tv_types;//类型
			TextView tv_vcode;//版本号
			TextView tv_size;//大小
			TextView tv_install;//已安装
			LinearLayout ll_robot_version;
			TextView tv_robot_version;
			TextView tv_update_time;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is not cleared here, so the polling runnable sees it within a second, clears it
		// and reloads once more.
		if (MyApplication.isupdateInfo) {
			isRefresh = true;
			getDownloadThread();
		}
	}
	
	/**已经安装*/
	public boolean apkisinstall(String apkNamess){
		// Looks up the database row for the file name and checks whether the package it records is
		// installed. Returns false for a null or empty name, or when no row exists.
		boolean isinstall = false;
		if(apkNamess!=null && apkNamess.length()>0){
			ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
			if(apkStatus != null){
				 isinstall = isAppInstalled(apkStatus.getPackageName());
			}
		}
		return isinstall;
	}
	@Override
	public void onClick(View v) {
		// Each tab first closes an open sliding row and does nothing else, so a second tap with no
		// row open is needed to switch. A switch shows the progress dialog, recolours the tabs,
		// sets appType, empties the list through refert and rescans, and getDownloadThread then
		// dismisses the dialog.
		switch (v.getId()) {
			case R.id.tv_whole://全部
				if (MyApplication.slidingMenu!=null) {
					MyApplication.Sckoll = 0;
					postion_now = -1;
					MyApplication.slidingMenu.clear();
					MyApplication.slidingMenu = null;
				} else {
					if(!nowtype.equals("all")){
						nowtype = "all";
						pd.setMessage(getResources().getString(R.string.loading));
						pd.setCanceledOnTouchOutside(false);
						pd.show();
						// The left, center and right backgrounds match the whole, pad and robot
						// tabs.
						ll_design_tab.setBackgroundResource(R.drawable.design_tab_bg_left);
						tv_whole.setTextColor(getResources().getColor(R.color.white));
						tv_pad.setTextColor(getResources().getColor(R.color.blues));
						tv_robot.setTextColor(getResources().getColor(R.color.blues));
						appType = "120";
						refert();
						isRefresh = true;
						getDownloadThread();
					}
				}
				break;
			case R.id.tv_pad://PAD
				if (MyApplication.slidingMenu!=null) {
					MyApplication.Sckoll = 0;
					postion_now = -1;
					MyApplication.slidingMenu.clear();
					MyApplication.slidingMenu = null;
				} else {
					if(!nowtype.equals("pad")){
						nowtype = "pad";
						pd.setMessage(getResources().getString(R.string.loading));
						pd.setCanceledOnTouchOutside(false);
						pd.show();
						ll_design_tab.setBackgroundResource(R.drawable.design_tab_bg_center);
						tv_whole.setTextColor(getResources().getColor(R.color.blues));
						tv_pad.setTextColor(getResources().getColor(R.color.white));
						tv_robot.setTextColor(getResources().getColor(R.color.blues));
						appType = "2";
						refert();
						isRefresh = true;
						getDownloadThread();
					}
				}
				break;
			case R.id.tv_robot://机器人
				if (MyApplication.slidingMenu!=null) {
					MyApplication.Sckoll = 0;
					postion_now = -1;
					MyApplication.slidingMenu.clear();
					MyApplication.slidingMenu = null;
				} else {
					if(!nowtype.equals("robot")){
						nowtype = "robot";
						pd.setMessage(getResources().getString(R.string.loading));
						pd.setCanceledOnTouchOutside(false);
						pd.show();
						ll_design_tab.setBackgroundResource(R.drawable.design_tab_bg_right);
						tv_whole.setTextColor(getResources().getColor(R.color.blues));
						tv_pad.setTextColor(getResources().getColor(R.color.blues));
						tv_robot.setTextColor(getResources().getColor(R.color.white));
						appType = "1";
						refert();
						isRefresh = true;
						getDownloadThread();
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		refert();
		isRefresh = true;
		getDownloadThread();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
	}


	/**
	 * The database row for the file name supplies the filename under which FileDownloader knows
	 * the download. If a record is found, FileDownloader deletes it with its file. On success, the
	 * database row, the local file and the list entry are removed and the list reloads; on failure
	 * a toast appears and nothing else changes. Without a record, only the local file and the list
	 * entry are removed before reloading.
	 */
	public void deleteApp(final int postion,final String apkname){
		// The downloader is keyed by the url, which the database row of this file name holds.
		ApkStatus apkStatus = DatabaseHelper.query(apkname);
		DownloadFileInfo downloadFileInfo = apkStatus == null ? null : FileDownloader.getDownloadFile(apkStatus.getFilename());
		if(downloadFileInfo != null){
			FileDownloader.delete(downloadFileInfo.getUrl(), true,new OnDeleteDownloadFileListener() {// 删除文件的回调
				@Override
				public void onDeleteDownloadFilePrepared(
						DownloadFileInfo downloadFileInfo) {
				}

				@Override
				public void onDeleteDownloadFileSuccess(
						DownloadFileInfo downloadFileInfo) {
					DatabaseHelper db= MyApplication.db;
					db.delete(downloadFileInfo.getFileName());
					MyApplication.refreshdata = true;
					new File(FILE_DOWNLOAD_PATH+"/"+apkname).delete();
					// getDownloadThread calls getFiles, which clears allData and rescans the
					// folder, so the list ends up matching what is left on disk.
					allData.remove(postion);
					new File(FILE_DOWNLOAD_PATH+"/"+apkname).delete();
					getDownloadThread();
				}

				@Override
				public void onDeleteDownloadFileFailed(
						DownloadFileInfo downloadFileInfo,
                        DeleteDownloadFileFailReason failReason) {
					ToastUtils.showToast(getActivity(), "删除失败");
				}
			});
		}else{
			MyApplication.refreshdata = true;
			new File(FILE_DOWNLOAD_PATH + "/"+ apkname).delete();
			allData.remove(postion);
			getDownloadThread();
		}
	}

	/**
	 * 获取已下载文件列表
	 */
	public void getFiles() {
		// Starts from an empty list. A missing or empty folder makes listFiles return null or an
		// empty array, and the list stays empty.
		allData.clear();
		File file = new File(FILE_DOWNLOAD_PATH);
		File[] files = file.listFiles();// 文件列表
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				String fileName=files[i].getName();
				try {
					if (getFileSize(files[i]) == 0) {
						files[i].delete();
						// A zero-length file is deleted and skipped; the scan goes on with the
						// files listed after it.
						continue;
					}
				} catch (Exception e1) {
					// When the size cannot be read, the file is treated as non-empty and still
					// processed.
					Log.i("error","DownloadedFragment_214");
				}
				// The file name is the database key. The file is deleted when its row has no
				// version.
				ApkStatus apkStatus = DatabaseHelper.query(fileName);
				if (apkStatus != null && apkStatus.getVersion() == null) {
					files[i].delete();
				}
				Map<String, Object> filemap = new HashMap<String, Object>();
				String apkName = files[i].getName();
				filemap.put("apkname", apkName);// apk名称
				// Both helpers parse the APK on disk. The label falls back to "" and the icon to
				// null when parsing fails.
				String appName = getAppName(files[i].getAbsolutePath());
				filemap.put("appname", appName);// app名称
				long size=0;
				try {
					 size = getFileSize(files[i]);// 文件大小
				} catch (Exception e) {
					Log.i("error","DownloadedFragment_232");
				}
				String sizeString = sizeToString(size);// 文件大小字符串
				filemap.put("sizestring", sizeString);
				Drawable icon = getIcon(files[i].getAbsolutePath());
				if (icon != null) {
					filemap.put("icon", icon);
				}
				String time =lastModifyTime(files[i]);
				filemap.put("time", time);
				if(apkStatus != null){
					String version = apkStatus.getVersion();
					filemap.put("version", version);
					String design = apkStatus.getDesign();
					filemap.put("design", design);
					String type = apkStatus.getType();
					filemap.put("type", type);
					String packageName ="";
					try{
						PackageManager pm =downloadActivity.getPackageManager();
						// The package name is read from the archive itself. It stays "" when the
						// archive cannot be parsed.
						PackageInfo info = pm.getPackageArchiveInfo(FILE_DOWNLOAD_PATH + "/" + apkName,PackageManager.GET_ACTIVITIES);
						if (info != null) {
							packageName=info.applicationInfo.packageName;
						}
					} catch (Exception e) {
						packageName ="";
						Log.i("error", "DownloadedFragment_259");
					}
					 // "7" marks an installed app and "2" a downloaded but not installed one.
					 // Design "2" checks the installed package list; every other design asks
					 // MyUtils.isfileInstalled.
					 if(design.equals("2")){//pad
						boolean isinstall = isAppInstalled(packageName);
						 if(isinstall){
							 filemap.put("install", "7");
						 }else{
							 filemap.put("install", "2");
						 }
					 }else{//机器人
						 if (MyUtils.getInstance().isfileInstalled(appName ,apkName,getActivity())) {
							 filemap.put("install", "7");
						 }else{
							 filemap.put("install", "2");
						 }
					 }
				}
				filemap.put("file", files[i]);
				// getAppName returns "" rather than null, so this check in effect only requires an
				// icon. Files with no database row pass on every tab. For example, with appType
				// "2", a row with design "1" is dropped.
				if (appName != null && icon!=null) {
					//设置数据源
					if(apkStatus != null){
						String design = apkStatus.getDesign();
						if (appType.equals("2")) {// 机器人类型:1机器人 2平板
							if (design != null && design.equals("2")) {
								allData.add(filemap);
							}
						} else if (appType.equals("1")) {
							if (design != null && design.equals("1")) {
								allData.add(filemap);
							}
						} else {
							allData.add(filemap);
						}
					}else{
						allData.add(filemap);
					}
				}
			}
		}
	}

	// 获取文件大小
	private long getFileSize(File f) throws Exception {
		// The size is what FileInputStream.available reports for the opened file.
		long size = 0;
		FileInputStream fis = null;
		// A missing file reports size 0.
		if(f.exists()){
			 fis = new FileInputStream(f);
			 size = fis.available();
			 fis.close();
		}
		return size;
	}

	// 文件大小转成字符串
	private String sizeToString(long size) {
		String sizeString = "";
		try {
			DecimalFormat df = new DecimalFormat("0.00");
			// Dividing by 1048576 (1024 × 1024) gives megabytes with two decimals, so 1572864
			// bytes becomes "1.50M" and 0 bytes becomes "0.00M".
			sizeString = df.format((double) size / 1048576) + "M";
		} catch (Exception e) {
			sizeString = "";
			Log.i("error","DownloadedFragment_747");
		}
		return sizeString;
	}

	// 获取app名称
	private String getAppName(String path) {
		String str = "";
		try {
			PackageManager pm = downloadActivity.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, 0);
			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				// Pointing both source dirs at the archive lets loadLabel read resources from an
				// APK that is not installed.
				appInfo.sourceDir = path;
				appInfo.publicSourceDir = path;
				str = appInfo.loadLabel(pm).toString();
			}
		} catch (Exception e) {
			str = "";
			Log.i("error","DownloadedFragment_757");
		}
		return str;
		
	}

	// 获取app图标
	private Drawable getIcon(String path) {
		Drawable icon = null;
		try {
			PackageManager pm = downloadActivity.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				appInfo.sourceDir = path;
				appInfo.publicSourceDir = path;
				// The same source-dir setup lets loadIcon load the icon from the uninstalled
				// archive. Returns null if parsing fails.
				icon = appInfo.loadIcon(pm);
			}
		} catch (Exception e) {
			icon = null;
			Log.i("error","DownloadedFragment_777");
		}
		return icon;
	}

	// 获取最后修改时间
	private String lastModifyTime(File f) {
		String time = "";
		try {
			long t = f.lastModified();
			Date d = new Date(t);
			// The result is local time in yyyy-MM-dd HH:mm:ss format, and "" if formatting throws.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = sf.format(d);
		} catch (Exception e) {
			time="";
			Log.i("error","DownloadedFragment_797");
		}
		return time;
	}

	private boolean isAppInstalled(String uri) {  
		boolean installed =false;  
		try {  
			// getPackageInfo throws when the package is not installed. Any exception, including
			// one for an empty package name, maps to false.
			downloadActivity.getPackageManager().getPackageInfo(uri,PackageManager.GET_ACTIVITIES);  
			installed =true;  
		} catch(Exception e) {  
			installed =false;
			Log.i("error","DownloadedFragment_806");  
		}  
		return installed;  
	}
	
	
	/**
	 * Empties allData, creating it if needed, hands the empty list to the adapter and detaches the
	 * adapter. The next getDownloadThread then goes through the attach branch.
	 */
	public void refert(){
		if (allData==null) {
			allData = new ArrayList<Map<String, Object>>();
		}
		allData.clear();
		if (mAdapter != null) {
			mAdapter.setData(allData);
		}
		mListView.setAdapter(null);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When shown again, the fragment resets to the whole tab, reads the activity's tab views
		// again, registers its clicks on them and reloads. When hidden, it only closes an open
		// sliding row.
		if (!hidden) {
			nowtype = "all";
			ll_design_tab.setBackgroundResource(R.drawable.design_tab_bg_left);
			tv_whole.setTextColor(getResources().getColor(R.color.white));
			tv_pad.setTextColor(getResources().getColor(R.color.blues));
			tv_robot.setTextColor(getResources().getColor(R.color.blues));
			appType = "120";
	
			tv_pad = downloadActivity.tv_pad;
			tv_robot = downloadActivity.tv_robot;
			tv_whole = downloadActivity.tv_whole;
			ll_design_tab = downloadActivity.ll_design_tab;
			tv_pad.setOnClickListener(this);
			tv_robot.setOnClickListener(this);
			tv_whole.setOnClickListener(this);
			
			refert();
			getDownloadThread();
		} else {
			if (MyApplication.slidingMenu != null) {
				MyApplication.Sckoll = 0;
				postion_now = -1;
				MyApplication.slidingMenu.clear();
				MyApplication.slidingMenu = null;
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling loop. Without this, the runnable would keep posting itself and
		// reloading after the fragment is destroyed.
		handler1.removeCallbacks(runnable);
	}
}
