/*
 * Turns robot type codes into display strings and drives an app list's download button. setDownTxt
 * reads a FileDownloader status and updates a label, an optional progress layout and the stored
 * status in DatabaseHelper. When a download finishes, it saves the final label in
 * MyApplication.statusMaps and calls deleteOldVersion. noDownFile picks a label when there is no
 * download info, reading that cached label when the database has a row for the file. Every string
 * lookup goes through the static context, which is assigned only by the Context constructor, so
 * that constructor must run before any of these methods is used.
 */
package com.dalmelia.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.AppIntent;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

public class TypeToStringUtils implements Contants {
	/**
	 * Copied from MyApplication.db by the Context constructor; the methods shown call
	 * DatabaseHelper statically and never read this field.
	 */
	public DatabaseHelper db;
	/**
	 * Static, so the context from the most recent Context construction is shared by every
	 * instance, including ones built with the no-argument constructor.
	 */
	public static Context context;

	public TypeToStringUtils(Context context) {
		this.context = context;
		this.db = MyApplication.db;
	}
	/**
	 * Leaves db null and context as it was, so later calls depend on an earlier Context
	 * construction.
	 */
	public TypeToStringUtils() {

	}

	/**
	 * Returns the localized name of the robot type code.
	 */
	public String getTypeStr(String type) {
		// Codes outside "0" to "6" fall through every branch and return the empty string; a null
		// type throws NullPointerException at the first equals.
		String typeStr = "";
		if (type.equals("0")) {
			typeStr = context.getResources().getString(R.string.tongyong);
		} else if (type.equals("1")) {
			typeStr = context.getResources().getString(R.string.ke);
		} else if (type.equals("2")) {
			typeStr = context.getResources().getString(R.string.aokeliusi);
		} else if (type.equals("3")) {
			typeStr = context.getResources().getString(R.string.zhumulangma);
		} else if (type.equals("4")) {
			typeStr = context.getResources().getString(R.string.hongwan);
		} else if (type.equals("5")) {
			typeStr = context.getResources().getString(R.string.boya);
		} else if (type.equals("6")) {
			typeStr = context.getResources().getString(R.string.ya);
		}
		return typeStr;
	}
	
	/**
	 * Returns the short English code of the robot type code.
	 */
	public String getTypeStrEn(String type) {
		// Covers the same codes as getTypeStr, and unmatched codes also give "".
		String typeStr = "";
		if (type.equals("0")) {
			typeStr = "TY";// common
		} else if (type.equals("1")) {
			typeStr = "C";
		} else if (type.equals("2")) {
			typeStr = "M";
		} else if (type.equals("3")) {
			typeStr = "H";
		} else if (type.equals("4")) {
			typeStr = "F";
		} else if (type.equals("5")) {
			typeStr = "S";
		} else if (type.equals("6")) {
			typeStr = "AF";
		}
		return typeStr;
	}

