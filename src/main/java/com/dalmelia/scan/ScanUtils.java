/*
 * Provides the UI steps for working with a connected robot: choosing the header icon from the
 * connection state, confirming and ending the connection, starting a QR scan, offering to install
 * a downloaded APK on the phone, and sending an APK to the robot. Most public methods first read
 * TCPAsyncTask's keep-alive state and branch on it. The dialogs follow one pattern: inflate, show,
 * then size the window from dimension resources and replace its background. installRobot checks
 * the robot's type against the app's allowed models and then hands off to transFile. transFile
 * owns the progress dialog and a wake lock, and its send callbacks update the progress, reconnect
 * and refail fields.
 */
package com.dalmelia.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.activity.DownloadAllActivity;
import com.dalmelia.activity.MainActivity;
import com.dalmelia.activity.MoreActivity;
import com.dalmelia.activity.SearchActivity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendBroadcastThread;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.apdemo.view.BaseDialog;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.utils.CommonUtils;
import com.dalmelia.utils.GetApkVersion;
import com.dalmelia.utils.ToastUtils;

import java.util.List;

/**
 * Implements Contants so that FILE_DOWNLOAD_PATH can be used unqualified when building local APK
 * paths.
 */
public class ScanUtils implements Contants {

	/** 更新进度条 */
	private ProgressBar mProgressBar;

	/**
	 * Progress dialog from the latest transFile call; the send callbacks dismiss it, and a new
	 * call replaces it.
	 */
	private Dialog mDownDialog;
	/**
	 * Used for every inflation, resource lookup, PackageManager query and startActivity call in
	 * this class.
	 */
	Context context;
	/**
	 * Last whole percent from updateProgress, truncated from the float; mHandler also reads it.
	 */
	private int progress;
	/**
	 * Cleared when installRobot starts, and set true when transFile begins and when a
	 * transfer-failure dialog is shown.
	 */
	private boolean reconnect = false;
	/**
	 * Message code that makes mHandler copy progress into the bar and its text.
	 */
	private static final int TRANS = 0x0110;
	private TextView proTxt;
	/**
	 * Set true by onSuccess and cleared by installRobot and by every updateProgress; onFailure
	 * reads it to ignore failures that arrive after a success.
	 */
	private boolean refail = false;

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * ScanUtils. TRANS needs mProgressBar and proTxt, which transFile sets; before that they are
	 * null.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANS:
				mProgressBar.setProgress(progress);
				proTxt.setText(progress + "%");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps the context for all later dialog and package work; nothing else is set up here.
	 */
	public ScanUtils(Context context) {
		this.context = context;
	}

