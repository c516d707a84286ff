/*
 * Base list adapter over a list of string-keyed maps, with helpers to replace or append data and
 * to show map fields as HTML text in rows. It also listens to FileDownloader status events. Most
 * of these events rebuild the shared MyApplication.mDownloadFileInfos from
 * FileDownloader.getDownloadFiles() and redraw the list, with progress events limited to one
 * refresh per 3000 ms. On completion, the file's status in DatabaseHelper becomes "2", or "3" on
 * failure. A record whose robot_type is "1" and whose apk name contains "zip" is then unzipped on
 * a background thread into a folder for its type and package. A fade-in listener animates each
 * image URI only the first time it loads.
 */
package com.dalmelia.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.application.MyApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.utils.TypeToStringUtils;
import com.dalmelia.utils.ZipFileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * @function 界面数据展示基类
 */
public abstract class MyBaseAdapter extends BaseAdapter implements Contants, OnRetryableFileDownloadStatusListener {
	/**
	 * May be null: getCount and getData allow for this, but getItem, addData and displayText read
	 * it directly and need it set.
	 */
	protected ArrayList<Map<String, Object>> list;
	protected LayoutInflater getInflater;
	protected Context context;
	protected ImageLoader imageLoader;
	/**
	 * imageLoader and options are set only by the four-argument constructor; the two-argument one
	 * leaves both null.
	 */
	protected DisplayImageOptions options;
	protected MyUtils utils;
	protected String TAG = "MyBaseAdapter";
	/**
	 * Each adapter has its own listener, but the record of already shown URIs is static, so a URI
	 * faded in by one adapter is not faded again by another.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**@function 该构造方法初始化了默认ImageLoad和显示参数，Adapter中即可直接使用
	 * @param list
	 * @param context
	 * @param imageLoader
	 * @param options
	 */
	public MyBaseAdapter(ArrayList<Map<String, Object>> list,Context context,ImageLoader imageLoader,DisplayImageOptions options) {
		super();
		this.list = list;
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		this.getInflater = LayoutInflater.from(context);
		utils = MyUtils.getInstance();
	}
	/**
	 * @function 获取实例时需要传入的变量
	 * @param list 存放数据源
	 * @param context  上下文
	 */
	public MyBaseAdapter(ArrayList<Map<String, Object>> list,Context context) {
		super();
		this.list = list;
		this.context = context;
		this.getInflater = LayoutInflater.from(context);
		utils = MyUtils.getInstance();
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change whenever rows are inserted or removed
		// ahead of a row.
		return position;
	}
	/**
	 * @function 设置数据源
	 * @param list
	 */
	public void setData(ArrayList<Map<String, Object>> list) {
		// Keeps the given list object itself, so later changes made by the caller show up after
		// the next notifyDataSetChanged.
		this.list = list;
		notifyDataSetChanged();
	}
	/**
	 * @function 返回数据源
	 * @return
	 */
	public ArrayList<Map<String, Object>> getData() {
		// When no list is set, a new empty list is returned but not stored, so anything added to
		// it never reaches the adapter.
		return list != null ? list : new ArrayList<Map<String, Object>>();
	}
	/**
	 * @function 在当前数据源尾部添加数据
	 * @param list
	 */
	public void addData(ArrayList<Map<String, Object>> list) {
		// Appends in place to the current list, which must be non-null.
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	
	
	protected Parse getParse(){
		return Parse.getInstance();
	}
	
	/**@function 初步封装的一个展示数据的方法,适用于大多数情况   list
	 * @param keys  数据对应的key
	 * @param position  数据对应List里的第position个，即list.get(position)
	 * @param texts  对应需要展示数据的TextView控件
	 */
	protected void displayText(String[] keys,int position,TextView... texts){
		for(int i = 0;i<texts.length;i++){
			// keys[i] is paired with texts[i], so keys needs at least as many entries as there are
			// TextViews. For example, keys {"name","price"} with views a and b show the row's
			// "name" in a and "price" in b. Each value goes through Parse.isNull and is then
			// rendered as HTML.
			texts[i].setText(Html.fromHtml(Parse.getInstance().isNull(list.get(position).get(keys[i]))));
		}
	}
	
	
	/**
	 * 断点续传增加代码开始
	 */
	/**刷新reflash*/
	public void updateShow() {
		// The old list object is emptied before the field points to the new one, so any other
		// holder of the old reference sees it empty.
		MyApplication.mDownloadFileInfos.clear();
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
		notifyDataSetChanged();
	}

	/**添加*/
	public boolean addNewDownloadFileInfo(DownloadFileInfo fileInfo) {

		// Rejects a null info, an entry already in the list, and any entry whose URL matches an
		// existing one. The method returns true only when it actually adds the info.
		if (fileInfo == null || MyApplication.mDownloadFileInfos.contains(fileInfo)) {
			return false;
		}
		for (DownloadFileInfo itemInfo : MyApplication.mDownloadFileInfos) {
			if (itemInfo != null
					&& itemInfo.getUrl().equals(fileInfo.getUrl())) {
				return false;
			}
		}
		MyApplication.mDownloadFileInfos.add(fileInfo);
		return true;
	}

	//默认刷新时间间隔为3000ms
	public static final int MIN_CLICK_DELAY_TIME = 3000; 
	/**
	 * Starts at 0, so the first progress event always refreshes.
	 */
	private long lastClickTime = 0; 
	
	// 下载进度监听
	@Override
	public void onFileDownloadStatusCompleted(final DownloadFileInfo downloadFileInfo) {
		MyApplication.refreshdata = true;
		String fileName = downloadFileInfo.getFileName();
		// The status is written before fileName is checked for null.
		DatabaseHelper.updateStatus(fileName, "2");
		if (fileName != null) {
			final ApkStatus apkstatus = DatabaseHelper.query(fileName);
			if (apkstatus != null) {
				final String packagename = apkstatus.getPackageName();
					// Only records with robot_type "1" are unpacked; for any other record a
					// completed download just refreshes the list.
					if(getParse().isNull(apkstatus.robot_type).equals("1")){
						Log.e("ishopen", "true");
						final String zipname = getParse().isNull(apkstatus.getApkName());
						// The name must be non-empty and contain "zip" anywhere in it.
						if(zipname.length() > 0 && zipname.contains("zip")){
							// Extraction runs on its own thread, so updateShow below runs without
							// waiting for the unzip to finish.
							new Thread(new Runnable(){
								@Override
								public void run() {
									String robottype = apkstatus.getType();
									robottype = new TypeToStringUtils(context).getTypeStrEn(robottype);// 机器人类型
									String zippath = FILE_DOWNLOAD_PATH + "/" + zipname;		//获取zip路径
									if(packagename != null && packagename.length() > 0){
										// Target example: <external
										// storage>/dalmelia/brain/braind/<type>/<package>/ where the
										// type comes from getTypeStrEn.
										String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()// 解压目标路径
												+ File.separator
												+ "dalmelia/brain/braind/"
												+ robottype 
												+ "/"
												+ packagename + "/";
										File zipfile = new File(zippath);			// 获得zip文件
										// A missing zip file is skipped silently; an extraction
										// error is printed and logged, and nothing further is
										// done.
										if (zipfile.exists()) {
											try {
												ZipFileUtil.getInstance().upZipFile(context, zipfile, filepath);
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
			}
		}
		updateShow();
	}

	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed,
			long remainingTime) {

		// Refreshes only when strictly more than 3000 ms have passed. For example, with the last
		// refresh at 1000, an event at 5000 refreshes because 4000 > 3000; an event at 7000 is
		// then skipped because only 2000 ms have passed. A gap of exactly 3000 ms is also skipped.
		final long curClickTime = Calendar.getInstance().getTimeInMillis();
		if((curClickTime - lastClickTime)>MIN_CLICK_DELAY_TIME){
			lastClickTime= curClickTime;
			updateShow();
		}
	}

	@Override
	public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo,
			OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {

		// The failure status is stored only when an info object is supplied, but the list is
		// refreshed in either case.
		if (downloadFileInfo != null) {
			DatabaseHelper.updateStatus(downloadFileInfo.getFileName(), "3");
		}
		updateShow();
	}

	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
		LogMgr.e(TAG, "Paused");
		updateShow();
	}

	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

		updateShow();
	}

	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
		updateShow();
	}

	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		// 更新UI
		addNewDownloadFileInfo(downloadFileInfo);
		// The info is first added to the shared list if it is new, then the list is rebuilt from
		// FileDownloader.
		updateShow();
	}

	/**
	 * Retries neither refresh the list nor touch the database.
	 */
	@Override
	public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryCount) {
	}

	/**
	 * 断点续传增加代码结束
	 */

	
	/**
	 * 图片加载第一次显示监听器
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so it is shared by every listener and thread. It keeps each URI
		 * for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Failed loads are not recorded, so a later successful load of the same URI still
			// fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 2000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Subclasses build each row themselves, usually with displayText and the image loader set up
	 * here.
	 */
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