	/**
	 * Updates the download views for the current download status and
	 * returns the status text that was set, or "" if none.
	 */
	public String setDownTxt(DownloadFileInfo downloadFileInfo,
			TextView detail_download, TextView down_num, String apkName,
			String packageName, String version, ProgressBar pb,
			RelativeLayout rl_install, String version_code, ImageView iv_update) {
		String statusstr = "";
		String urlapkName = apkName;
		if (downloadFileInfo != null) {
			String file = downloadFileInfo.getFileName();
			String filenames = "";
			if (apkName.length() > 0) {
				String[] apkNames = apkName.split("/");
				if (apkNames.length > 4) {
					filenames = apkNames[apkNames.length - 1];
				} else {
					filenames = apkName;
				}
			}
			// A stored row for the package sets the file name, version and version_code used
			// below, so the match and the update checks follow the database rather than the
			// arguments.
			ApkStatus apkStatus = DatabaseHelper.querypackagename(packageName);
			if (apkStatus != null) {
				if (apkStatus.getApkName() != apkName) {
					filenames = apkStatus.getApkName();
				}
				version = apkStatus.getVersion();
				version_code = apkStatus.getVersion_code();
			}
			// When the downloader's file name differs from the expected one, no view is changed
			// and "" is returned.
			if (file.equals(filenames)) {
				// Each case number is a status from the download library; case 0 is logged as
				// DOWNLOAD_STATUS_UNKNOWN.
				switch (downloadFileInfo.getStatus()) {
				case 0: {
					LogMgr.e("\u4e0b\u8f7d\uff1aDOWNLOAD_STATUS_UNKNOWN");
					// Status 0 restarts the download from its url.
					FileDownloader.start(downloadFileInfo.getUrl());
					detail_download.setText(context
							.getString(R.string.down_connecting));
					detail_download.setTextColor(context.getResources().getColor(R.color.blues));
					statusstr = context.getString(R.string.down_connecting);
				}
					break;
				case 1: {
					if (rl_install != null) {
						rl_install.setVisibility(View.GONE);
					}
					detail_download.setVisibility(View.VISIBLE);
					detail_download.setText(context
							.getString(R.string.down_wait));
					detail_download.setTextColor(context.getResources().getColor(R.color.blues));
					// Cases 1, 5, 6 and 7 store "4", "2", "5" and "3" as the file's status; other
					// cases leave the stored status as it is.
					DatabaseHelper.updateStatus(file, "4");
					statusstr = context.getString(R.string.down_wait);
				}
					break;
				case 2: {
					if (rl_install != null) {
						rl_install.setVisibility(View.GONE);
					}
					detail_download.setVisibility(View.VISIBLE);
					
					detail_download.setText(context
							.getString(R.string.down_connecting));
					detail_download.setTextColor(context.getResources().getColor(R.color.blues));
					statusstr = context.getString(R.string.down_connecting);
				}
					break;
				case 3: {
					detail_download.setText(context
							.getString(R.string.down_connecting));
					detail_download.setTextColor(context.getResources().getColor(R.color.blues));
					statusstr = context.getString(R.string.down_connecting);
				}
					break;
				case 4: {
					long totalSize = downloadFileInfo.getFileSizeLong();
					long downedSize = downloadFileInfo.getDownloadedSizeLong();
					// The multiply comes before the divide so integer division keeps the percent:
					// 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. The long
					// arithmetic keeps the product of large sizes from overflowing.
					int percentage = (int) ((downedSize * 100) / totalSize);
					// With an install layout, the bar and down_num show the percent and the status
					// label is hidden; without one, the percent goes into the status label. In
					// both paths statusstr stays "".
					if (rl_install != null) {
						rl_install.setVisibility(View.VISIBLE);
						detail_download.setText("");
						detail_download.setVisibility(View.GONE);
						
						pb.setProgress(percentage);
						down_num.setText(percentage + "%");
					}else{
						detail_download.setText(percentage + "%");
					}
				}
					break;
				case 5: {
					if (rl_install != null) {
						rl_install.setVisibility(View.GONE);
					}
					detail_download.setVisibility(View.VISIBLE);
					// The row is read again here, and its absence falls back to the plain download
					// label.
					ApkStatus apk = DatabaseHelper.querypackagename(packageName);
					if (apk != null) {
						String appName = apk.getAppName();
						String design = apk.getDesign();
						String packagename = apk.getPackageName();
						// A design containing "1" is judged by robot_type or by the installed-file
						// check on appName and apkName. Any other design is judged by whether the
						// package is installed.
						if (design.contains("1")) {
							String ishopen = apk.getRobot_type();
							// robot_type "1" shows open at once and passes the update check to
							// AppIntent.downTextisUpdate.
							if(ishopen != null && ishopen.equals("1")){
								detail_download.setText(context.getString(R.string.open));
								detail_download.setTextColor(context.getResources().getColor(R.color.open));
								new AppIntent(context, detail_download, design,
										appName, apkName, packagename,iv_update).downTextisUpdate(packageName,version_code,context);
								
							}else{
								if (MyUtils.getInstance().isfileInstalled(appName,
										apkName, context)) {
									detail_download.setText(context
											.getString(R.string.open));
									detail_download.setTextColor(context.getResources().getColor(R.color.open));
								} else {
									detail_download.setText(context
											.getString(R.string.down_success));
									detail_download.setTextColor(context.getResources().getColor(R.color.install));
								}
							}
							
						} else {
							if (MyUtils.getInstance().isAppInstanlled(context,
									packagename)) {
								detail_download.setText(context
										.getString(R.string.open));
								detail_download.setTextColor(context.getResources().getColor(R.color.open));
								// An installed app that isneedupdate reports as outdated has its
								// open label replaced by down_success.
								if(MyUtils.getInstance().isneedupdate(context,apkName)){
									detail_download.setText(context
											.getString(R.string.down_success));
									detail_download.setTextColor(context.getResources().getColor(R.color.install));
								}
							} else {
								detail_download.setText(context
										.getString(R.string.down_success));
								detail_download.setTextColor(context.getResources().getColor(R.color.install));
							}
							new AppIntent(context, detail_download, design,
									appName, apkName, packagename,iv_update).downText(packageName,version_code);
						}
						// Caches the final label for this package so that noDownFile can show it
						// later with the matching color.
						MyApplication.statusMaps.put(packagename,
								detail_download.getText().toString());
					} else {
						detail_download.setText(context
								.getString(R.string.download));
						detail_download.setTextColor(context.getResources().getColor(R.color.blues));
					}
					// Only runs for status 5; after storing "2" it removes other files of the
					// package. statusstr stays "" for this case.
					DatabaseHelper.updateStatus(file, "2");
					deleteOldVersion(file,packageName);// remove files of older versions
				}
					break;
				case 6: {
					if (rl_install != null) {
						rl_install.setVisibility(View.GONE);
					}
					detail_download.setVisibility(View.VISIBLE);
					detail_download.setText(context
							.getString(R.string.down_pause));
					detail_download.setTextColor(context.getResources().getColor(R.color.blues));
					DatabaseHelper.updateStatus(file, "5");
					statusstr = context.getString(R.string.down_pause);
				}
					break;
				case 7: {
					if (rl_install != null) {
						rl_install.setVisibility(View.GONE);
					}
					detail_download.setVisibility(View.VISIBLE);
					detail_download.setText(context
							.getString(R.string.down_fail));
					detail_download.setTextColor(context.getResources().getColor(R.color.blues));
					DatabaseHelper.updateStatus(file, "3");
					statusstr = context.getString(R.string.down_fail);
				}
					break;
				case 8: {
					detail_download.setText(context
							.getString(R.string.open));
					detail_download.setTextColor(context.getResources().getColor(R.color.open));
					statusstr = context.getString(R.string.open);
				}
					break;
				case 9: {
					detail_download.setText(context
							.getString(R.string.down_connecting));
					detail_download.setTextColor(context.getResources().getColor(R.color.blues));
					statusstr = context.getString(R.string.down_connecting);
				}
					break;
				default:
					break;
				} // switch(),status
			} // if(...)
		}
		return statusstr;
	}

