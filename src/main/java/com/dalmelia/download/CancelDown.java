/*
 * Removes a download and resets the app state that tracked it, either after a confirmation dialog
 * (cancelDown) or at once (deleteDown). Both call FileDownloader.delete with the file's URL and
 * true, and do all cleanup in the success callback. That cleanup drops the package from
 * MyApplication.downloadlist and downloadlistmap, deletes the apk_status row by file name through
 * DatabaseHelper, raises the refreshdata and isupdateInfo flags, and swaps the install layout back
 * to the download label. cancelDown rebuilds the shared mDownloadFileInfos list through
 * updateShow, while deleteDown removes only the one entry and refreshes the screen named by
 * MyApplication.NOW_ACTIVITY.
 */
package com.dalmelia.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.activity.DownloadAllActivity;
import com.dalmelia.activity.MainActivity;
import com.dalmelia.activity.MoreActivity;
import com.dalmelia.activity.SearchActivity;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.apdemo.view.BaseDialog;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TypeToStringUtils;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

public class CancelDown {


	/**
	 * Nothing is deleted until the submit button is pressed; the cancel button only closes the
	 * dialog. appnames and packagenames are read only inside the success callback.
	 */
	@SuppressLint("NewApi")
	public static void cancelDown(final Context context,
			final DownloadFileInfo downloadFileInfo,
			final RelativeLayout rl_install,final TextView detail_download,String appnames,String packagenames) {
		LayoutInflater inflaterdl = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent means the layout root's size is not used; the window size
		// is set explicitly from the two dimension resources below.
		View viewdialog = inflaterdl.inflate(R.layout.dialog_double, null);
		final BaseDialog dialog = new BaseDialog(context);
		dialog.setContentView(viewdialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.width = context.getResources().getDimensionPixelSize(
				R.dimen.y910);
		params.height = context.getResources().getDimensionPixelSize(
				R.dimen.y480);
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		TextView tv_message = (TextView) viewdialog
				.findViewById(com.dalmelia.apdemo.R.id.tv_message);
		TextView tv_cancel = (TextView) viewdialog
				.findViewById(R.id.tv_cancel);
		TextView tv_submit = (TextView) viewdialog
				.findViewById(R.id.tv_submit);
		tv_message.setText(context.getResources().getString(R.string.download_action_del_dialog_title));
		tv_submit.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The dialog closes before deletion starts, so it is gone whatever the outcome.
				dialog.dismiss();
				// If downloadFileInfo is null, url stays empty and still passes the null check
				// below; delete is skipped only when getUrl() itself returns null.
				String url = "";
				if(downloadFileInfo != null){
					url = downloadFileInfo.getUrl();
				}
				
				if(url != null){
					FileDownloader.delete(url, true,
							new OnDeleteDownloadFileListener() {
								@SuppressLint("NewApi")
								@Override
								public void onDeleteDownloadFilePrepared(
										DownloadFileInfo downloadFileInfo2) {

								}

								@SuppressLint("NewApi")
								@Override
								public void onDeleteDownloadFileSuccess(
										DownloadFileInfo downloadFileInfo) {
									// This parameter hides the outer downloadFileInfo; its file
									// name is the value stored in the apkname column.
									String fileName = downloadFileInfo
											.getFileName();
									
									// The row is read here, before the delete further down, so its
									// robot_type, type and package name are still available.
									ApkStatus apkstatus = DatabaseHelper
											.query(fileName);
									if (apkstatus != null) {
										if (apkstatus.getRobot_type().equals("1")) {
											// 删除对应的文件夹
											new Thread(new Runnable() {
												public void run() {
													String robottype = apkstatus.getType();
													TypeToStringUtils typeToString = new TypeToStringUtils(
															context);
													// The stored type code is converted to its English
													// name, which becomes one folder segment of the
													// path.
													robottype = typeToString.getTypeStrEn(robottype);
													// 找到文件夹的路径
													String packagename = apkstatus.getPackageName();
													// Builds a path like <external
													// storage>/dalmelia/brain/braind/<English type
													// name>/<package name>.
													String filepath = Environment
															.getExternalStorageDirectory()
															.getAbsolutePath()
															+ File.separator
															+ "dalmelia/brain/braind/"
															+ robottype
															+ "/" + packagename;
													// 删除文件夹
													MyUtils.getInstance()
															.deleteFolderFile(
																	filepath,
																	true);
												}
											}).start();
										}
									}
									// Both collections are keyed by package name, not by file
									// name.
									MyApplication.downloadlist.remove(packagenames);
									MyApplication.downloadlistmap.remove(packagenames);
									DatabaseHelper.delete(downloadFileInfo
											.getFileName());
									MyApplication.refreshdata = true;
									MyApplication.isupdateInfo = true;
									rl_install.setVisibility(View.GONE);
									detail_download.setVisibility(View.VISIBLE);
									detail_download.setTextColor(context.getResources().getColor(R.color.blues));
									detail_download.setText(context.getString(R.string.download));
									// The status entry is blanked only when the map exists, is
									// non-empty and appnames is non-null; download_num_now is
									// cleared only if it equals appnames.
									if(MyApplication.statusMaps != null){
										if(MyApplication.statusMaps.size() > 0){
											if(appnames != null){
												MyApplication.statusMaps.put(packagenames, "");
												if(appnames.equals(MyApplication.download_num_now)){
													MyApplication.download_num_now = "";
												}
											}
										}
									}
									
									updateShow();
									
									
								}

								@Override
								public void onDeleteDownloadFileFailed(
										DownloadFileInfo downloadFileInfo,
										DeleteDownloadFileFailReason failReason) {
									// On failure only the toast and the label text change; no
									// collections or database rows are touched.
									ToastUtils.showToast(context, context.getString(R.string.delno));
									detail_download.setText(context.getString(R.string.delno));
								}
							});
				}
				
			}
			
		});
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
	}
	
	/**
	 * clear() empties the old list object, so anything still holding that reference sees it empty;
	 * the field then points to the list that FileDownloader returns.
	 */
	public static void updateShow(){
			MyApplication.mDownloadFileInfos.clear() ;
			MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
	}
	
	/**
	 * Same deletion as cancelDown, but with no dialog and no folder removal.
	 */
	public static void deleteDown(final Context context,final DownloadFileInfo downloadFileInfo,
			final RelativeLayout rl_install,final TextView detail_download,String appnames,final String packagenames){
		String url = "";
		if(downloadFileInfo != null){
			url = downloadFileInfo.getUrl();
		}
		
		if(url != null){
			FileDownloader.delete(url, true, new OnDeleteDownloadFileListener() {
				@SuppressLint("NewApi")
				@Override
				public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo2) {}

				@SuppressLint("NewApi")
				@Override
				public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
					String fileName = downloadFileInfo
							.getFileName();
					MyApplication.downloadlist.remove(packagenames);
					MyApplication.downloadlistmap.remove(packagenames);
					// Here the running-download marker is compared with the package name, whereas
					// cancelDown compares it with appnames.
					if(packagenames.equals(MyApplication.download_num_now)){
						MyApplication.download_num_now = "";
					}
					DatabaseHelper.delete(downloadFileInfo.getFileName());
					MyApplication.refreshdata = true;
					MyApplication.isupdateInfo = true;
					rl_install.setVisibility(View.GONE);
					detail_download.setVisibility(View.VISIBLE);
					// The status entry gets the "download" label text instead of an empty string.
					MyApplication.statusMaps.put(packagenames, context.getString(R.string.download));
					MyApplication.mDownloadFileInfos.remove(downloadFileInfo);
					
					// Each known screen name picks one static activity instance to refresh; any
					// other value refreshes nothing. The label colour and text are reset only for
					// the details screen.
					String nowactivity = MyApplication.NOW_ACTIVITY;
					if (nowactivity.equals("mainActivity")) {
						MainActivity.main.refresh();
					} else if (nowactivity
							.equals("appdetailsActivity")) {
						detail_download.setTextColor(context.getResources().getColor(R.color.blues));
						detail_download.setText(context.getString(R.string.download));
						AppDetailsActivity.detail.refresh();
					} else if (nowactivity
							.equals("downloadActivity")) {
						DownloadAllActivity.down.refresh();
					} else if (nowactivity
							.equals("moreActivity")) {
						MoreActivity.more.refresh();
					} else if (nowactivity
							.equals("searchActivity")) {
						SearchActivity.search.refresh();
					}
				}

				// Failures are ignored here: no message is shown and no state changes.
				@Override
				public void onDeleteDownloadFileFailed(
						DownloadFileInfo downloadFileInfo,
						DeleteDownloadFileFailReason failReason) {

				}
			});
		}
	}
}
