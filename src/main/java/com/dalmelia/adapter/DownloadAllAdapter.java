/*
 * Builds a download list from the downloads FileDownloader reports and sorts it newest first by
 * creation time. An entry is kept when its stored ApkStatus lists no models, or when the current
 * scan menu type is among its comma-separated models. getView fills each row from that ApkStatus
 * and wires the row's install, delete and item areas to shared MyApplication state: the open
 * SlidingMenu, the selected position and the status map. It also uses DownloadAllActivity.down for
 * the loading overlay and refresh. As a download status listener it calls updateShow when a
 * download completes, and during downloading at most once per MIN_CLICK_DELAY_TIME milliseconds. A
 * completed zip with robot type "1" is unpacked on a background thread into a per-type,
 * per-package folder on external storage, and each delete path removes that folder again.
 */
package com.dalmelia.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.activity.DownloadAllActivity;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.apdemo.view.BaseDialog;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.AppIntent;
import com.dalmelia.download.CancelDown;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.slidingmenu.SlidingMenu;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.NodoubleClickListener;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TypeToStringUtils;
import com.dalmelia.utils.ZipFileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * FILE_DOWNLOAD_PATH is used unqualified in the completion callback; it comes from the implemented
 * Contants interface.
 */
public class DownloadAllAdapter extends BaseAdapter implements Contants,OnRetryableFileDownloadStatusListener {
	private DatabaseHelper db;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options1;
	/**
	 * When false, every bound row hides the robot version block; when true, the block shows only
	 * if a version string is found.
	 */
	private boolean isScan;
	private ScanUtils mScanUtils;
	/**
	 * The rows this adapter shows. init rebuilds it from scratch, and addNewDownloadFileInfo
	 * appends to it between rebuilds.
	 */
	private List<DownloadFileInfo> downloadfileinfos;
	/**
	 * Minimum gap in milliseconds between list rebuilds triggered by download progress, measured
	 * against Calendar wall-clock time.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 3000;
	/**
	 * Time of the last progress-driven rebuild. Because it starts at 0, the first progress
	 * callback always rebuilds.
	 */
	private long lastClickTime = 0;
	/**
	 * init runs last, so the list is already filled before the adapter is first attached to a
	 * view.
	 */
	public DownloadAllAdapter(Context context,boolean isScan) {
		this.context = context;
		this.isScan = isScan;
		db = MyApplication.db;
		imageLoader = ImageLoader.getInstance();
		// The same placeholder is used while loading, for an empty URI and on failure. RGB_565
		// stores two bytes per pixel instead of four for ARGB_8888.
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.waitnet)
		.showImageForEmptyUri(R.drawable.waitnet)
		.showImageOnFail(R.drawable.waitnet).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		mScanUtils = new ScanUtils(context);
		init();
	
	}
	/**
	 * Replaces the shared MyApplication.mDownloadFileInfos with FileDownloader's current list,
	 * then rebuilds downloadfileinfos from it. Entries without an ApkStatus row are dropped.
	 * Example: with NOW_ROBOT_MENU_TYPE_SCAN equal to "3", use_model "1,3" is kept, "1,2" is
	 * dropped and an empty use_model is kept.
	 */
	private void init() {
		MyApplication.mDownloadFileInfos.clear();
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
		downloadfileinfos = new ArrayList<DownloadFileInfo>();
		if(MyApplication.mDownloadFileInfos !=null && MyApplication.mDownloadFileInfos.size()>0){
			for (int i = 0; i < MyApplication.mDownloadFileInfos.size(); i++) {
				DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos.get(i);
				if(downloadFileInfo != null){
					ApkStatus apkStatus = DatabaseHelper.query(downloadFileInfo.getFileName());
					if(apkStatus != null){
						String apkmodelid = apkStatus.getUse_model();
						String nowcategoryid = MyApplication.NOW_ROBOT_MENU_TYPE_SCAN;
						if(apkmodelid != null && apkmodelid.length() > 0){
							String[] models = apkmodelid.split(",");
							if(models.length > 0){
								for (int j = 0; j < models.length; j++) {
									// break stops at the first match, so an entry is added once
									// even if its model repeats in the list.
									if(nowcategoryid.equals(models[j])){
										downloadfileinfos.add(downloadFileInfo);
										break;
									}
								}
							}
						}else{
							// An ApkStatus with no use_model shows under every menu type.
							downloadfileinfos.add(downloadFileInfo);
						}
					}
				}
			}
		}
		// Sorts newest first: compare returns 1 when emp1 is older, which places it after emp2.
		// Anything thrown while sorting is caught and printed, and the list keeps the order it had
		// reached.
		try {
			Collections.sort(downloadfileinfos, new Comparator<DownloadFileInfo>() {  
				@Override  
				public int compare(DownloadFileInfo emp1, DownloadFileInfo emp2) {  
					Date n1 = stringToDate(emp1.getCreateDatetime());  
					Date n2 = stringToDate(emp2.getCreateDatetime());  
					return n1.before(n2) ? 1:-1;
				}  
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**字符串转换成日期*/
	public Date stringToDate(String string) {  
		ParsePosition position = new ParsePosition(0);  
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		Date dateValue = dateFormat.parse(string, position);  
		return dateValue;  
	}
	@Override
	public int getCount() {
		return downloadfileinfos.size();
	}

	@Override
	public DownloadFileInfo getItem(int position) {
		return downloadfileinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids refer to list slots, not to particular downloads,
		// and shift when the list is rebuilt.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DownloadFileInfo downloadFileInfo = getItem(position);
		if (downloadFileInfo == null) {
			return null;
		}
		downloadFileInfo.getUrl();
		final ViewHolder holder;
		// A new row looks its views up once and caches them in a ViewHolder stored as the tag.
		// Recycled rows read the holder back instead of searching again.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.item_download, null);
			holder = new ViewHolder();
			holder.sm_item = (SlidingMenu) convertView.findViewById(R.id.sm_item);
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.ll_dele = (LinearLayout) convertView.findViewById(R.id.ll_dele);
			holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
			holder.iv_app_icon = (ImageView) convertView
					.findViewById(R.id.iv_app_icon);
			holder.tv_apkname = (TextView) convertView
					.findViewById(R.id.tv_apkname);
			holder.tv_vcode = (TextView) convertView.findViewById(R.id.tv_vcode);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.tv_install = (TextView) convertView
					.findViewById(R.id.tv_install);
			holder.ll_robot_version = (LinearLayout) convertView
							.findViewById(R.id.ll_robot_version);
			holder.tv_robot_version = (TextView) convertView
							.findViewById(R.id.tv_robot_version);
								
			holder.tv_update_time = (TextView) convertView
					.findViewById(R.id.tv_update_time);
			holder.rl_install = (RelativeLayout) convertView
					.findViewById(R.id.rl_install);
			holder.iv_update = (ImageView)convertView
					.findViewById(R.id.iv_update);
			holder.pb_down = (ProgressBar) convertView
					.findViewById(R.id.pb_down);
			holder.tv_cancel = (TextView)convertView.findViewById(R.id.tv_update_cancel);
			holder.down_num = (TextView)convertView.findViewById(R.id.down_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// Parsing and then formatting normalizes the stored creation text to yyyy-MM-dd HH:mm.
			// On a ParseException the field keeps whatever text it already had.
			holder.tv_update_time.setText(format.format(format.parse(downloadFileInfo.getCreateDatetime())));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// When this row is the selected position and isscrollok is set, both are reset, so the
		// check fires once per set.
		if(MyApplication.postion_now == position && MyApplication.isscrollok){
			MyApplication.postion_now = -1;
			MyApplication.isscrollok = false; 

		}
		final String apkName = downloadFileInfo.getFileName();
		final ApkStatus apkStatus = DatabaseHelper.query(apkName);
		if (apkStatus != null) {
			// IsActive is a one-shot flag: the first row bound with an ApkStatus after it is set
			// runs the folder check below, then clears it.
			if(MyApplication.IsActive){
				MyApplication.IsActive = false;
				String robot_type = apkStatus.getRobot_type();
				// For robot_type "1" apps marked as open, the unpacked folder under
				// dalmelia/brain/braind/<type>/<package> is expected to exist. When that folder is
				// missing, the download entry is cancelled and removed.
				if(robot_type.equals("1")){
					Map<String, String> statusMap = MyApplication.statusMaps;
					if(statusMap!=null&&statusMap.size()>0){
						String appstatus = Parse.getInstance().isNull(statusMap.get(apkStatus.getPackageName()));
						// The check runs only when the status map's label for this package equals
						// the open string.
						if(appstatus.equals(context.getResources().getString(R.string.open))){
							String robottype = apkStatus.getType();
							robottype = new TypeToStringUtils(context).getTypeStrEn(robottype);
							String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"dalmelia/brain/braind/"+robottype+"/"+apkStatus.getPackageName();
							if(!new File(filepath).exists()){
								final String apkNames = Parse.getInstance().isNull(apkStatus.getFilename());
								// The download is looked up again by the ApkStatus file name.
								// CancelDown.deleteDown gets this row's install views along with
								// the app and package names.
								final DownloadFileInfo df = FileDownloader.getDownloadFile(""+apkNames);
								if(df != null){
									CancelDown.deleteDown(context, df, holder.rl_install, holder.tv_install,apkStatus.getAppName(),apkStatus.getPackageName());
								}
							}
								
						}
					}
				}
			}
			final String imgUrl = apkStatus.getIcon();
			// options1 shows the waitnet drawable while the icon loads or when it fails.
			imageLoader.displayImage(imgUrl, holder.iv_app_icon, options1);

			apkStatus.getType();
			final String version = apkStatus.getVersion();
			holder.tv_vcode.setText(version);
			final String appname = apkStatus.getAppName();
			// Stored names carry a literal backslash-n sequence; replacing it with a real newline
			// splits the name across lines.
			holder.tv_apkname.setText(appname.replace("\\n", "\n"));
			final String packagename = apkStatus.getPackageName();
			apkStatus.getUuid();
			final String version_code = apkStatus.getVersion_code();
			if(!isScan){
				// 非扫描版本，不显示机器版本信息
				holder.ll_robot_version.setVisibility(View.GONE);
			} else {		
				// An empty version string hides the robot version block, and any other value is
				// shown.
				String fileVersion = MyUtils.getInstance().getRobotFileVersion(appname);
				if(fileVersion != "") {
					holder.ll_robot_version.setVisibility(View.VISIBLE);
					holder.tv_robot_version.setText(fileVersion);
				} else{
					holder.ll_robot_version.setVisibility(View.GONE);	
				}
				
			}
			// Converts bytes to megabytes and rounds to two decimals. Example: 1,500,000 bytes /
			// 1024 / 1024 = 1.4305; Math.round(143.05) = 143, and 143 / 100 gives 1.43M.
			double fileSize = ((float)downloadFileInfo.getFileSizeLong() / 1024.0f)/1024.0f;
			holder.tv_size.setText(Math.round(100.0*fileSize)/100f + "M");			
			// A non-empty status label for the package replaces the install text and sets its
			// color: one color for the installed or open labels, one for update available, and one
			// for any other label.
			Map<String, String> statusMap = MyApplication.statusMaps;
			if(statusMap!=null&&statusMap.size()>0){
				String appstatus = Parse.getInstance().isNull(statusMap.get(packagename));
				if(appstatus.length()>0){
					holder.tv_install.setText(appstatus);
					if(appstatus.equals(context.getString(R.string.yiaz))||appstatus.equals(context.getString(R.string.open))){
						holder.tv_install.setTextColor(context.getResources().getColor(R.color.open));
					}else{
						if(appstatus.equals(context.getString(R.string.down_update_version))){
							holder.tv_install.setTextColor(context.getResources().getColor(R.color.update));
						}else{
							holder.tv_install.setTextColor(context.getResources().getColor(R.color.install));
						}
					}
				}
			}
			// Runs after the status-map label is set. It receives the row's progress bar, counter,
			// update icon and install views, plus the version data.
			new TypeToStringUtils(context).setDownTxt(downloadFileInfo, holder.tv_install,holder.down_num, apkName, packagename, version, holder.pb_down, holder.rl_install,version_code,holder.iv_update);
			// Each tap first closes any open SlidingMenu and toggles the selected position, then
			// asks whether to delete this download. Example: with a menu open and postion_now
			// already equal to this position, postion_now becomes -1. With no menu open,
			// postion_now simply becomes this position.
			holder.rl_install.setOnClickListener(new NodoubleClickListener() {
				@Override
				public void NodoubleClickListener(View v) {
				
				SlidingMenu sm = MyApplication.slidingMenu;
				if(sm != null){
					if(position == MyApplication.postion_now){
						MyApplication.postion_now = -1;
					}else{
						MyApplication.postion_now = position;
					}
					sm.clear();
					MyApplication.slidingMenu = null;
					MyApplication.Sckoll = 0;
				}else{
					MyApplication.postion_now = position;
				}
				// The dialog is shown, then sized from dimension resources and given an empty
				// BitmapDrawable background. The size is applied after show, and outside taps do
				// not dismiss it.
				View viewdialog = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_double, null);
				final BaseDialog dialog = new BaseDialog(context);
				dialog.setContentView(viewdialog);
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
				params.width = context.getResources().getDimensionPixelSize(R.dimen.y910);
				params.height = context.getResources().getDimensionPixelSize(R.dimen.y480);
				dialog.getWindow().setAttributes(params);
				dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
				TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
				TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
				TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
				tv_message.setText(context.getResources().getString(R.string.download_action_del_dialog_title));
				tv_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						DownloadAllActivity.down.showLoading();
						// The true flag asks FileDownloader to remove the downloaded file as well
						// as the task. The loading overlay shown just before is closed in both the
						// success and the failure callback.
						FileDownloader.delete(downloadFileInfo.getUrl(), true,new OnDeleteDownloadFileListener() {
									@Override
									public void onDeleteDownloadFileSuccess(
											final DownloadFileInfo downloadFileInfo) {										
										String fileNames = downloadFileInfo.getFileName();
										// The ApkStatus row is read before DatabaseHelper.delete
										// below, because the folder path needs its type and
										// package.
										final ApkStatus apkstatus = DatabaseHelper.query(fileNames);	
										if(apkstatus != null){
											if(apkstatus.robot_type.equals("1")){
												// The folder is removed on a separate thread. The
												// database delete, toast and refresh below go ahead
												// without waiting for it.
												new Thread(new Runnable() {												
												@Override
												public void run() {
													String robottype = apkstatus.getType();
													robottype = new TypeToStringUtils(context).getTypeStrEn(robottype);
													String packagename = apkstatus.getPackageName();
													String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"dalmelia/brain/braind/"+robottype+"/"+packagename;
													MyUtils.getInstance().deleteFolderFile(filepath, true);
												}
											}).start();
											}								
										}
										DatabaseHelper.delete(downloadFileInfo.getFileName());
										ToastUtils.showToast(context,context.getString(R.string.delok));
										// Sets the shared refreshdata flag for code outside this
										// adapter.
										MyApplication.refreshdata = true; 
										DownloadAllActivity.down.closeLoading();
										if(MyApplication.statusMaps == null || MyApplication.statusMaps.size() <= 0){
											
										}else{
											// Uses the row's captured apkStatus, not the
											// callback's apkstatus. The package's label becomes
											// empty, and download_num_now is cleared when it names
											// this package.
											String appnames = apkStatus.getPackageName();
											if(appnames!=null){
												MyApplication.statusMaps.put(appnames, "");
												if(appnames.equals(MyApplication.download_num_now)){
													MyApplication.download_num_now = "";
												}
											}
										}
										// Runs after the status map is updated, so the refreshed
										// list no longer shows the deleted package's old label.
										DownloadAllActivity.down.refresh();
									}
									@Override
									public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {
											
									}									
									@Override
									public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo,OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
										ToastUtils.showToast(context,context.getString(R.string.delno));
										// On this path only, the failure text is also written into
										// the row's install label.
										holder.tv_install.setText(context.getString(R.string.delno));
										DownloadAllActivity.down.closeLoading();
									}
								});
						}
					});
				tv_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			}});
			// While the label reads waiting or connecting, a tap offers to delete the download.
			// Any other label goes to AppIntent.downClick with this row's ApkStatus.
			holder.tv_install.setOnClickListener(new NodoubleClickListener() {
				@Override
				public void NodoubleClickListener(View v) {
				
				SlidingMenu sm = MyApplication.slidingMenu;
				if(sm != null){
					if(position == MyApplication.postion_now){
						MyApplication.postion_now = -1;
					}else{
						MyApplication.postion_now = position;
					}
					sm.clear();
					MyApplication.slidingMenu = null;
					MyApplication.Sckoll = 0;
				}else{
					MyApplication.postion_now = position;
				}
				String txt = Parse.getInstance().isNull(holder.tv_install.getText());
				if(!txt.equals(context.getString(R.string.down_wait)) && !txt.equals(context.getString(R.string.down_connecting))){
					AppIntent.downClick(context, holder.tv_install,
							apkStatus, null);
				}else{
					// slidingMenu was already cleared at the top of this listener, so this block
					// takes the else branch and sets postion_now to this row. That overrides a
					// toggle to -1 made just above.
					SlidingMenu smss = MyApplication.slidingMenu;
					if(smss != null){
						if(position == MyApplication.postion_now){
							MyApplication.postion_now = -1;
						}else{
							MyApplication.postion_now = position;
						}
						smss.clear();
						MyApplication.slidingMenu = null;
						MyApplication.Sckoll = 0;
					}else{
						MyApplication.postion_now = position;
					}
					
					
					View viewdialog = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_double, null);
					final BaseDialog dialog = new BaseDialog(context);
					dialog.setContentView(viewdialog);
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
					WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
					params.width = context.getResources().getDimensionPixelSize(R.dimen.y910);
					params.height = context.getResources().getDimensionPixelSize(R.dimen.y480);
					dialog.getWindow().setAttributes(params);
					dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
					TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
					TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
					TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
					tv_message.setText(context.getResources().getString(R.string.download_action_del_dialog_title));
					tv_submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							DownloadAllActivity.down.showLoading();
							// Same delete flow as the install-area dialog, except that a failure
							// only toasts and closes the loading overlay.
							FileDownloader.delete(downloadFileInfo.getUrl(), true,new OnDeleteDownloadFileListener() {
										@Override
										public void onDeleteDownloadFileSuccess(
												final DownloadFileInfo downloadFileInfo) {										
											String fileNames = downloadFileInfo.getFileName();
											final ApkStatus apkstatus = DatabaseHelper.query(fileNames);	
											if(apkstatus != null){
												if(apkstatus.getRobot_type().equals("1")){
													new Thread(new Runnable() {												
													@Override
													public void run() {
														String robottype = apkstatus.getType();
														robottype = new TypeToStringUtils(context).getTypeStrEn(robottype);
														String packagename = apkstatus.getPackageName();
														String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"dalmelia/brain/braind/"+robottype+"/"+packagename;
														MyUtils.getInstance().deleteFolderFile(filepath, true);
													}
												}).start();
												}								
											}
											DatabaseHelper.delete(downloadFileInfo.getFileName());
											ToastUtils.showToast(context,context.getString(R.string.delok));
											MyApplication.refreshdata = true; 
											DownloadAllActivity.down.closeLoading();
											if(MyApplication.statusMaps == null || MyApplication.statusMaps.size() <= 0){
												
											}else{
												String appnames = apkStatus.getPackageName();
												if(appnames!=null){
													MyApplication.statusMaps.put(appnames, "");
													if(appnames.equals(MyApplication.download_num_now)){
														MyApplication.download_num_now = "";
													}
												}
											}
											DownloadAllActivity.down.refresh();
										}
										@Override
										public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {
												
										}									
										@Override
										public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo,OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
											ToastUtils.showToast(context,context.getString(R.string.delno));
											DownloadAllActivity.down.closeLoading();
										}
									});
							}
						});
					tv_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}

			}});
			
			// A tap on the row body only closes any open SlidingMenu and toggles the selected
			// position. No dialog or download action follows.
			holder.ll_item.setOnClickListener(new NodoubleClickListener() {
				@Override
				public void NodoubleClickListener(View v) {
				SlidingMenu sm = MyApplication.slidingMenu;
				if(sm != null){
					if(position == MyApplication.postion_now){
						MyApplication.postion_now = -1;
					}else{
						MyApplication.postion_now = position;
					}
					sm.clear();
					MyApplication.slidingMenu = null;
					MyApplication.Sckoll = 0;
				}else{
					MyApplication.postion_now = position;
				}
			}});
			// Opens the same confirmation and delete flow as the install area, but with the
			// list-delete message.
			holder.ll_dele.setOnClickListener(new NodoubleClickListener() {
				@Override
				public void NodoubleClickListener(View v) {
				SlidingMenu sm = MyApplication.slidingMenu;
				if(sm != null){
					if(position == MyApplication.postion_now){
						MyApplication.postion_now = -1;
					}else{
						MyApplication.postion_now = position;
					}
					sm.clear();
					MyApplication.slidingMenu = null;
					MyApplication.Sckoll = 0;
				}else{
					MyApplication.postion_now = position;
				}
				
				View viewdialog = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_double, null);
				final BaseDialog dialog = new BaseDialog(context);
				dialog.setContentView(viewdialog);
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
				params.width = context.getResources().getDimensionPixelSize(R.dimen.y910);
				params.height = context.getResources().getDimensionPixelSize(R.dimen.y480);
				dialog.getWindow().setAttributes(params);
				dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
				TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
				TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
				TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
				tv_message.setText(context.getResources().getString(R.string.download_list_del_dialog_title));
				tv_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						DownloadAllActivity.down.showLoading();
						FileDownloader.delete(downloadFileInfo.getUrl(), true,new OnDeleteDownloadFileListener() {
									@Override
									public void onDeleteDownloadFileSuccess(
											final DownloadFileInfo downloadFileInfo) {										
										String fileNames = downloadFileInfo.getFileName();
										final ApkStatus apkstatus = DatabaseHelper.query(fileNames);	
										if(apkstatus != null){
											if(apkstatus.getRobot_type().equals("1")){
												new Thread(new Runnable() {												
												@Override
												public void run() {
													String robottype = apkstatus.getType();
													robottype = new TypeToStringUtils(context).getTypeStrEn(robottype);
													String packagename = apkstatus.getPackageName();
													String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"dalmelia/brain/braind/"+robottype+"/"+packagename;
													MyUtils.getInstance().deleteFolderFile(filepath, true);
												}
											}).start();
											}								
										}
										DatabaseHelper.delete(downloadFileInfo.getFileName());
										ToastUtils.showToast(context,context.getString(R.string.delok));
										MyApplication.refreshdata = true; 
										DownloadAllActivity.down.closeLoading();
										if(MyApplication.statusMaps == null || MyApplication.statusMaps.size() <= 0){
											
										}else{
											String appnames = apkStatus.getPackageName();
											if(appnames!=null){
												MyApplication.statusMaps.put(appnames, "");
												if(appnames.equals(MyApplication.download_num_now)){
													MyApplication.download_num_now = "";
												}
											}
										}
										DownloadAllActivity.down.refresh();
									}
									@Override
									public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {
											
									}									
									@Override
									public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo,OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
										ToastUtils.showToast(context,context.getString(R.string.delno));
										DownloadAllActivity.down.closeLoading();
									}
								});
						}
					});
				tv_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}});
			// On ACTION_DOWN, closes any open menu and toggles the selection before any click
			// handling. Returning false leaves the event to the view's own handling, so a later
			// click listener on ll_item finds slidingMenu already null and just selects this row.
			holder.ll_item.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					int action = ev.getAction();
					switch (action) {
						case MotionEvent.ACTION_DOWN:
							SlidingMenu sm = MyApplication.slidingMenu;
							if(sm != null){
								if(position == MyApplication.postion_now){
									MyApplication.postion_now = -1;
								}else{
									MyApplication.postion_now = position;
								}
								sm.clear();
								MyApplication.slidingMenu = null;
								MyApplication.Sckoll = 0;
							}else{
								MyApplication.postion_now = position;
							}
							break;}
					return false;
				}
			});

		}
		return convertView;
	}

	/**
	 * Returns false for a null or empty name, or when no ApkStatus row exists. Otherwise it checks
	 * whether that row's package is installed on the device.
	 */
	public boolean apkisinstall(String apkNamess) {
		boolean isinstall = false;
		if (apkNamess != null && apkNamess.length() > 0) {
			ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
			if (apkStatus != null) {
				isinstall = isAppInstalled(apkStatus.getPackageName());
			}
		}
		return isinstall;
	}
	/**判断app是否已经安装*/
   private boolean isAppInstalled(String uri) {     
       boolean installed = false;
       try {    
            // getPackageInfo throws when the package is not installed, and any exception here
            // counts as not installed.
            context.getPackageManager().getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
            installed = true;   
       } catch(Exception e) {
            Log.i("error", "DownloadAllAdapter_787");
            installed = false;  
       }     
       return installed;
   }
	/**
	 * Per-row cache of looked-up views, stored in the row view's tag.
	 */
	class ViewHolder {
		LinearLayout ll_dele;
		LinearLayout ll_item;
		TextView tv_del;
		TextView tv_cancel;
		TextView down_num;
		TextView tv_install;
		TextView tv_update_time;
		ImageView iv_app_icon;
		ImageView iv_update;
		TextView tv_apkname;
		TextView tv_vcode;
		TextView tv_size;
		SlidingMenu sm_item;
		ProgressBar pb_down;
		RelativeLayout rl_install;
		LinearLayout ll_robot_version;	
		TextView tv_robot_version;		
		
	}

	/**
	 * Rebuilds the rows from FileDownloader and the database, then redraws the list.
	 */
	public void updateShow(){
		init();
		notifyDataSetChanged();
	}
	
	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
		// Sets the shared isupdateInfo flag for code outside this adapter.
		MyApplication.isupdateInfo = true;
		final String fileName = downloadFileInfo.getFileName();
		if(fileName == null){
			
		}else{
			DatabaseHelper.updateStatus(fileName, "2");
			final ApkStatus apkstatus = DatabaseHelper.query(fileName);
			if(apkstatus != null){
				final String packagename = apkstatus.getPackageName();				
				String robot_type = Parse.getInstance().isNull(apkstatus.robot_type);
				if(robot_type.equals("1")){
					Log.e("ishopen","true");
					final String zipname = Parse.getInstance().isNull(apkstatus.getApkName());
					// The unpack runs only when the apk name is non-empty and contains "zip"
					// anywhere in it.
					if(zipname.length()>0&&zipname.contains("zip")){
						new Thread(new Runnable() {
						@Override
						public void run() {
							String robottype = apkstatus.getType();
							robottype = new TypeToStringUtils(context).getTypeStrEn(robottype);
							String zippath = FILE_DOWNLOAD_PATH+"/"+zipname;
							if(packagename!=null&&packagename.length()>0){
								// The target folder matches the one the delete paths and getView
								// check, with a trailing separator added for the unzip call.
								String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"dalmelia/brain/braind/"+robottype+"/"+packagename+"/";
								File zipfile = new File(zippath);
								// If no archive is found at the download path, the thread does
								// nothing; an unzip failure is logged and the folder stays as it
								// was.
								if(zipfile.exists()){
									try {
										ZipFileUtil.getInstance().upZipFile(context, zipfile, filepath);
									} catch (Exception e) {
										e.printStackTrace();
										Log.e("filestatus","解压失败");
									}								
								}							
							}
						}
					}).start();
					}
				}		
			}
		}
		// Rebuilds at once, without waiting for the unpack thread to finish.
		updateShow();
	}

	
	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo fileInfo, float downloadSpeed, long remainingTime) {
		 // Throttles rebuilds during progress. Example: with lastClickTime 1000, a callback at
		 // 2500 is skipped (1500 ms), while one at 4500 rebuilds (3500 > 3000) and moves
		 // lastClickTime to 4500. A gap of exactly 3000 is skipped.
		 long currentTime = Calendar.getInstance().getTimeInMillis();
		  //控制更新UI的频率不要太快
		  if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			  lastClickTime = currentTime;
			  updateShow();
		  }
	}
	/**
	 * Failure, pause, prepare, preparing and retry callbacks change nothing; rows catch up on the
	 * next rebuild.
	 */
	@Override
	public void onFileDownloadStatusFailed(String url,
			DownloadFileInfo downloadFileInfo,
			OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
	}
	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
	}
	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo arg0) {
	}
	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		// A download new to both lists is appended directly; otherwise the whole list is rebuilt.
		// addNewDownloadFileInfo already notifies on success, so the notify here repeats it.
		if(downloadFileInfo != null){
			if(addNewDownloadFileInfo(downloadFileInfo)){
				notifyDataSetChanged();
			}else{
				updateShow();
			}
		}
	}
	
	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
		
	}
	@Override
	public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo,
			int retryTimes) {
		
	}
	/**添加新的下载*/
		public boolean addNewDownloadFileInfo(DownloadFileInfo downloadFileInfo) {		
			// contains relies on DownloadFileInfo.equals. The loop then matches by URL against the
			// shared list, and a URL already there returns false, so the caller rebuilds instead
			// of appending.
			if (downloadFileInfo != null && !downloadfileinfos.contains(downloadFileInfo)) {
				boolean isFind = false;
				for(DownloadFileInfo info : MyApplication.mDownloadFileInfos){
					if (info != null && info.getUrl().equals(downloadFileInfo.getUrl())) {
						isFind = true;
						break;
					}
				}
				if(isFind){
					return false;
				}
				downloadfileinfos.add(downloadFileInfo);
				notifyDataSetChanged();
				return true;
			}
			return false;
		}
}
