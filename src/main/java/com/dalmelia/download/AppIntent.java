/*
 * Decides what an app's download button does when tapped: it reads the button's current label and
 * the app's install position, then opens, installs, downloads, cancels or re-fetches the app.
 * downClick is the entry point. It checks connectivity and routes to waitClick (cancel),
 * aliveDownClick (normal routing), isCompat and finally downStart. downStart records the app with
 * DatabaseHelper, starts FileDownloader and adds the package to MyApplication's shared download
 * list and map. When only an ApkStatus is known, a detail request is posted; the static mHandler
 * rebuilds a GameDetailItem from the reply, using the Context kept in mcontexts. Instance methods
 * check for updates in the background and mark the bound button, icon and MyApplication.statusMaps
 * through the instance handler.
 */
package com.dalmelia.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.activity.DownloadAllActivity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.apdemo.view.BaseDialog;
import com.dalmelia.contants.Contants;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;
import com.dalmelia.scan.ChatType;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TypeToStringUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * 此类用来处理app下载按钮的状态、点击以及打开应用
 */
public class AppIntent implements Contants {
	/** 表示这个app的详细信息 **/
	public String apkName, packagename, design;

	/** 表示这个app对应的名称 **/
	public String appName;

	/** 表示app对应实例化的Activity的Context **/
	public Context mContext;

	/** 表示对应App的TextView信息 **/
	public TextView detail_download;

	/** 表示更新标记的图标 **/
	public ImageView iv_update;

	/** 静态Handler回调中使用的Context **/
	public static Context mcontexts;

	/** 打开app对应的包名 **/
	public static void goApp(Context context, String packagename2) {
		// Looks the package up first. If it is not installed, the NameNotFoundException returns
		// early and nothing is launched.
		PackageInfo pi = null;
		try {
			pi = context.getApplicationContext().getPackageManager()
					.getPackageInfo(packagename2, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// A MAIN/LAUNCHER query limited to this one package finds the activity that the home
		// screen would start.
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		PackageManager pManager = context.getApplicationContext()
				.getPackageManager();
		List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent,
				0);
		// Only the first resolved activity is used. A package with no launcher activity leaves ri
		// null, so the method quietly does nothing.
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String startappName = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is required because the start goes through the application context, which
			// is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cn = new ComponentName(startappName, className);
			intent.setComponent(cn);
			context.getApplicationContext().startActivity(intent);
		}
	}

