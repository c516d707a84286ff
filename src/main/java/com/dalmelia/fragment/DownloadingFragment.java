/*
 * getDownloadingFiles rebuilds allData from the downloader's files and their stored ApkStatus
 * rows; the adapter, registered as a download status listener, calls it on every event, and
 * re-showing the tab calls it too. The adapter must exist before initEvent registers it, and
 * onDestroy unregisters it.
 */
package com.dalmelia.fragment;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.activity.DownloadActivity;
import com.dalmelia.appsphone.R;
import com.dalmelia.base.BaseFragment;
import com.dalmelia.base.MyBaseAdapter;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.CancelDown;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.push.PullableListView;
import com.dalmelia.utils.TypeToStringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

/**
 * 下载中页签：下载器中尚未完成的下载，带进度；点删除取消下载
 */
public class DownloadingFragment extends BaseFragment implements Contants {

	private PullableListView mListView;
	private DownloadingAdapter mAdapter;
	private ArrayList<Map<String, Object>> allData;// 下载中的数据
	/**
	 * Used as the adapter's context, so it must be set before setViewData builds the adapter.
	 */
	private DownloadActivity downloadActivity;

	public void setDownloadActivity(DownloadActivity downloadActivity) {
		this.downloadActivity = downloadActivity;
	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.fragment_download);
	}

	@Override
	protected void initView(View rootview) {
		allData = new ArrayList<Map<String, Object>>();
		mListView = (PullableListView) rootview.findViewById(R.id.content_view);
	}

	@Override
	protected void setViewData() {
		mListView.setDividerHeight(1);
		mListView.setItemsCanFocus(true);
		// Built here, after initView has made allData and before initEvent registers it as a
		// listener.
		mAdapter = new DownloadingAdapter(allData, downloadActivity, imageLoader, options);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initEvent() {
		// Turns off both pull gestures; the list changes only through download status events and
		// tab re-shows.
		mListView.isRefresh = false;
		mListView.isLoadMore = false;
		FileDownloader.registerDownloadStatusListener(mAdapter);
	}

	@Override
	protected void getData() {
		getDownloadingFiles();
	}

	/** 重新读取下载器中未完成（状态不是5）的下载 */
	public void getDownloadingFiles() {
		// Cleared and rebuilt on every call, so repeated calls never duplicate rows.
		allData.clear();
		for (DownloadFileInfo info : FileDownloader.getDownloadFiles()) {
			if (info.getStatus() != 5) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("info", info);
				// May be null when no stored row matches the file name; getView then shows the
				// file name and requests no icon.
				map.put("apkstatus", DatabaseHelper.query(info.getFileName()));
				allData.add(map);
			}
		}
		mAdapter.setData(allData);
	}

	@Override
	protected void handlerMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Rebuilds whenever the tab is shown again after being hidden, so changes made while it
		// was hidden appear.
		if (!hidden) {
			getDownloadingFiles();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops the downloader from calling an adapter whose fragment is gone; it
		// pairs with the registration in initEvent.
		FileDownloader.unregisterDownloadStatusListener(mAdapter);
	}

	class DownloadingAdapter extends MyBaseAdapter {

		public DownloadingAdapter(ArrayList<Map<String, Object>> list, Context context,
				ImageLoader imageLoader, DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		/** 下载状态变化时重新读取列表（完成的下载移出本页） */
		@Override
		public void updateShow() {
			super.updateShow();
			// Runs after the base class's update and rebuilds allData in full on each call.
			getDownloadingFiles();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the holder keeps the looked-up child views
			// so rebinding skips findViewById.
			if (convertView == null) {
				convertView = getInflater.inflate(R.layout.item_download, null);
				holder = new ViewHolder();
				holder.ll_dele = (LinearLayout) convertView.findViewById(R.id.ll_dele);
				holder.iv_app_icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
				holder.tv_apkname = (TextView) convertView.findViewById(R.id.tv_apkname);
				holder.tv_vcode = (TextView) convertView.findViewById(R.id.tv_vcode);
				holder.tv_install = (TextView) convertView.findViewById(R.id.tv_install);
				holder.rl_install = (RelativeLayout) convertView.findViewById(R.id.rl_install);
				holder.pb_down = (ProgressBar) convertView.findViewById(R.id.pb_down);
				holder.down_num = (TextView) convertView.findViewById(R.id.down_num);
				holder.iv_update = (ImageView) convertView.findViewById(R.id.iv_update);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder h = holder;
			final DownloadFileInfo info = (DownloadFileInfo) list.get(position).get("info");
			final ApkStatus apkStatus = (ApkStatus) list.get(position).get("apkstatus");
			String appname = info.getFileName();
			String packagename = "";
			String version = "";
			String version_code = "";
			// Without a stored row, the name stays the file name and no icon load is started.
			if (apkStatus != null) {
				appname = apkStatus.getAppName();
				packagename = apkStatus.getPackageName();
				version = apkStatus.getVersion();
				version_code = apkStatus.getVersion_code();
				imageLoader.displayImage(apkStatus.getIcon(), h.iv_app_icon, options);
			}
			h.tv_apkname.setText(appname);
			h.tv_vcode.setText(version);
			// Hands the file info and the row's status text, count text, progress bar, install
			// area and update icon to TypeToStringUtils, together with the version data from the
			// stored row.
			new TypeToStringUtils(context).setDownTxt(info, h.tv_install, h.down_num, info.getUrl(),
					packagename, version, h.pb_down, h.rl_install, version_code, h.iv_update);
			final String appnames = appname;
			final String packagenames = packagename;
			h.ll_dele.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is replaced on every bind, so a recycled row always cancels the
					// download it currently shows.
					CancelDown.cancelDown(context, info, h.rl_install, h.tv_install, appnames, packagenames);
				}
			});
			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_dele;
			ImageView iv_app_icon;
			TextView tv_apkname;
			TextView tv_vcode;
			TextView tv_install;
			RelativeLayout rl_install;
			ProgressBar pb_down;
			TextView down_num;
			ImageView iv_update;
		}
	}
}