	/**
	 * 扫一扫 和 取消关闭
	 * @param image
	 */
	public void scanBool(ImageView image ) {
		// When connected, the icon shows the robot's category. When not connected, the back icon
		// is shown and the shared robotFiles list is emptied.
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
		    
             // The scan task's type is parsed to an int and mapped to a category string. Any
             // result other than "1" to "5" falls to the generic icon.
             int smalltype = Parse.getInstance().parseInt(ScanQRAsyncTask.getAsyncTask().getType());
           String type =new ChatType(context).chatTypeSmalltoBig(smalltype);
           
            if (type.equals("1")) {
                image.setImageResource(R.drawable.home_top_left_c);
            } else if (type.equals("2")) {
                image.setImageResource(R.drawable.home_top_left_m);
            } else if (type.equals("3")) {
                image.setImageResource(R.drawable.home_top_left_h);
            } else if (type.equals("4")) {
                image.setImageResource(R.drawable.home_top_left_noclick);
            } else if (type.equals("5")) {
                image.setImageResource(R.drawable.home_top_left_af);
            } else {
                image.setImageResource(R.drawable.home_top_left_others);
            }
		} else {
			 image.setImageResource(R.drawable.nbtn_back_right);
			 MyApplication.robotFiles.clear();
		}
	}
	/**
	 * 扫一扫 和 取消关闭
	 * @param image
	 */
	public void scanClose(ImageView image,String activity) {
		// Does nothing while disconnected. Otherwise it asks for confirmation before tearing down
		// the link.
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			     LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View viewdialog = inflater.inflate(R.layout.dialog_double, null);
				final BaseDialog dialog = new BaseDialog(context);
				dialog.setContentView(viewdialog);
				dialog.show();
				// The size is applied after show(), using the y910 by y480 dimensions; the later
				// dialogs use the same sequence.
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = context.getResources().getDimensionPixelSize(
						R.dimen.y910);
				params.height = context.getResources().getDimensionPixelSize(
						R.dimen.y480);
				dialog.getWindow().setAttributes(params);
				// A BitmapDrawable with no bitmap takes the place of the window's default
				// background.
				dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

				TextView tv_message = (TextView) viewdialog
						.findViewById(com.dalmelia.apdemo.R.id.tv_message);
				TextView tv_cancel = (TextView) viewdialog
						.findViewById(R.id.tv_cancel);
				TextView tv_submit = (TextView) viewdialog
						.findViewById(R.id.tv_submit);
				tv_message.setText(context.getResources().getString(
						R.string.close_connect));

				tv_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Shared state is flagged and cleared before disConnect runs, so the
						// screen refreshed below sees an empty file list.
						MyApplication.refreshdata=true;
						MyApplication.robotFiles.clear();
					    disConnect();
						image.setImageResource(R.drawable.nbtn_back_right);
						// The caller names its screen with a fixed string, and that screen's
						// static instance is refreshed. An unmatched name skips the refresh; a
						// null name throws here.
						if (activity.equals("searchactivity")) {
							SearchActivity.search.refresh();
						} else if (activity.equals("mainactivity")) {
							MainActivity.main.refresh();
						} else if (activity.equals("downloadactivity")) {
							DownloadAllActivity.down.refresh();
						} else if (activity.equals("moreactivity")) {
							MoreActivity.more.refresh();
						}else if (activity.equals("appdetailactivity")) {
							AppDetailsActivity.detail.refresh();
						}
					}
				});
				tv_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		}
	}
	/**
	 * Order matters: the TCP link closes first, then the UDP broadcast sockets. Auto-reconnect is
	 * turned off in both GlobalConfig and the scan task before scanning stops, so nothing reopens
	 * the link.
	 */
	public void disConnect() {
		// 关闭当前页面的长连接
		TCPAsyncTask.getAsyncTask().close();
		// 关闭UDP广播扫描
		SendBroadcastThread.getBroadcastThread().closeAllSocket();
		// 停止自动连接
		GlobalConfig.IS_CONNECT_AGAIN = false;
		ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
		// 关闭扫码
		ScanQRAsyncTask.getAsyncTask().closeScan();
	}
	/**
	 * 开启扫描
	 */
	public void scanStart(){
		// Only starts a scan when no keep-alive connection exists; a connected call does nothing.
		if (!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			String version = GetApkVersion
					.getAppVersionCodeorName(context, 0);
			String scanmenuid = MyApplication.NOW_ROBOT_MENU_TYPE_SCAN;
			// -1 marks a menu id that is not numeric. Such an id is caught, left as it is, and
			// still checked for "9" and "24" below.
			int nRobotSubType = -1;
			try {
				nRobotSubType = Integer.parseInt(scanmenuid);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			if (nRobotSubType != -1) {
				// Subtypes 14, 15, 16 and 18 are treated as menu type 2. For example, "16" becomes
				// "2" before setType.
				if (nRobotSubType == 14 || nRobotSubType == 15 || nRobotSubType == 16|| nRobotSubType == 18) {
					scanmenuid = String.valueOf(2);
				}
			}
			String categoryId = MyApplication.NOW_ROBOT_TYPE;
			// A type is set only when both the robot type and the menu id are non-empty. Otherwise
			// the scan starts without a type, and a null robot type throws here.
			if (categoryId.length() > 0 && scanmenuid.length() > 0) {
				// Menu ids 9 and 24 take the saved "checkctype" preference instead. If that
				// preference is missing it becomes "", and the scan starts with no type set.
				if (scanmenuid.equals("9") || scanmenuid.equals("24")) {
					scanmenuid = context.getSharedPreferences("robotfile",
							Context.MODE_PRIVATE).getString(
							"checkctype", "");
				}
				// A non-empty id that is not numeric, such as a stored preference, throws
				// NumberFormatException here, because no catch surrounds it.
				if (scanmenuid.length() > 0) {
					ScanQRAsyncTask.getAsyncTask().setType(
							Integer.parseInt(scanmenuid));
				}
				// Both branches call startScan(8, version); they differ only in whether setType
				// ran first.
				ScanQRAsyncTask.getAsyncTask().startScan(8, version);
			} else {
				ScanQRAsyncTask.getAsyncTask().startScan(8, version);
			}
		}

	}
	/**
      *  方法名:apkDownload
      *  输入: 
      *        apkName apk名字
      */
	public void apkDownload (final String apkName2,final String packagename,String title){
		// apkName2 may be a path. When it splits into more than four parts on "/", only the last
		// part is kept; for example "a/b/c/d/x.apk" becomes "x.apk", while "d/x.apk" stays whole.
		String apkName=apkName2;
		if (apkName.length() > 0) {
			String[] apkNames = apkName.split("/");
			if (apkNames.length> 4) {
				apkName = apkNames[apkNames.length - 1];
			}
		}
		// After this loop apkName always equals the last file name stored for the package. Each
		// differing entry overwrites it, and an equal entry is already the value, so an empty or
		// null list leaves the name from the split.
		List<String> fileNames = DatabaseHelper.queryFileName(packagename);
		if (fileNames != null && fileNames.size() > 0) {
			for (int i = 0; i < fileNames.size(); i++) {
				String fileNameA = fileNames.get(i);
				if (!apkName.equals(fileNameA)) {
					apkName = fileNameA;
				}
			}
		}
		final String installFilePath = FILE_DOWNLOAD_PATH + "/" + apkName;

		// When apkisinstall finds no installed package, the user is offered the install. A
		// non-empty title replaces the default message.
		if (!apkisinstall(apkName)) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

			TextView tv_message = (TextView) viewdialog
					.findViewById(com.dalmelia.apdemo.R.id.tv_message);
			TextView tv_cancel = (TextView) viewdialog
					.findViewById(R.id.tv_cancel);
			TextView tv_submit = (TextView) viewdialog
					.findViewById(R.id.tv_submit);
			if(title!=null&&title.length()>0){
				tv_message.setText(title);
			}else{
				tv_message.setText(context.getResources().getString(
						R.string.dialog_message_install));
			}

			tv_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					StringBuffer buffer = new StringBuffer();
					buffer.append(installFilePath);
					String apkFilePath = buffer.toString();
					// The system package installer is started on the downloaded archive.
					// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
					// Activity.
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(
							Uri.parse("file://" + apkFilePath),
							"application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		} else {
			// apkisinstall returns true only after query returned a row for this name, and that
			// row gives the package whose installed version code is read.
			int old_vcode = GetApkVersion.getAppVersionCode(context,DatabaseHelper.query(apkName).getPackageName());

			// Stays 0 if the archive cannot be parsed (info is null) or the lookup throws, and
			// then the installed-version notice is shown.
			int new_vcode = 0;
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(FILE_DOWNLOAD_PATH
						+ "/" + apkName, PackageManager.GET_ACTIVITIES);
				if (info != null) {
					new_vcode = info.versionCode;
				}
			} catch (Exception e) {
				new_vcode = 0;
				Log.i("error", "ScanUtils_294");
			}
			Log.i("old_vcode", old_vcode + "");
			Log.i("new_vcode", new_vcode + "");
			// An update is offered only when the archive is strictly newer. For example, installed
			// 5 and archive 7 prompts an update, while 7 against 7 shows the installed notice.
			if (old_vcode < new_vcode) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View viewdialog = inflater
						.inflate(R.layout.dialog_double, null);
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setView(viewdialog);
				builder.create();
				// builder.show() builds and shows the dialog that is kept. Sizing comes after it,
				// as with the other dialogs.
				final AlertDialog dialog2=builder.show();
				dialog2.setCanceledOnTouchOutside(false);
				WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
				params.width = context.getResources().getDimensionPixelSize(
						R.dimen.y910);
				params.height = context.getResources().getDimensionPixelSize(
						R.dimen.y480);
				dialog2.getWindow().setAttributes(params);
				dialog2.getWindow().setBackgroundDrawable(new BitmapDrawable());
				TextView tv_message = (TextView) viewdialog
						.findViewById(com.dalmelia.apdemo.R.id.tv_message);
				TextView tv_cancel = (TextView) viewdialog
						.findViewById(R.id.tv_cancel);
				TextView tv_submit = (TextView) viewdialog
						.findViewById(R.id.tv_submit);
				tv_message.setText(context.getResources().getString(
						R.string.dialog_message_install_update));
				tv_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
						StringBuffer buffer = new StringBuffer();
						buffer.append(installFilePath);
						String apkFilePath = buffer.toString();
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(
								Uri.parse("file://" + apkFilePath),
								"application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(install);
					}
				});
				tv_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
					}
				});
			} else {

				// A single-button notice that the app is already current; its button only closes
				// the dialog.
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View viewdialog = inflater.inflate(R.layout.comment_dialog,
						null);
				final BaseDialog dialog1 = new BaseDialog(context);
				dialog1.setContentView(viewdialog);
				dialog1.show();
				dialog1.setCanceledOnTouchOutside(false);
				WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
				params.width = context.getResources().getDimensionPixelSize(
						R.dimen.y910);
				params.height = context.getResources().getDimensionPixelSize(
						R.dimen.y480);
				dialog1.getWindow().setAttributes(params);
				dialog1.getWindow().setBackgroundDrawable(new BitmapDrawable());

				TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
				TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
				tv_message.setText(context
						.getString(R.string.dialog_message_installed));

				tv_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});

			}
		}
	}

	/**
	 * Returns true only when getPackageInfo does not throw. An unknown or empty package name is
	 * caught and gives false.
	 */
	private boolean isAppInstalled(String uri) {
		boolean installed = false;
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (Exception e) {
			installed = false;
			Log.i("error", "ScanUtils_401");
		}
		return installed;
	}
	/**
	 * 安装到机器人
	 * @param apkName 
	 * @param version
	 * @param txt
	 */
	public void installRobot(final String apkName,final String version ,final TextView txt,String type,String use_model,final TextView robotVersion,final LinearLayout ll,final String packagename) {
		// Both flags are reset for this attempt before the connection state is read.
		reconnect = false;
		refail = false;
		boolean connect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
		// Read once here, and used by transFile to choose between its two send paths.
		int brainVersion =TCPAsyncTask.getAsyncTask().getBrainVersion();
		if (connect) {
			if (!reconnect) {
				String robotBigType = String.valueOf(ScanQRAsyncTask.getAsyncTask().getType());
				String robotType=String.valueOf(ScanQRAsyncTask.getAsyncTask().getConnectedRobotType());
				// Type "0" sends without any model check.
				if(type.equals("0")){
					transFile( apkName, version, brainVersion, txt,robotVersion,ll,packagename);
				}else{
					boolean isok = false;
					// use_model is a comma list. With two or more entries, a match against either
					// the big type or the connected type is enough. With one entry (including an
					// empty string, which splits to one element) only the connected type is
					// compared. For example, "1,14" matches a connected type of 14.
					String sy[]=use_model.split(",");
					if(sy.length>1){
						for(int i=0;i<sy.length;i++){
							if(sy[i].equals(robotBigType)||sy[i].equals(robotType)){
								isok=true;
								break;
							}
						}
					}else{
						if(robotType.equals(use_model)){
							isok=true;
						}
					}
					if(isok){
						transFile( apkName, version, brainVersion, txt,robotVersion,ll,packagename);
					}else{
						// Fallback matches when the model list fails: big type 1 with app type
						// "1", connected type 2 with app type "2", or app type "2" on subtypes 14,
						// 15, 16 or 18, the same set scanStart maps to 2.
						if(robotBigType.equals("1") && type.equals("1")){
							transFile( apkName, version, brainVersion, txt,robotVersion,ll,packagename);
						}else if(robotType.equals("2") && type.equals("2")){
							transFile( apkName, version, brainVersion, txt,robotVersion,ll,packagename);
						}else if(type.equals("2") &&(robotType.equals(String.valueOf(14))||robotType.equals(String.valueOf(15)) ||robotType.equals(String.valueOf(16)) ||robotType.equals(String.valueOf(18)))){
							transFile( apkName, version, brainVersion, txt,robotVersion,ll,packagename);
						}else{
							// No rule matched, so the robot-type error is shown and nothing is
							// sent.
							LayoutInflater inflater = (LayoutInflater) context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View viewdialog = inflater.inflate(
									R.layout.comment_dialog, null);
							final BaseDialog dialog3 = new BaseDialog(context);
							dialog3.setContentView(viewdialog);
							dialog3.show();
							WindowManager.LayoutParams params = dialog3.getWindow().getAttributes();
							params.width = context.getResources().getDimensionPixelSize(R.dimen.y910);
							params.height = context.getResources().getDimensionPixelSize(R.dimen.y480);
							dialog3.getWindow().setAttributes(params);
							dialog3.getWindow().setBackgroundDrawable(new BitmapDrawable());
							TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
							TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
							tv_message.setText(context.getResources().getString(R.string.error_robot_type));
							tv_submit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog3.dismiss();
								}
							});
						}
					}
				}
			}
		} else {
			// Not connected: the user sees the scan-interrupted notice instead of a transfer.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewdialog = inflater.inflate(
					R.layout.comment_dialog, null);
			final BaseDialog dialog2 = new BaseDialog(context);
			dialog2.setContentView(viewdialog);
			dialog2.show();
			dialog2.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
			params.width = context.getResources().getDimensionPixelSize(
					R.dimen.y910);
			params.height = context.getResources().getDimensionPixelSize(
					R.dimen.y480);
			dialog2.getWindow().setAttributes(params);
			dialog2.getWindow().setBackgroundDrawable(new BitmapDrawable());
			TextView tv_submit = (TextView) viewdialog
					.findViewById(R.id.tv_submit);
			TextView tv_message = (TextView) viewdialog
					.findViewById(com.dalmelia.apdemo.R.id.tv_message);
			tv_message.setText(context.getResources().getString(
					R.string.scan_interrupt));
			tv_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog2.dismiss();
				}
			});
		}
	}
	
	/**
	 * 判断apk对应的应用是否已安装
	 * @param apkNamess
	 * @return
	 */
	public boolean apkisinstall(String apkNamess) {
		// With no database row the package name stays "", and isAppInstalled then returns false.
		String packageName="";
		ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
		if (apkStatus != null) {
			packageName=apkStatus.getPackageName();
		}
		boolean isinstall = isAppInstalled(packageName);
		return isinstall;
	}