	/**
	 * 
	 * 此方法用于处理点击下载按钮时的各种情况，如无网络、等待、连接中、版本更新
	 */
	public static void downClick(Context context, TextView tv_install,
			ApkStatus apkStatus, GameDetailItem item) {

		// 获取当前网络
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo means there is no active network. That offline path never starts a
		// download; it can only install an already finished file, open an installed phone app, or
		// report the error.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null) {
			String apkName = "";
			String design = "";
			String packageName = "";
			if (apkStatus != null) {
				apkName = apkStatus.getFilename();
				// Some records carry an empty file name, so the stored APK name is used instead,
				// the same fallback aliveDownClick applies.
				if (apkName == null || apkName.length() == 0) {
					apkName = apkStatus.getApkName();
				}
				design = apkStatus.getDesign();
				packageName = apkStatus.getPackageName();
				String ishopen = apkStatus.getRobot_type();
				String types = apkStatus.getType();
			} else if (item != null) {
				apkName = Parse.getInstance().isNull(item.getApk_url());
				design = item.getInstall_position();
				packageName = item.getPackage_name();
				String ishopen = item.robot_type + "";
				String types = item.getModel_id() + "";
			}
			// design is a comma-separated list of install positions, and only its first two
			// entries are checked. For example, "1,2" passes because designs[1] is "2", while a
			// plain "1" takes the single-value branch below and only gets the network error label.
			if (design != null) {
				String[] designs = design.split(",");
				if (designs.length > 1) {
					if (designs[0].equals("2") || designs[1].equals("2")
							|| designs[0].equals("0") || designs[1].equals("0")) {
						// The button label is the state. A finished download is installed through
						// ScanUtils, "open" launches the phone app, and any other label shows a
						// dialog saying a network is needed.
						String textStr = tv_install.getText().toString();
						if (textStr.equals(context
								.getString(R.string.down_success))) {
							ScanUtils su = new ScanUtils(context);
							su.apkDownload(apkName, packageName, null);
						} else if (textStr.equals(context
								.getString(R.string.open))) {
							goApp(context, packageName);
						} else {
							new AlertDialog.Builder(context)
									.setTitle(
											context.getString(R.string.dialog_title))
									.setMessage(
											context.getString(R.string.dialog_network_ing))
									.setPositiveButton(
											context.getString(R.string.dialog_sure),
											null).show();
						}
					} else {
						// Positions other than "2" or "0" need the network to continue, so the
						// button just shows the network error text.
						tv_install.setText(context
								.getString(R.string.down_net_error));
					}
				} else {
					if (design.equals("2") || design.equals("0")) {
						String textStr = tv_install.getText().toString();
						if (textStr.equals(context
								.getString(R.string.down_success))) {
							ScanUtils su = new ScanUtils(context);
							su.apkDownload(apkName, packageName, null);
						} else if (textStr.equals(context
								.getString(R.string.open))) {
							goApp(context, packageName);
						} else {
							new AlertDialog.Builder(context)
									.setTitle(
											context.getString(R.string.dialog_title))
									.setMessage(
											context.getString(R.string.dialog_network_ing))
									.setPositiveButton(
											context.getString(R.string.dialog_sure),
											null).show();
						}
					} else {
						tv_install.setText(context
								.getString(R.string.down_net_error));
					}
				}
			} else {
				// A record with no install position cannot be routed offline and gets the error
				// label.
				tv_install.setText(context.getString(R.string.down_net_error));
			}

		} else {
			// 1 等待下载时点击则提示取消下载
			String txt = tv_install.getText().toString();
			String packagenames = "";
			// A tap on a waiting download offers to cancel it instead of starting anything.
			if (txt.equals(context.getString(R.string.down_wait))) {
				String apkName = "";
				if (apkStatus != null) {
					apkName = apkStatus.getFilename();
				} else if (item != null) {
					apkName = Parse.getInstance().isNull(item.getApk_url());
				}
				waitClick(apkName, context, tv_install, item, apkStatus);
			}
			// 正在连接时也单击取消下载
			else {
				// 2 判断网络是否可用
				if (!info.isAvailable()) {
					tv_install.setText(context
							.getString(R.string.down_net_error));
					// 3 点击下载，取消下载,提示
				} else {
					String apkName = "";
					if (apkStatus != null) {
						apkName = apkStatus.getFilename();
						packagenames = apkStatus.getPackageName();
					} else if (item != null) {
						apkName = Parse.getInstance().isNull(item.getApk_url());
						packagenames = item.getPackage_name();
					}
					// 点击是否取消下载,判断此时是否显示连接中或者更新
					if (txt.equals(context.getString(R.string.down_connecting))) {
						waitClick(apkName, context, tv_install, item, apkStatus);
					} else {
						// For an update, the previous download of the same package is deleted
						// before the new one starts. aliveDownClick runs only from the delete
						// success callback, so a failed delete leaves the button as it was.
						if (txt.equals(context
								.getString(R.string.down_update_version))) {
							// The stored record is found by package name because the new version's
							// file name differs from the old one.
							ApkStatus olditem = DatabaseHelper
									.querypackagename(packagenames);
							if (olditem != null) {
								String oldapkName = olditem.getFilename();
								DownloadFileInfo downloadFileInfo = FileDownloader
										.getDownloadFile("" + oldapkName);
								// With no old download on record there is nothing to remove, and
								// the click goes straight to the normal routing.
								if (downloadFileInfo != null) {
									FileDownloader
											.delete(downloadFileInfo.getUrl(),
													true,
													new OnDeleteDownloadFileListener() {
														@Override
														public void onDeleteDownloadFileSuccess(
																DownloadFileInfo downloadFileInfo) {
															// The record is looked up by the deleted file's name
															// so its robot type and model type can decide
															// whether extracted files must be removed too.
															String fileName = downloadFileInfo
																	.getFileName();
															ApkStatus apkstatus = DatabaseHelper
																	.query(fileName);
															if (apkstatus != null) {
																// For robot_type "1", the unpacked folder under
																// external storage at braind/<type folder>/<package>
																// is also removed, on its own thread so the folder
																// walk does not block the callback.
																if (apkstatus
																		.getRobot_type().equals(
																				"1")) {
																	new Thread(
																			new Runnable() {
																				@Override
																				public void run() {
																					String robottype = apkstatus
																							.getType();
																					TypeToStringUtils ttstu = new TypeToStringUtils(
																							context);
																					// getTypeStrEn turns the stored type into the folder
																					// name used in the path below.
																					robottype = ttstu
																							.getTypeStrEn(robottype);
																					String packagename = apkstatus
																							.getPackageName();
																					String filepath = Environment
																							.getExternalStorageDirectory()
																							.getAbsolutePath()
																							+ File.separator
																							+ "dalmelia/brain/braind/"
																							+ robottype
																							+ "/"
																							+ packagename;
																					MyUtils.getInstance()
																							.deleteFolderFile(
																									filepath,
																									true);
																				}
																			})
																			.start();
																}
															}
															// The package name comes from the caller's objects,
															// not from the deleted record, so the shared lists
															// are cleared for the app the user tapped.
															String packagename = "";
															if (apkStatus != null) {
																packagename = apkStatus
																		.getPackageName();
															} else if (item != null) {
																packagename = item
																		.getPackage_name();
															}

															// Removing the package from the shared list and map,
															// deleting its database row and raising both refresh
															// flags lets other screens reload the app's state.
															MyApplication.downloadlist
																	.remove(packagename);
															MyApplication.downloadlistmap
																	.remove(packagename);
															DatabaseHelper
																	.delete(downloadFileInfo
																			.getFileName());
															MyApplication.refreshdata = true;
															MyApplication.isupdateInfo = true;
															// statusMaps is only touched when it already holds
															// entries. An empty string clears the cached label
															// for this package.
															if (MyApplication.statusMaps != null
																	&& MyApplication.statusMaps
																			.size() > 0) {
																MyApplication.statusMaps
																		.put(packagename,
																				"");
															}

															// The download screen is refreshed directly only
															// when NOW_ACTIVITY says it is in front.
															if (MyApplication.NOW_ACTIVITY
																	.equals("downloadActivity")) {
																DownloadAllActivity.down
																		.refresh();
															}
															// With the old file gone, the tap continues as a
															// fresh download decision for the same app.
															aliveDownClick(context,
																	tv_install,
																	apkStatus,
																	item);
														}

														@Override
														public void onDeleteDownloadFilePrepared(
																DownloadFileInfo downloadFileInfo) {

														}

														@Override
														public void onDeleteDownloadFileFailed(
																DownloadFileInfo downloadFileInfo,
																DeleteDownloadFileFailReason failReason) {
														}
													});

								} else {
									aliveDownClick(context, tv_install, apkStatus,
											item);
								}
							} else {
								aliveDownClick(context, tv_install, apkStatus,
										item);
							}
						} else {
							aliveDownClick(context, tv_install, apkStatus, item);
						}
					}

				}
			}
		}
	}

	/** 此方法用于如果显示连接中或者其他状态时，用于取消当前下载的apk **/
	public static void waitClick(final String apkName,
			final Context context, final TextView detail_download,
			final GameDetailItem item, final ApkStatus apkStatus) {
		// Builds a two-button confirm dialog from dialog_double, sized from dimension resources.
		// The same pattern is repeated in gotobrain and TypeIsCompatDialog.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View viewdialog = inflater.inflate(R.layout.dialog_double, null);
		final BaseDialog dialog = new BaseDialog(context);
		dialog.setContentView(viewdialog);
		dialog.show();
		// Outside touches are ignored, so the dialog only closes through one of its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = context.getResources().getDimensionPixelSize(
				R.dimen.y910);
		params.height = context.getResources().getDimensionPixelSize(
				R.dimen.y480);
		dialog.getWindow().setAttributes(params);
		// An empty BitmapDrawable replaces the window's default background, so only the layout's
		// own background is drawn.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

		final TextView tv_message = (TextView) viewdialog
				.findViewById(com.dalmelia.apdemo.R.id.tv_message);
		final TextView tv_cancel = (TextView) viewdialog
				.findViewById(R.id.tv_cancel);
		final TextView tv_submit = (TextView) viewdialog
				.findViewById(R.id.tv_submit);
		tv_message.setText(context
				.getResources().getString(R.string.download_action_del_dialog_title));
		// Confirm closes the dialog, shows a progress dialog and asks FileDownloader to delete the
		// entry keyed by apkName, with true also removing its files. The progress dialog is
		// dismissed in both the success and failure callbacks.
		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				final ProgressDialog pd = new ProgressDialog(context);
				pd.setMessage(context.getString(R.string.loading));
				pd.show();
				FileDownloader.delete("" + apkName, true,
						new OnDeleteDownloadFileListener() {
							@Override
							public void onDeleteDownloadFileSuccess(
									DownloadFileInfo downloadFileInfo) {
								// After a delete, the database row goes too and the button is
								// reset to the blue download label, so the next tap starts a new
								// download.
								DatabaseHelper.delete(downloadFileInfo
										.getFileName());
								MyApplication.refreshdata = true;
								detail_download.setVisibility(View.VISIBLE);
								detail_download.setTextColor(context
										.getResources().getColor(R.color.blues));
								detail_download.setText(context
										.getString(R.string.download));
								pd.dismiss();
								// The cached status is cleared by package name, preferring the
								// item over the ApkStatus when both are given.
								if (MyApplication.statusMaps != null
										&& MyApplication.statusMaps.size() > 0) {
									if (item != null) {
										MyApplication.statusMaps.put(
												item.getPackage_name(), "");
									} else if (apkStatus != null) {
										MyApplication.statusMaps.put(
												apkStatus.getPackageName(), "");
									}
								}
							}

							@Override
							public void onDeleteDownloadFilePrepared(
									DownloadFileInfo downloadFileInfo) {
							}

							@Override
							public void onDeleteDownloadFileFailed(
									DownloadFileInfo downloadFileInfo,
									DeleteDownloadFileFailReason failReason) {
								// On failure the button shows the failure text instead of a
								// download state, so the user can see the entry still exists.
								ToastUtils.showToast(context,
										context.getString(R.string.delno));
								detail_download.setText(context
										.getString(R.string.delno));
								pd.dismiss();
							}
						});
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
	 * 此处为点击下载按钮时区分应用的安装位置，进入不同方法实现应用下载、安装或打开
	 */
	public static void aliveDownClick(Context context, TextView tv_install,
			ApkStatus apkStatus, GameDetailItem item) {
		// Every field starts empty and is filled from apkStatus first, otherwise from item, the
		// same priority the rest of the class uses.
		String apkName = "";
		String myVersion = "";
		String mytype = "";
		String use_model = "";
		String design = "";
		String packageName = "";
		String ishopen = "";
		String types = "";
		if (apkStatus != null) {
			myVersion = apkStatus.getVersion();
			mytype = apkStatus.getType() + "";
			use_model = apkStatus.getUse_model();
			apkName = apkStatus.getFilename();
			if (apkName == null || apkName.length() == 0) {
				apkName = apkStatus.getApkName();
			}
			design = apkStatus.getDesign();
			packageName = apkStatus.getPackageName();
			 ishopen = apkStatus.getRobot_type();
			types = apkStatus.getType();
		} else if (item != null) {
			myVersion = item.getVersion();
			mytype = item.getModel_id() + "";
			use_model = item.getUse_model();
			apkName = Parse.getInstance().isNull(item.getApk_url());
			design = item.getInstall_position();
			packageName = item.getPackage_name();
			ishopen = item.getRobot_type()+"";
			types = item.getModel_id()+"";
		}

		// 4 安装位置为机器人的应用
		if (design.equals("1")) {
			String textStr = tv_install.getText().toString();

			// 5 根据按钮文字区分打开、安装或下载
			if (textStr.equals(context.getString(R.string.open))) {// 打开
				// 6 打开app
				if(ishopen!=null&&ishopen.equals("1")){
					gotobrain(context , packageName,types);
				}else{
					L.e("quhw", "打开机器人应用："+packageName);
					int brainVersion = TCPAsyncTask.getAsyncTask().getBrainVersion();
					// Versions above 10000 open the file on the robot, and -1 does nothing. Any
					// other value shows a one-button notice with the brain_no_update text.
					if(brainVersion > 10000){
						MyUtils.getInstance().openRobotFile(packageName);
					}else if(brainVersion != -1){
						//弹出提示框
						LayoutInflater inflater = (LayoutInflater) context
								.getSystemService(context.LAYOUT_INFLATER_SERVICE);
						View viewdialog = inflater.inflate(R.layout.comment_dialog, null);
						final BaseDialog dialog = new BaseDialog(context);
						dialog.setContentView(viewdialog);
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
						WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
						params.width = context.getResources().getDimensionPixelSize(R.dimen.y910);
						params.height = context.getResources().getDimensionPixelSize(R.dimen.y480);
						dialog.getWindow().setAttributes(params);
						TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
						TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
						tv_message.setText( context.getResources().getString(R.string.brain_no_update));
						tv_submit.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
			} else if (textStr.equals(context.getString(R.string.down_success))
					|| textStr.equals(context
							.getString(R.string.robot_update_version))) {

				// A finished download or a robot update label installs to the robot through
				// ScanUtils, passing version, model type, use model and package so the install can
				// be matched.
				ScanUtils su = new ScanUtils(context);
				su.installRobot(apkName, myVersion, tv_install, mytype,
						use_model, null, null, packageName);
			} else {
				// Any other label on a robot app goes through the compatibility check before
				// downloading.
				isCompat(context, item, apkStatus, tv_install);
			}

		} else {
			String textStr = tv_install.getText().toString();
			// Phone apps use the same label rules as the offline path: finished means install, and
			// "open" means launch.
			if (textStr.equals(context.getString(R.string.down_success))) {
				ScanUtils su = new ScanUtils(context);
				su.apkDownload(apkName, packageName, null);
			} else if (textStr.equals(context.getString(R.string.open))) {
				// 安装到手机上的app
				goApp(context, packageName);
			} else if (mytype.equals("0")) {
				// 类型为'0',代表兼容所有机器人，直接下载
				AppIntent.downStart(context, item, apkStatus,
						tv_install);
			} else if (use_model.length() > 0) {
				// A non-empty use-model list sends the app through isCompat, which compares it
				// with the connected robot.
				isCompat(context, item, apkStatus, tv_install);
			} else {
				boolean isKeep = TCPAsyncTask.getAsyncTask()
						.getKeepLiveConnetState();

				if (isKeep) {

					String robotBigType = ScanQRAsyncTask.getAsyncTask()
							.getType()
							+ "";
					if (mytype.equals(robotBigType)) {

						AppIntent.downStart(context, item, apkStatus,
								tv_install);

					} else {
						AppIntent.downStart(context, item, apkStatus,
								tv_install);
					}
				} else {
					AppIntent.downStart(context, item, apkStatus, tv_install);
				}
			}
		}
	}

	/**
	 * @Title: gotobrain
	 * @Description: 打开大脑应用，打开失败时提示下载
	 * @param @param context
	 * @param @param packageName
	 * @param @param types 参数
	 * @return void 返回类型
	 * @throws
	 */
	public static void gotobrain(Context context, String packageName, String types) {
		try {
			Map<String, String> inimap = new HashMap<String, String>();
			String types1 = "";
			// Type "2" maps to folder "M" and everything else to "H". For example, type "1" for
			// package p reads <external storage>/…/braind/H/p/Config.ini.
			if (types.equals("2")) {
				types1 = "M";
			} else {
				types1 = "H";
			}

			String filepath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "dalmelia/brain/braind/"
					+ types1
					+ "/"
					+ packageName
					+ "/Config.ini";

			// 获取ini文件中的信息。
			inimap = Parse.getInstance().getInfoINIByZipName(filepath);
			if (inimap != null && inimap.size() > 0) {
				String ip = "";
				boolean isConnect = TCPAsyncTask.getAsyncTask()
						.getKeepLiveConnetState();
				// The robot IP is added only while the keep-alive connection is up; otherwise the
				// URI ends with an empty "ip=".
				if (isConnect) {
					ip = ScanQRAsyncTask.getAsyncTask().getRobotIP();
				}
				String uristring = Parse.getInstance().isNull(
						inimap.get("urlname"))
						+ "://"
						+ context.getPackageName()
						+ "?game="
						+ packageName
						+ "&type=" + MyApplication.NOW_ROBOT_MENU_TYPE_SCAN + "&ip=" + ip;
				Intent viewIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(uristring));
				// REORDER_TO_FRONT brings an already running activity forward instead of stacking
				// a new copy. The action extra tells the target which package launched it.
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				viewIntent.putExtra("action", context.getPackageName());
				context.startActivity(viewIntent);
			}

		} catch (Exception e) {
			// 打开失败时提示下载对应的大脑应用
			String titlecontent = context.getResources().getString(
					R.string.donthbrian);

			ApkStatus apkstatus = null;
			// The brain app to offer is chosen by the same "2" rule as the folder letter above,
			// and its database record decides the next step.
			if (types.equals("2")) {// 判断哪个script机器人
				titlecontent = titlecontent
						+ context.getResources().getString(R.string.aokeliusis);
				apkstatus = DatabaseHelper.querypackagename("com.dalmelia.learn.mbrain");
			} else {
				titlecontent = titlecontent
						+ context.getResources().getString(
								R.string.zhumulangmas);
				apkstatus = DatabaseHelper.querypackagename("com.dalmelia.learn.hbrain");
			}
			boolean isdownload = false;
			if (apkstatus != null) {
				String status = apkstatus.getStatus();
				// A stored record with status "2" is handed to ScanUtils.apkDownload with the
				// assembled message. Any other status only shows a toast, using mcontexts, the
				// Context kept by the last detail or search request.
				if (status != null && status.equals("2")) {
					titlecontent = titlecontent
							+ context.getResources().getString(
									R.string.donthbrian2);
					ScanUtils su = new ScanUtils(context);
					su.apkDownload(apkstatus.getApkName(),
							apkstatus.getPackageName(), titlecontent);
				} else {
					ToastUtils.showToast(mcontexts,
							context.getResources().getString(R.string.dowloading));
				}
			} else {
				// With no record at all, the brain app has never been downloaded, so a dialog
				// offers to fetch it.
				isdownload = true;
			}

			if (isdownload) {
				titlecontent = titlecontent
						+ context.getResources().getString(R.string.donthbrian1);
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(context.LAYOUT_INFLATER_SERVICE);
				View viewdialog = inflater.inflate(R.layout.dialog_double, null);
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
				final TextView tv_cancel = (TextView) viewdialog
						.findViewById(R.id.tv_cancel);
				final TextView tv_submit = (TextView) viewdialog
						.findViewById(R.id.tv_submit);
				tv_message.setText(titlecontent);

				tv_submit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirm requests the brain app's details by package. mHandler receives
						// the reply and passes the rebuilt item to downStart.
						dialog.dismiss();
						if (types.equals("2")) {// 判断哪个script机器人
							downloadappforpackage(context,
									"com.dalmelia.learn.mbrain");
						} else {
							downloadappforpackage(context,
									"com.dalmelia.learn.hbrain");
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
		}
	}

	/** 此处弹框提示当前的机器人与app的类型不适配，确认后仍然下载 **/
	public static void TypeIsCompatDialog(final Context context,
			final GameDetailItem item, final ApkStatus apkStatus,
			String bigType, String use_model, String robotType,
			final TextView tv_install) {
		// Builds the same fixed-size two-button dialog used elsewhere, here to warn that the app's
		// supported models do not include the connected robot.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View viewdialog = inflater.inflate(R.layout.dialog_double, null);
		final BaseDialog dialog = new BaseDialog(context);
		dialog.setContentView(viewdialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = context.getResources().getDimensionPixelSize(
				R.dimen.y910);
		params.height = context.getResources().getDimensionPixelSize(
				R.dimen.y480);
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

		TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
		TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
		TextView tv_message = (TextView) viewdialog
				.findViewById(com.dalmelia.apdemo.R.id.tv_message);
		// When a big type is known, the robot type code is converted to a display name through
		// ChatType.
		if (bigType != null) {
			ChatType chat = new ChatType(context);
			robotType = chat.chatType(robotType, bigType);
		}

		String shiyongstr = "";
		// Each use-model code is converted to a name and joined with commas. For example, "3,5"
		// becomes "<name of 3>,<name of 5>". A value without a comma gives one element and takes
		// the single-name branch.
		String[] useTypes = use_model.split(",");
		if (useTypes.length > 1) {
			for (int i = 0; i < useTypes.length; i++) {
				if (i > 0 && i < useTypes.length) {
					shiyongstr = shiyongstr
							+ ","
							+ new ChatType(context).chatType(useTypes[i],
									bigType);
				} else {
					shiyongstr = shiyongstr
							+ new ChatType(context).chatType(useTypes[i],
									bigType);
				}
			}
		} else if (useTypes.length > 0) {
			shiyongstr = new ChatType(context).chatType(useTypes[0], bigType);
		}
		// The message joins the three type_compare strings around the supported list and the robot
		// name. Scrolling is turned on because a long model list can exceed the fixed dialog
		// height.
		tv_message
				.setText(context.getResources().getString(R.string.type_compare_1)
						+ shiyongstr
						+ ","
						+ context.getResources().getString(
								R.string.type_compare_2)
						+ robotType
						+ ","
						+ context.getResources().getString(R.string.type_compare_3));
		tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Confirm downloads anyway through downStart, and cancel just closes the dialog.
		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				downStart(context, item, apkStatus, tv_install);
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
	 * @Title: downText
	 * @Description: 获取当前应用是否有版本更新的接口
	 * @param @param packageName
	 * @param @param version_code 参数
	 * @return void 返回类型
	 * @throws
	 */

	public void downText(final String packageName, final String version_code) {
		// The request runs on its own thread. Only an HTTP 200 reply reaches the handler, as
		// message 1. Any error is swallowed, so the button keeps its current label.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The server is asked whether this package has a release newer than version_code.
				String url = "http://admin.apps.example:81/api/appstore/apps/updateandnews?package_name="
						+ packageName + "&version_code=" + version_code;
				HttpGet httpRequest = new HttpGet(url);
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String jsonResult;

						jsonResult = EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8");
						JSONObject paramjson = new JSONObject(jsonResult);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = paramjson;
						handle.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * @Title: downTextisUpdate
	 * @Description: 获取当前应用是否有版本更新，请求失败时显示为打开
	 * @param @param packageName
	 * @param @param version_code
	 * @param @param context 参数
	 * @return void 返回类型
	 * @throws
	 */
	public void downTextisUpdate(final String packageName, final String version_code, Context context) {
		// Same request as downText, but the reply is posted as message 2, and a failure sets the
		// button to "open" instead of leaving it unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://admin.apps.example:81/api/appstore/apps/updateandnews?package_name="
						+ packageName + "&version_code=" + version_code;
				HttpGet httpRequest = new HttpGet(url);
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String jsonResult;

						jsonResult = EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8");
						JSONObject paramjson = new JSONObject(jsonResult);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = paramjson;
						handle.sendMessage(msg);
					}
				} catch (Exception e) {
					// 界面只能在创建它的线程上修改
					handle.post(new Runnable() {
						@Override
						public void run() {
							detail_download.setText(mContext.getString(R.string.open));
							detail_download.setTextColor(mContext.getResources()
									.getColor(R.color.open));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * @Title: downTextforName1
	 * @Description: 根据应用名称搜索应用并下载
	 * @param @param appname
	 * @param @param context 参数
	 * @return void 返回类型
	 * @throws
	 */
	public static void downTextforName1(String appname, Context context) {
		// Search form for a single page of results filtered by app name. The reply is delivered to
		// mHandler under the same what values it switches on, so the first result object is
		// handled like a detail reply.
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("page_num", "10");
		mapPost.put("use_system", "1");
		mapPost.put("category_id", "");
		mapPost.put("use_model", "");
		mapPost.put("install_position", "120");
		mapPost.put("app_name", appname);
		mapPost.put("page", "1");
		String url = "http://admin.apps.example:81/api/v3/apps/apps/search";
		// mcontexts must be set before the request, because the static handler has no other way to
		// reach a Context when the reply arrives.
		mcontexts = context;
		new PostDataThread(context, url, mapPost, mHandler, 32768, 39321).start();
	}

	/**
	 * Created as a field, this Handler is bound to the Looper of the thread that constructs the
	 * AppIntent, so instances must be built on a thread with a Looper, normally the main thread.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				JSONObject obj2 = (JSONObject) msg.obj;
				// A code of "1" inside data marks an update: the button turns to the update label
				// and colour, the update icon is shown if bound, and statusMaps stores the update
				// label so lists can restore it. Parse and lookup errors are ignored.
				if (obj2 != null) {
					try {
						JSONObject array = obj2.getJSONObject("data");
						if (array != null) {
							/** {"data":{"code":"0"},"status":1} **/
							if (Parse.getInstance().isNull(array.get("code"))
									.equals("1")) {

								// 显示更新状态
								detail_download.setText(mContext
										.getString(R.string.down_update_version));
								detail_download.setTextColor(mContext
										.getResources().getColor(
												R.color.update));
								if (iv_update != null) {
									iv_update.setVisibility(View.VISIBLE);
								}

								MyApplication.statusMaps
										.put(packagename,
												mContext.getString(R.string.down_update_version));
							}
						}
					} catch (Exception e) {
					}
				}
				break;
			// This what value only logs a timeout and changes nothing on screen.
			case 39321:
				Log.d("timeout", "time_out");
				break;
			case 2:
				JSONObject obj3 = (JSONObject) msg.obj;
				if (obj3 != null) {
					try {
						JSONObject array = obj3.getJSONObject("data");
						if (array != null) {
							/** {"data":{"code":"0"},"status":1} **/
							if (Parse.getInstance().isNull(array.get("code"))
									.equals("1")) {

								// 显示更新状态
								detail_download.setText(mContext
										.getString(R.string.down_update_version));
								detail_download.setTextColor(mContext
										.getResources().getColor(
												R.color.update));
								if (iv_update != null) {
									iv_update.setVisibility(View.VISIBLE);
								}

								// Unlike case 1, the cached status is copied from the button's
								// text just set, which is the same update label.
								MyApplication.statusMaps.put(packagename,
										detail_download.getText().toString());
							}
						}
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	};

	/**
	 * Binds one button, its update icon and the app's identity so the update handler knows which
	 * view and which statusMaps key to change.
	 */
	public AppIntent(Context mContext, TextView detail_download,
			String design, String appName, String apkName, String packagename,
			ImageView iv_update) {
		this.detail_download = detail_download;
		this.mContext = mContext;
		this.design = design;
		this.appName = appName;
		this.apkName = apkName;
		this.packagename = packagename;
		this.iv_update = iv_update;
	}

	public void downStatus() {
	}

	/**
	 * Blocking call that must run off the main thread, since Android rejects network I/O there. It
	 * returns false on any non-200 reply, parse error or exception.
	 */
	public static boolean netIsUpdate(String packageName, String version) {
		boolean isUpdate = false;
		String url = "http://file.apps.example:81/api/appstore/apps/updateandnews?package_name="
				+ packageName + "&version=" + version;
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String jsonResult;

				jsonResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				JSONObject paramjson = new JSONObject(jsonResult);
				JSONObject data = paramjson.optJSONObject("data");
				// The code is read from a nested data object when present, otherwise from the top
				// level. For example, {"data":{"code":"1"}} and {"code":"1"} both return true.
				String code = data != null ? data.optString("code") : paramjson.optString("code");
				String appfilename = paramjson.optString("appfilename");
				if (code.equals("1")) {
					isUpdate = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isUpdate;
	}

	public static void isCompat(final Context context2,
			final GameDetailItem item, final ApkStatus apkStatus,
			final TextView tv_install) {
		// Without the keep-alive connection there is no robot type to compare, so the download
		// starts directly.
		boolean isConnect = TCPAsyncTask.getAsyncTask()
				.getKeepLiveConnetState();
		if (isConnect) {
			// The connected robot's type is compared as a string with the app's use-model entries.
			String robotType = ScanQRAsyncTask.getAsyncTask()
					.getConnectedRobotType() + "";
			String use_model = "";
			String appClass = "";
			if (item != null) {
				use_model = item.getUse_model();
				appClass = item.getModel_id() + "";
				appClass = item.getModel_id() + "";
			} else if (apkStatus != null) {
				use_model = apkStatus.getUse_model();
				appClass = apkStatus.getType() + "";
				appClass = apkStatus.getType() + "";
			}

			String robotBigType = ScanQRAsyncTask.getAsyncTask().getType() + "";
			List<String> brains = new ArrayList<String>();
			brains.add("1");
			brains.add("9");
			brains.add("8");
			// Model type "0" means the app suits every robot, so no comparison is made.
			if (appClass.equals("0")) {
				downStart(context2, item, apkStatus, tv_install);// 类型为'0',代表兼容
																	// 所有机器人
			} else {
				// 判断此时是否适配接口
				boolean isok = false;
				// For a list such as "3,7" with robot type "7", the loop finds a match. A single
				// value must equal the robot type exactly.
				String[] sylist = use_model.split(",");
				if (sylist.length > 1) {
					for (int i = 0; i < sylist.length; i++) {
						if (sylist[i].equals(robotType)) {
							isok = true;
							break;
						}
					}
				} else {
					if (robotType.equals(use_model)) {
						isok = true;
					}
				}
				if (isok) {
					downStart(context2, item, apkStatus, tv_install);
				} else {
					// app和机器人类型不适配时仍然下载
					if (robotBigType.equals("1") && appClass.equals("1")) {
						downStart(context2, item, apkStatus, tv_install);
					} else if (robotType.equals("2") && appClass.equals("2")) {
						downStart(context2, item, apkStatus, tv_install);
					} else {
						downStart(context2, item, apkStatus, tv_install);
					}

				}
			}
		} else {
			downStart(context2, item, apkStatus, tv_install);
		}
	}

	/**
	 * @Title: downStart
	 * @Description: 下载apk（apk下载调用接口）
	 * @param @param context2
	 * @param @param item
	 * @param @param apkStatus 参数
	 * @return void 返回类型
	 * @throws
	 */
	public static void downStart(Context context2, GameDetailItem item,
			ApkStatus apkStatus, TextView tv_install) {
		// A login is needed only when a detail item says is_login is 1 and no user is logged in.
		// ApkStatus-only calls skip the check.
		boolean isloginbool = true; 
		if (item != null) {
			int islogin = Parse.getInstance().parseInt(item.getIs_login());
			if (islogin == 1) {
				if (LoginUtils.isUserLogin(context2)) {

				} else {
					isloginbool = false;
				}
			}
			if (isloginbool) {
				if (item != null) {
					String apkName = "";
					String apk_url = Parse.getInstance().isNull(
							item.getApk_url());
					if (apk_url.length() > 0) {
						String[] apkNames = apk_url.split("/");
						if (apkNames.length > 4) {
							apkName = apkNames[apkNames.length - 1];
						} else {
							apkName = apk_url;
						}
					}
					// 将数据添加到数据库apk，用于连接中
					if(tv_install!=null){//传入了按钮时才更新显示
						tv_install.setText(context2
								.getString(R.string.down_connecting));
						tv_install.setTextColor(context2.getResources().getColor(
								R.color.blues));
					}
					
					// The database row is written before the download starts so the record already
					// exists while the download is connecting. It stores the short file name,
					// while FileDownloader is started with the full URL.
					DatabaseHelper.add(item.getSku() + "", apkName, item.getModel_id()
							+ "", item.getInstall_position(), null, item.getVersion(),
							item.getIcon_url(), item.getPackage_name(), item.getApp_name(),
							item.getUse_model(), apk_url, item.getRobot_type()
									+ "", item.getVersion_code() + "");
					FileDownloader.start(""
							+ Parse.getInstance().isNull(item.getApk_url()));
					// Adding the package to the shared map and list is what other screens read to
					// know a download is running.
					MyApplication.downloadlistmap.put(item.getPackage_name(), item);
					MyApplication.downloadlist.add(item.getPackage_name());
				}

				// Clears any download kept pending from an earlier login prompt.
				MyApplication.downItem = null;
				MyApplication.downApkStatus = null;
			} else {
				// The pending item and status are kept in MyApplication so the download can be
				// resumed after login. The cast requires context2 to be an Activity.
				MyApplication.downItem = item;
				MyApplication.downApkStatus = apkStatus;
				LoginUtils.gotoCenterActivity((Activity) context2, "1", "702", MyUtils.getVersionName(context2));
			}
		} else {// 没有应用详情时，按包名重新获取详情后下载
			// This path needs a non-null apkStatus. Its file name decides whether an existing
			// download is resumed or a new one started, both after fetching fresh details by
			// package.
			String oldapkName = apkStatus.getFilename();
			DownloadFileInfo downloadFileInfo = FileDownloader
					.getDownloadFile(oldapkName + "");
			if (downloadFileInfo != null) {// 已有下载记录，获取详情后继续下载
				downloadappforpackage1(context2, apkStatus.getPackageName());
			} else {
				// 没有下载记录，获取详情后重新下载
				downloadappforpackage(context2, apkStatus.getPackageName());
			}
			MyApplication.downItem = null;
			MyApplication.downApkStatus = null;
		}
	}

	/**
	 * @Title: downloadappforpackage
	 * @Description: 根据包名获取应用详情并下载
	 * @param @param context
	 * @param @param packagename 参数
	 * @return void 返回类型
	 * @throws
	 */
	public static void downloadappforpackage(Context context, String packagename) {
		// The reply reaches mHandler as a detail response, which rebuilds the item and calls
		// downStart with no button, so the login check and database write still apply.
		String url = "http://admin.apps.example:81/api/v3/apps/detail";
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("package_name", packagename);
		mcontexts = context;
		new PostDataThread(context, url, mapPost, mHandler, 32768, 39321).start();
	}

	/**
	 * @Title: downloadappforpackage1
	 * @Description: 根据包名获取应用详情并继续已有的下载
	 * @param @param context
	 * @param @param packagename 参数
	 * @return void 返回类型
	 * @throws
	 */
	public static void downloadappforpackage1(Context context, String packagename) {
		String url = "http://admin.apps.example:81/api/v3/apps/detail";
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("package_name", packagename);
		mcontexts = context;
		// Uses a different success code, so the reply only restarts FileDownloader and re-adds the
		// shared list entries without writing a new database row or checking login.
		new PostDataThread(context, url, mapPost, mHandler, 26760, 39321).start();
	}

	/**
	 * Static Handler bound to the Looper of the thread that loads this class. It serves every
	 * pending detail or search request and uses whichever Context was stored last in mcontexts.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 32768:
				JSONObject appobj = (JSONObject) msg.obj;
				if (appobj != null) {
					try {
						JSONObject array = appobj.getJSONObject("data");
						if (array != null) {
							GameDetailItem gameDetailItem = new GameDetailItem();
							// Each field is read with Parse helpers: isNull for string fields and
							// parseInt for numeric ones. A missing key makes JSONObject.get throw,
							// and the exception is only logged, so no download starts.
							gameDetailItem.setSku(Parse.getInstance().isNull(
									array.get("sku")));
							gameDetailItem.setPackage_name(Parse.getInstance()
									.isNull(array.get("package_name")));
							gameDetailItem.setApk_url(Parse.getInstance()
									.isNull(array.get("apk_url")));
							gameDetailItem.setVersion(Parse.getInstance()
									.isNull(array.get("version")));
							gameDetailItem.setFile_size(Parse.getInstance()
									.isNull(array.get("file_size")));
							gameDetailItem.setDown_count(Parse.getInstance()
									.parseInt(array.get("down_count")));
							gameDetailItem.setStar(Parse.getInstance()
									.parseInt(array.get("star")));
							gameDetailItem.setUse_model(Parse.getInstance()
									.isNull(array.get("use_model")));
							gameDetailItem.setIcon_url(Parse.getInstance()
									.isNull(array.get("icon_url")));
							gameDetailItem.setDetail(Parse.getInstance()
									.isNull(array.get("detail")));
							gameDetailItem.setCreator(Parse.getInstance()
									.isNull(array.get("creator")));
							gameDetailItem.setApp_name(Parse.getInstance()
									.isNull(array.get("app_name")));
							gameDetailItem.setInstall_position(Parse
									.getInstance().isNull(
											array.get("install_position")));
							gameDetailItem.setCategory_name(Parse.getInstance()
									.isNull(array.get("category_name")));
							gameDetailItem.setCategory_id(Parse.getInstance()
									.isNull(array.get("category_id")));
							gameDetailItem.setModel_id(Parse.getInstance()
									.isNull(array.get("model_id")));

							gameDetailItem.setIs_login(Parse.getInstance()
									.parseInt(array.get("is_login")));
							gameDetailItem.setRobot_type(Parse.getInstance()
									.parseInt(array.get("robot_type")));
							gameDetailItem.setVersion_code(Parse.getInstance()
									.parseInt(array.get("version_code")));
							// No button and no ApkStatus are passed, so downStart takes the detail
							// path. If login is required, mcontexts is cast to Activity.
							AppIntent.downStart(mcontexts, gameDetailItem, null,null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 26760:
				JSONObject appobj1 = (JSONObject) msg.obj;
				if (appobj1 != null) {
					try {
						JSONObject array = appobj1.getJSONObject("data");
						if (array != null) {
							GameDetailItem gameDetailItem = new GameDetailItem();
							gameDetailItem.setSku(Parse.getInstance().isNull(
									array.get("sku")));
							gameDetailItem.setPackage_name(Parse.getInstance()
									.isNull(array.get("package_name")));
							gameDetailItem.setApk_url(Parse.getInstance()
									.isNull(array.get("apk_url")));
							gameDetailItem.setVersion(Parse.getInstance()
									.isNull(array.get("version")));
							gameDetailItem.setFile_size(Parse.getInstance()
									.isNull(array.get("file_size")));
							gameDetailItem.setDown_count(Parse.getInstance()
									.parseInt(array.get("down_count")));
							gameDetailItem.setStar(Parse.getInstance()
									.parseInt(array.get("star")));
							gameDetailItem.setUse_model(Parse.getInstance()
									.isNull(array.get("use_model")));
							gameDetailItem.setIcon_url(Parse.getInstance()
									.isNull(array.get("icon_url")));
							gameDetailItem.setDetail(Parse.getInstance()
									.isNull(array.get("detail")));
							gameDetailItem.setCreator(Parse.getInstance()
									.isNull(array.get("creator")));
							gameDetailItem.setApp_name(Parse.getInstance()
									.isNull(array.get("app_name")));
							gameDetailItem.setInstall_position(Parse
									.getInstance().isNull(
											array.get("install_position")));
							gameDetailItem.setCategory_name(Parse.getInstance()
									.isNull(array.get("category_name")));
							gameDetailItem.setCategory_id(Parse.getInstance()
									.isNull(array.get("category_id")));
							gameDetailItem.setModel_id(Parse.getInstance()
									.isNull(array.get("model_id")));

							gameDetailItem.setIs_login(Parse.getInstance()
									.parseInt(array.get("is_login")));
							gameDetailItem.setRobot_type(Parse.getInstance()
									.parseInt(array.get("robot_type")));
							gameDetailItem.setVersion_code(Parse.getInstance()
									.parseInt(array.get("version_code")));
							// Resumes the existing download from the fetched URL and re-registers
							// the package in the shared map and list.
							String downurl = gameDetailItem.getApk_url()+"";
							FileDownloader.start(""+ downurl);
							MyApplication.downloadlistmap.put(gameDetailItem.getPackage_name(), gameDetailItem);
							MyApplication.downloadlist.add(gameDetailItem.getPackage_name());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// A failed request is only logged; the button keeps whatever label it had.
			case 39321:
				Log.i("download", "下载失败，服务器数据异常");
				break;
			}
			// The base handler runs after the switch, so the cases above always run first.
			super.handleMessage(msg);
		}
	};

	/**
	 * Reduces a URL to its file name with the same more-than-four-parts rule as downStart, then
	 * finds the database record by file name and checks whether its package is installed. It
	 * returns false when no record exists.
	 */
	public static boolean apkisinstall(Context context2, String apkNamess) {
		if (apkNamess.length() > 0) {
			String[] apkNames = apkNamess.split("/");
			if (apkNames.length > 4) {
				apkNamess = apkNames[apkNames.length - 1];
			}
		}
		boolean isinstall = false;
		if (apkNamess != null && apkNamess.length() > 0) {
			ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
			if (apkStatus != null) {
				isinstall = isAppInstalled(context2, apkStatus.getPackageName());
			}
		}

		return isinstall;
	}

	/**
	 * Any exception from the package lookup, not only a missing package, is reported as not
	 * installed.
	 */
	private static boolean isAppInstalled(Context mContext, String uri) {
		boolean installed = false;
		try {
			mContext.getPackageManager().getPackageInfo(uri,
					PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (Exception e) {
			installed = false;
		}

		return installed;
	}

}