	/**
	 * Shows the button state for an app that has no active download.
	 */
	public void noDownFile(TextView detail_download, String apkName,
			String packageName, String version, RelativeLayout rl_install,
			String apptitle, String version_code, ImageView iv_update) {
		String design = "";

		// Trims the path the same way setDownTxt does, but here apkName itself is replaced, so the
		// database lookup uses the short name.
		if (apkName.length() > 0) {
			String[] apkNames = apkName.split("/");
			if (apkNames.length > 4) {
				apkName = apkNames[apkNames.length - 1];
			}
		}
		// A row for this exact file means it was handled before, and the label comes only from the
		// cached status map.
		ApkStatus apk = DatabaseHelper.query(apkName);
		if (apk != null) {
			if (rl_install != null) {
				rl_install.setVisibility(View.GONE);
			}
			detail_download.setVisibility(View.VISIBLE);

			Map<String, String> statusMap = MyApplication.statusMaps;
			if (statusMap != null && statusMap.size() > 0) {
				String appstatus = Parse.getInstance().isNull(
						statusMap.get(packageName));
				// When there is no cached label, the view keeps its visibility change but its text
				// and color stay as before.
				if (appstatus.length() > 0) {
					detail_download.setText(appstatus);
					// The color is picked by comparing the cached text with the open and update
					// strings; any other text gets the install color.
					if (appstatus.equals(context
							.getString(R.string.open))) {
						detail_download
						.setTextColor(context.getResources().getColor(R.color.open));
					}else if(appstatus.equals(context.getString(R.string.down_update_version))){
						detail_download
						.setTextColor(context.getResources().getColor(R.color.update));
					} else {
						detail_download
						.setTextColor(context.getResources().getColor(R.color.install));
					}
				}
			}
		} else {
			if (apkName.length() > 0) {
				String[] apkNames = apkName.split("/");
				if (apkNames.length > 4) {
					apkName = apkNames[apkNames.length - 1];
				}
			}
			// When another file of the same package is stored, its design and version are taken,
			// and the last such file in the list wins.
			List<String> fileNames = DatabaseHelper
					.queryFileName(packageName);
			String oldVersion = "";
			if (fileNames != null && fileNames.size() > 0) {
				for (int i = 0; i < fileNames.size(); i++) {
					String fileName = fileNames.get(i);
					if (!fileName.equals(apkName)) {
						apk = DatabaseHelper.query(fileName);
						design = apk.getDesign();
						oldVersion = apk.getVersion();
					}
				}
			}
			// An older stored version hands the label to AppIntent.downText; otherwise the label
			// depends only on what is installed on the device.
			if (oldVersion != null && oldVersion.length() > 0) {
				new AppIntent(context, detail_download, design, apptitle,
						apkName, packageName,iv_update).downText(packageName,version_code);
			} else {
				if (rl_install != null) {
					rl_install.setVisibility(View.GONE);
				}
				detail_download.setVisibility(View.VISIBLE);

				if (MyUtils.getInstance().isAppInstanlled(context,
						packageName)) {
					int pad_vcode = GetApkVersion.getAppVersionCode(context,
							packageName);
					// parseInt throws NumberFormatException when version_code is not a whole
					// number. For example, an installed code of 12 against 15 shows the update
					// label, and 15 against 15 shows open.
					int service_vcode = Integer.parseInt(version_code);
					if (pad_vcode < service_vcode) {// installed version is older
						detail_download
						.setTextColor(context.getResources().getColor(R.color.update));
						detail_download.setText(context.getResources()
								.getString(R.string.down_update_version));
					} else {
						detail_download
						.setTextColor(context.getResources().getColor(R.color.open));
						detail_download.setText(context.getResources()
								.getString(R.string.open));
					}

				} else {
					detail_download.setText(context
							.getString(R.string.download_txt));
					detail_download
					.setTextColor(context.getResources().getColor(R.color.blues));
				}
			}

		}

	}