/**
 * 传输apk
 * @param apkName
 * @param version
 * @param brainVersion
 * @param txt
 * @param robotVersion
 * @param ll
 * @param packagename
 */
	public void   transFile(final String apkName,final String version ,final int brainVersion ,final TextView txt,final TextView robotVersion, final LinearLayout ll,final String packagename){

		// A null apkName does nothing. An empty one leaves name as "", so the path ends at the
		// download directory.
		if (apkName != null) {

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// SCREEN_DIM_WAKE_LOCK keeps the screen on during the transfer. Each success path and
			// each reported failure releases it; the release is wrapped because releasing a lock
			// that is no longer held throws.
			final PowerManager.WakeLock wakelock=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
			wakelock.acquire();
	    	reconnect = true;
				LayoutInflater inflater = LayoutInflater.from(context);
				View viewdialog = inflater.inflate(R.layout.dialog_trans, null);
				mDownDialog = new BaseDialog(context);
				mDownDialog.setContentView(viewdialog);
				mDownDialog.show();
				// Cannot be cancelled, so only the send callbacks close the progress dialog.
				mDownDialog.setCancelable(false);
				mDownDialog.setCanceledOnTouchOutside(false);
				WindowManager.LayoutParams params = mDownDialog.getWindow().getAttributes();
				params.width = context.getResources().getDimensionPixelSize(
						R.dimen.y880);
				params.height = context.getResources().getDimensionPixelSize(
						R.dimen.y280);
				mDownDialog.getWindow().setAttributes(params);
				mDownDialog.getWindow()
						.setBackgroundDrawable(new BitmapDrawable());
				// Bound to fields so that the callbacks and mHandler update this dialog's bar and
				// text.
				proTxt = (TextView) viewdialog.findViewById(R.id.progress_txt);
				mProgressBar = (ProgressBar) viewdialog
						.findViewById(R.id.update_progress);
				// Unlike apkDownload, a path with four parts or fewer is kept whole as the name.
				String name="";
				if (apkName.length() > 0) {
					String[] apkNames = apkName.split("/");
					if (apkNames.length> 4) {
						name = apkNames[apkNames.length - 1];
					}else{
						name=apkName;
					}
				}
				// Same rule as in apkDownload: a non-empty list leaves name equal to its last
				// entry.
				List<String> fileNames = DatabaseHelper.queryFileName(packagename);
				if (fileNames != null && fileNames.size() > 0) {
					for (int i = 0; i < fileNames.size(); i++) {
						String fileNameA = fileNames.get(i);
						if (!name.equals(fileNameA)) {
							name = fileNameA;
						}
					}
				}
				final String installFilePath = FILE_DOWNLOAD_PATH +"/"+name;
				// A positive brain version sends with command 8. Otherwise command 9 is used, with
				// an explicit robot-side location.
				if (brainVersion > 0) {
					TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1,(installFilePath), new SendFileAsyncTask.SendFileCallBack() {
								long failTime = 0;
								@Override
								public void onSuccess(byte[] data) {
									refail = true;
									// The reply counts as success only when byte 5 is -96 and byte
									// 6 is 3. Any other reply shows the check-failure toast, and a
									// reply shorter than seven bytes throws.
									if(data[5]==-96&&data[6]==3){
										// The transferred version is stored for the APK and shown
										// in the caller's robotVersion field and layout when they
										// are present.
										DatabaseHelper.updateApkRobotVersion( apkName,version);
										if (robotVersion != null) {
											if (ll != null) {
												ll.setVisibility(View.VISIBLE);
											}
											if (robotVersion != null) {
												robotVersion.setText(version);
											}
										}
										LogMgr.e("lz", context.getResources().getString(R.string.dialog_translate_success));
										mDownDialog.dismiss();
										Toast.makeText(context,	context.getResources().getString(R.string.dialog_translate_success), Toast.LENGTH_LONG).show();

									}else{

										mDownDialog.dismiss();
										ToastUtils.showToast(
												context,
												context.getResources().getString(R.string.dialog_failfure_check));
										LogMgr.e("lz", context.getResources().getString(R.string.dialog_failfure_check));
									}

									try{
										wakelock.release();
									}catch(Exception e){
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int type, String string) {
									// Failures after a success are skipped, but in this branch the
									// wake-lock release below still runs.
									if(!refail){
										// Failures that arrive within the double-click window
										// show no retry dialog. They still close the progress
										// dialog and fall through to the wake-lock release below.
										if (CommonUtils.isFastDoubleClick()) {
									        mDownDialog.dismiss();
									    } else{
									    	LogMgr.e("lz", "传输失败原因:"+string);
											reconnect = true;
											mDownDialog.dismiss();
											LayoutInflater inflater = (LayoutInflater) context
													.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
											View viewdialog = inflater.inflate(R.layout.comment_dialog, null);
											final BaseDialog dialog = new BaseDialog(context);
											dialog.setContentView(viewdialog);
											dialog.show();
											dialog.setCanceledOnTouchOutside(false);
											WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
											params.width = context.getResources().getDimensionPixelSize(R.dimen.y910);
											params.height = context.getResources().getDimensionPixelSize(R.dimen.y480);
											dialog.getWindow().setAttributes(params);
											dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
											TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
											TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
											tv_message.setText(context.getResources().getString(R.string.dialog_message_retrans));
											tv_submit.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													dialog.dismiss();
												}
											});
									    }
									}
									try{
										wakelock.release();
									}catch(Exception e){
										e.printStackTrace();
									}
							}

								@Override
								public void updateProgress(float i) {
									// Clearing refail means a failure that arrives after progress
									// resumes shows the retry dialog again.
									mProgressBar.setVisibility(View.VISIBLE);
									refail = false;
									progress = (int) i;
									proTxt.setText(progress + "%");
									// Only a report that truncates to exactly 99 changes the
									// title. For example, 99.4 becomes 99 and sets the installing
									// title, while a jump from 98 to 100 never does.
									if (progress == 99) {
										mDownDialog.setTitle(context.getResources().getString(R.string.trans_install_ing));
									}
									mProgressBar.setProgress(progress);

								}
							});

				} else {
					// The same split rule gives the name for the robot-side path, without the
					// database lookup.
					String filename="";
					if (apkName.length() > 0) {
						String[] apkNames = apkName.split("/");
						if (apkNames.length> 4) {
							filename = apkNames[apkNames.length - 1];
						}else{
							filename=apkName;
						}
					}
					// The robot-side path is built from the split-only name in filename. The file
					// actually sent is installFilePath, whose name may have been replaced by a database file name.
					String  packageLocation="/Dalmelia/Debug/"+filename;
					TCPAsyncTask.getAsyncTask().sendFileMessage(9, 1,installFilePath,packageLocation, new SendFileAsyncTask.SendFileCallBack() {
								long failTime = 0;
								@Override
								public void onSuccess(byte[] data) {
									refail = true;
									if(data[5]==-96&&data[6]==3){
										LogMgr.e("lz", context.getResources().getString(R.string.dialog_translate_success));
										mDownDialog.dismiss();
										ToastUtils.showToast(context,context.getResources().getString(R.string.dialog_translate_success));
									} else {
										mDownDialog.dismiss();
										ToastUtils.showToast(context, context.getResources().getString(R.string.dialog_failfure_check));
										LogMgr.e("lz", context.getResources().getString(R.string.dialog_failfure_check));
									}
									try{
										wakelock.release();
									}catch(Exception e){
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int type, String string) {
									// A failure after a success returns at once. onSuccess has
									// already released the wake lock, so this path skips the
									// release.
									if(refail){
										return;
									} else {
										// Failures within the double-click window show no retry
										// dialog. They still close the progress dialog and fall
										// through to the wake-lock release below.
										if (CommonUtils.isFastDoubleClick()) {
									        mDownDialog.dismiss();
									    } else{
									    	reconnect = true;
									    	LogMgr.e("lz", "传输失败原因:"+string);
											mDownDialog.dismiss();
											LayoutInflater inflater = (LayoutInflater) context
													.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
											View viewdialog = inflater.inflate(R.layout.comment_dialog, null);
											final BaseDialog dialog = new BaseDialog(context);
											dialog.setContentView(viewdialog);
											dialog.show();
											dialog.setCanceledOnTouchOutside(false);
											WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
											params.width = context.getResources().getDimensionPixelSize(R.dimen.y910);
											params.height = context.getResources().getDimensionPixelSize(R.dimen.y480);
											dialog.getWindow().setAttributes(params);
											dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
											TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
											TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
											tv_message.setText(context.getResources().getString(R.string.dialog_message_retrans));
											tv_submit.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													dialog.dismiss();
												}
											});
									    }
										try{
											wakelock.release();
										}catch(Exception e){
											e.printStackTrace();
										}
									}
							}
								@Override
								public void updateProgress(float i) {
									// Same handling as the other branch, except that here the bar
									// is updated before the 99-percent title change.
									mProgressBar.setVisibility(View.VISIBLE);
									refail = false;
									progress = (int) i;
									proTxt.setText(progress + "%");
									mProgressBar.setProgress(progress);
									if (progress == 99) {
										mDownDialog.setTitle(context.getResources().getString(R.string.trans_install_ing));
									}
								}
							});
				}
		}
	}
}
