/*
 * Listens for app install, removal and replacement broadcasts through one shared receiver instance
 * registered with a package-scheme filter. Installs and removals reload the cached
 * installed-package list in MyApplication and raise its update flag. A replacement only raises the
 * flag. On a real uninstall, it finds the downloaded file recorded for that package and deletes it
 * through FileDownloader. Only when that delete succeeds does it clear the package's status entry,
 * remove the database row and refresh whichever screen is current.
 */
package com.dalmelia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.activity.DownloadAllActivity;
import com.dalmelia.activity.MainActivity;
import com.dalmelia.activity.MoreActivity;
import com.dalmelia.activity.SearchActivity;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.application.MyApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;

import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

public class GetBroadcast extends BroadcastReceiver implements Contants {
	/**
	 * Rebuilt on each registerReceiver call, so repeated registration does not keep adding actions
	 * to one filter.
	 */
	private static IntentFilter mIntentFilter;
	/**
	 * One static instance lets unregisterReceiver remove the same object that registerReceiver
	 * added.
	 */
	private static GetBroadcast mReceiver = new GetBroadcast();

	/** 注册广播接受者 */
	public static void registerReceiver(Context context) {
		mIntentFilter = new IntentFilter();
		// Package broadcasts carry a "package:" data URI, so the filter must declare this scheme
		// to match them.
		mIntentFilter.addDataScheme("package");
		mIntentFilter
				.addAction("android.intent.action.PACKAGE_ADDED");
		mIntentFilter
				.addAction("android.intent.action.PACKAGE_REMOVED");
		mIntentFilter
				.addAction("android.intent.action.PACKAGE_REPLACED");
		mIntentFilter.addAction("android.intent.action.LOCALE_CHANGED");
		context.registerReceiver(mReceiver, mIntentFilter);
	}

	/** 反注册广播接受者 */
	public static void unregisterReceiver(Context context) {
		context.unregisterReceiver(mReceiver);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		// 安装应用时接收到的广播
		if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
			PackageManager pm = context.getPackageManager();
			// The whole installed list is reloaded with flags 0 rather than patched with the one
			// changed package.
			MyApplication.pinfo = pm.getInstalledPackages(0);
			MyApplication.isupdateInfo = true;
		} else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {// 删除应用时接收到的广播
			PackageManager pm = context.getPackageManager();
			MyApplication.pinfo = pm.getInstalledPackages(0);
			MyApplication.isupdateInfo = true;
			String apkpakagename = null;
			// A data string such as "package:com.example.app" splits into ["package",
			// "com.example.app"], so index 1 is the package name; with no colon the name stays
			// null.
			String[] apkpakagenames = intent.getDataString().split(":");
			if(apkpakagenames.length>1){
				apkpakagename = apkpakagenames[1];
			}
			Log.i("delete", apkpakagename);
			// EXTRA_REPLACING is true when the removal is half of an upgrade, so the downloaded
			// file is kept in that case.
			if(apkpakagename!=null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
				// Only the first file name recorded for the package is used, both for the status
				// lookup and for the later database delete.
				final List<String> apkNames = DatabaseHelper.queryFileName(apkpakagename);
				if(apkNames!=null&&apkNames.size()>0){
					final ApkStatus apkstatus = DatabaseHelper.query(apkNames.get(0));
					if(apkstatus!=null){
						String filename = apkstatus.getFilename();
						String url = "";
						if(filename!=null && filename.length()>0){
							url = url +filename;
						}else{
							url = url +apkNames.get(0).toString();
						}
						// The listener runs after the delete finishes. The database row and UI
						// change only in the success callback, so a failed delete leaves the
						// record in place.
						FileDownloader.delete(url, true, new OnDeleteDownloadFileListener(){

							@Override
							public void onDeleteDownloadFilePrepared(DownloadFileInfo arg0) {
								//准备删除
								
							}

							@Override
							public void onDeleteDownloadFileFailed(
									DownloadFileInfo arg0,
									DeleteDownloadFileFailReason arg1) {
								//删除失败
								LogMgr.d("删除失败"+arg1);
							}

							@Override
							public void onDeleteDownloadFileSuccess(
									DownloadFileInfo arg0) {
								//删除成功
								LogMgr.d("删除成功");
								//设置状态为删除后的状态
								
								if(MyApplication.statusMaps!=null&&MyApplication.statusMaps.size()>0&&apkstatus!=null){
									String packagename = apkstatus.getPackageName();
									if(packagename!=null){
										// Resets this package's status to the empty string;
										// nothing changes when the map is null or empty.
										MyApplication.statusMaps.put(packagename, "");
									}
								}
								DatabaseHelper.delete(apkNames.get(0).toString());
								// The stored screen name picks whose static instance gets
								// refreshed; any other name refreshes nothing.
								String nowactivity = MyApplication.NOW_ACTIVITY;
								if(nowactivity.equals("mainActivity")){
									MainActivity.main.refresh();
								}else if(nowactivity.equals("appdetailsActivity")){
									AppDetailsActivity.detail.refresh();
								}else if(nowactivity.equals("downloadActivity")){
									DownloadAllActivity.down.refresh();
								}else if(nowactivity.equals("moreActivity")){
									MoreActivity.more.refresh();
								}else if(nowactivity.equals("searchActivity")){
									SearchActivity.search.refresh();
								}
							}
							
						});
						
					}
					
				}
				
			}
			
		} else if ("android.intent.action.LOCALE_CHANGED".equals(action)) {// 语言发生改变

		} else if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {// 替换应用时接收到的广播
			MyApplication.isupdateInfo = true;
		}
	}
}