	/**
	 * Deletes the downloaded files of this package other than apkName.
	 */

	public void deleteOldVersion(String apkName,String packageName){
		// Every file of the package except apkName is deleted through FileDownloader with true as
		// the second argument. The database row and the file under FILE_DOWNLOAD_PATH are removed
		// only in the success callback.
		List<String> fileNames = DatabaseHelper.queryFileName(packageName);
		if(fileNames != null && fileNames.size()>0){
			for (int i = 0; i < fileNames.size(); i++) {
				String fileName = fileNames.get(i);
				if(!fileName.equals(apkName)){
					FileDownloader.delete(DatabaseHelper.query(fileName).getFilename() + "", true,new OnDeleteDownloadFileListener() {
						@Override
						public void onDeleteDownloadFilePrepared(
								DownloadFileInfo downloadFileInfo) {

						}

						@Override
						public void onDeleteDownloadFileSuccess(
								DownloadFileInfo downloadFileInfo) {
							// The local file is deleted only when DatabaseHelper.delete reports
							// that at least one row was removed.
							int size = DatabaseHelper.delete(fileName);
							if(size > 0){
								File file = new File(FILE_DOWNLOAD_PATH +"/"+fileName);
								file.delete();	
							}
						}

						@Override
						public void onDeleteDownloadFileFailed(
								DownloadFileInfo failFileInfo,
								OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {

						}
					});
				}
			}
		}
	}

	/**
	 * Returns the download info whose stored package name equals URL, or null.
	 */
	public DownloadFileInfo getDownInfo(List<DownloadFileInfo> mDownloadFileInfos,String URL){
		DownloadFileInfo temp = null;
		// Returns the first file whose stored row has the given package name. temp is reset to
		// null at the end of each iteration that does not match, so a full loop with no match
		// returns null, and break keeps the match. Files with no stored row are skipped.
		for (int i = 0; i < mDownloadFileInfos.size(); i++) {
			temp = mDownloadFileInfos.get(i);
			String apkName = temp.getFileName();
			ApkStatus status = DatabaseHelper.query(apkName);
			if (status != null) {
				// The URL argument is compared with the stored package name, not with the download
				// URL.
				if(status.getPackageName().equals(URL)){
					break;
				}
			}
			temp= null;
		}
		return temp;
	}
}
