/*
 * Checks for firmware updates for a connected robot board and for the F1 and F2 firmware folders,
 * downloads any new file and offers to send it to the robot. The board check runs in this order: a
 * network test, an HTTP query, a DownLoadTask whose callback shows a dialog on the UI thread, and
 * a dialog whose update button pushes the file through DalmeliaConnector. The isCheckUpdate flag
 * gates the board check: checkBrianDUpdate arms it and checkUpdate clears it, so each arm allows
 * one request. The robotType stored by checkBrianDUpdate later picks the app type and format codes
 * used when the file is sent. The F path keeps one versioned file per robot folder, and
 * getLocalVersion and getFUpdatePath read its version back from the file name.
 */
package com.dalmelia.apdemo.async;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.braind.Beans.Stm32DataBean;
import com.dalmelia.apdemo.domain.CheckUpdate;
import com.dalmelia.apdemo.download.DownLoadTask;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.interfaced.DownloadEventCallback;
import com.dalmelia.apdemo.sri.util.DownLoadPath;
import com.dalmelia.apdemo.sri.util.DownLoadUtils;
import com.dalmelia.apdemo.sri.util.ServiceCtrl;
import com.dalmelia.apdemo.sri.util.ServiceUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.apdemo.util.PathUtils;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.util.WIFIUtils;
import com.dalmelia.apdemo.view.BaseDialog;
import com.example.mylibrary.utils.FileUtils;
import com.example.mylibrary.utils.OkHttpStopCallback;
import com.example.mylibrary.utils.OkHttpUtils;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Single shared instance whose context field belongs to the most recent getInstance caller;
 * downloads, dialogs and service calls all use that context.
 */
public class VersionUpdator {

	private Context mContext;
    private static VersionUpdator instance=null;
    private String  verDirF12;
    private BaseDialog updateDialog;
    /**
     * When true, the next checkUpdate call may query the server. It is cleared on entry to
     * checkUpdate and by both dialog buttons.
     */
    private boolean isCheckUpdate =true;
    /**
     * Set only by checkBrianDUpdate, and read by getAppType and getFormat when the update button
     * sends the file.
     */
    private int robotType = 0;
    String FStartPnxName = "PartnerX";
	private VersionUpdator( Context mContext){
		this.mContext = mContext;
		StringBuilder sb = new StringBuilder();
		// The path is built once, from the first caller, under external storage, and ends with a
		// separator.
		sb.append(Environment.getExternalStorageDirectory().getPath()).append(File.separator).append("F_Versions").append(File.separator);
		verDirF12 = sb.toString();
    }
    /**
     * Creates the instance on the first call. Every call then overwrites the stored context, so a
     * dialog shown later attaches to the latest caller's context.
     */
    public static VersionUpdator getInstance( Context mContext){
    	if(instance == null){
    		instance = new VersionUpdator(mContext);
    	}
    	instance.mContext = mContext;
    	return instance;
    }
    /**
     * 检测固件 升级
     */
    public void checkBrianDUpdate( int type , String curVersion ) {
    	// The flag is re-armed before checkUpdate runs, because an earlier check or a dialog
    	// button would otherwise leave it false and block this check.
    	isCheckUpdate = true;
    	robotType = type;
    	// Other robot types are ignored, and the flag stays armed for the next call.
    	if(RobotClass.isBranDRobot(type)){
    		checkUpdate( getRobotName(type), curVersion);
    	}
    }
    /**
     * F1 F2 检查更新
     */
    public void checkF12Update(){
    	// Both F checks are skipped when isAllowClick returns false. Each check sends its own
    	// request, so the two may finish in either order.
    	if(Utils.isAllowClick()){
    		checkUpdateF(RobotEnum.F1.getName(), getLocalVersion(RobotEnum.F1));
    		checkUpdateF(RobotEnum.F2.getName(), getLocalVersion(RobotEnum.F2));
    	}
    }
    
    private void checkUpdate(final String robottype,final String curVersion){
    	LogMgr.d("#### VersionUpdator:time  start= checkUpdate" + System.currentTimeMillis());
        if(isCheckUpdate){
            isCheckUpdate = false;
            final String update_url = "http://api.vendor.example:81/api/stm/?series="+ robottype + "&verName=" + curVersion;
            
            // The connectivity result arrives through the Comparable callback. Its returned 0 only
            // satisfies the interface.
            WIFIUtils.isNetWorkAvailableOfGet(new Comparable<Boolean>() {
                @Override
                public int compareTo(@NonNull Boolean aBoolean) {
                    // Offline, the server is skipped and local media syncing is tried instead.
                    if(!aBoolean){
                    	syncLocalMediaFiles();
                        return 0;
                    }else{
                        OkHttpUtils.getInstance().get(update_url, Stm32DataBean.class, new OkHttpStopCallback<Stm32DataBean>() {
                            @Override
                            public void onSuccess(Response response, Stm32DataBean data) {
                               if(data != null){
                               		String fileName = data.getFileName();
                               		String code = data.getCode();
                               		data.getVerName();
                               		data.getFileLen();
                               		// The CRC is parsed from the response string and handed to
                               		// DownLoadTask with the file name and target folder.
                               		long fileCrc = Parse.getInstance().parseLong(data.getFileCrc());
                               		Log.e("errordata", "获取数据请求成功");
                               		LogMgr.d("#### VersionUpdator:CheckeBrainDUpdateFunc code = " + code);
                               		// A code of "1" means a file is offered and gets downloaded.
                               		// Any other code fetches the service JSON info instead.
                               		if(code.equals("1")){
                               			String downloadUrl = "http://files.vendor.example:81/stmfile/" + fileName;
                               			LogMgr.d("#### VersionUpdator:CheckeBrainDUpdateFunc downloadUtl = " + downloadUrl );
                               			String saveDir = PathUtils.BRAIN_D_UPGRADE;
                               			DownLoadTask downLoadTask = new DownLoadTask(mContext, downloadUrl, fileName, fileCrc,saveDir);
                                        // On a finished download, this listener decides whether to
                                        // show the update dialog.
                                        downLoadTask.setDownloadListener(downloadEventCallback);
                                        downLoadTask.start();
                               		}else{
                                           ServiceUtils.getServiceJsonInfo(mContext);
                               		}
                               }
                               	
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                            	super.onFailure( request, e);
                            }
                            @Override
                            public void onError(Response response, int code, Exception e) {
                                super.onError(response, code, e);
                            }
                        });

                    }
                    return 0;
                }
            });
        }
    }
    private void syncLocalMediaFiles(){
        //获取本地媒体文件版本
    	int type = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
        String name = RobotEnum.getRobotType(type).getName();
        String mediaVersion = ScanQRAsyncTask.getAsyncTask().getBrainDMediaVersion(mContext);
        String curVersion = ScanQRAsyncTask.getAsyncTask().getConnectedBrainDVersion();
        String lessname = null;
        // A name is built only when the media version parses to zero. For example, robot "X" with
        // language "EN" gives "x_en_1", and the JSON file name is set from the same parts.
        if( ( mediaVersion != null && (Integer.parseInt(mediaVersion) == 0) ) ){
            String mlang = ServiceCtrl.getLang(mContext);
            lessname = name.toLowerCase()+"_" +mlang.toLowerCase()+"_"+ 1;
            DownLoadPath.setJsonFileName( mContext, name.toLowerCase(), mlang.toLowerCase(), "1");
        }

        // The first failing check logs and stops. The sync runs only for the robot whose
        // upper-case name equals robotArray[3], and only if a name was built above.
        if( !ServiceCtrl.isSupportRotbot( name ) ){
            LogMgr.d( "同步功能不支持该机器"+name );
        }else if(!ServiceCtrl.isNeedGetService(name, curVersion)){
            LogMgr.d( "同步功能 当前机器人版本无法同步"+curVersion);

        }
        else if( (name.toUpperCase()).equals(ServiceCtrl.robotArray[3])
                && ( lessname != null )) {
            ScanQRAsyncTask.getAsyncTask().syncLocalMediaFile( lessname );
        }
    }
    
    
    private void checkUpdateF(final String robottype,String curVersion){
    	// Each robot has its own folder under F_UPGRADE. The folder is created before the request
    	// so that later reads find it.
    	final String saveDirPath1 = PathUtils.F_UPGRADE + robottype;
    	FileUtils.mkdirs(saveDirPath1);
    	final String update_url = "http://api.vendor.example:81/api/stm/?series="+ robottype + "&verName=" + curVersion;
    	LogMgr.d("F http--》 url-get->"+update_url);
        OkHttpUtils.getInstance().get(update_url, CheckUpdate.class, new OkHttpStopCallback<CheckUpdate>() {
            @Override
            public void onSuccess(Response response, CheckUpdate checkUpdate) {
            	String saveDirPath = PathUtils.F_UPGRADE;
            	if(checkUpdate != null){
            		if(checkUpdate != null){
            			String name = checkUpdate.getFileName();
            			String downLosaName= name;
            			String downloadUrl = "http://files.vendor.example:81/stmfile/" + name;
            			String ragex = ".pnx";
            			String newstr =".bin";
            			
            			// A file is saved only for code 1 and a robot in F_CLASS; any other
            			// response does nothing.
            			if(checkUpdate.getCode() ==1  && isFRobor(robottype) ){
            				saveDirPath = saveDirPath+robottype+File.separator;
            				// The server file is fetched under its .bin name. For example, a
            				// listed "a.pnx" is downloaded from "a.bin".
            				downLosaName= downLosaName.replaceAll (ragex, newstr);
            				downloadUrl = "http://files.vendor.example:81/stmfile/" + downLosaName;
            				LogMgr.d("F --开始下载--》"+saveDirPath+"url-->"+downloadUrl);
            				final String finalSaveDirPath = saveDirPath;
            				// Files already in the folder cause the whole folder path to be passed
            				// to FileUtils.delete before the download, so that only the new file
            				// remains; getLocalVersionList needs exactly one.
            				File[]  files = 	getDirFilePathList(new File(saveDirPath));
            				if( files == null || files.length  <1){
            					
            				}else{
            					FileUtils.delete(finalSaveDirPath);
            				}

        					// The saved name is forced to end in .pnx so that getLocalVersion and
        					// getLocalVersionList can match it; for example, "a.bin" is stored as
        					// "a.pnx".
        					if(!name.endsWith(ragex)){
            					name = name.replace (newstr, ragex);
            				}
            				DownLoadUtils.statrLoad(downloadUrl, finalSaveDirPath, name);
				}
            		}
            	}
               
            }

            @Override
            public void onFailure(Request request, Exception e) {
            	super.onFailure( request, e);
            }
            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
            }
        });
    	
    }
    private boolean isFRobor(String type){
    	// valueOf needs the exact constant name. A name that is not in RobotEnum throws
    	// IllegalArgumentException inside onSuccess.
    	RobotEnum re = RobotEnum.valueOf(type);
    	return RobotClass.F_CLASS.contains(re);
    }
    
    //下载成功 回调
    private DownloadEventCallback downloadEventCallback = new DownloadEventCallback() {
		
		@Override
		public void onStart() {
			LogMgr.d("#### VersionUpdator:DownloadEventCallback : onStart()");
			
		}
		
		@Override
		public void onProgress(int progress) {
			
		}
		
		@Override
		public void onError(int code) {
			LogMgr.d("#### VersionUpdator:DownloadEventCallback onError code = " + code);
		}
		
		@Override
		public void onSuccess(final String savePath) {
			LogMgr.d("#### VersionUpdator:DownloadEventCallback onSuccess() path = " + savePath);
			// The dialog appears only while the keep-live connection state is true and the context
			// is an Activity. Otherwise the downloaded file just stays on disk.
			if(TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()){
				try {
					if(mContext instanceof Activity){
					//更新界面 弹出提示框
					((Activity)mContext).runOnUiThread(new Runnable() {
						public void run() {
							showStm32UpdateNotifyDialog(savePath);
						}
					});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public void showStm32UpdateNotifyDialog( final String path){
		LogMgr.d("#### VersionUpdator:CheckeBrainDUpdateFunc path= " + path );
		// No new dialog is built while one is showing, so repeated downloads do not stack dialogs.
		// A dialog that was closed is replaced.
		if(updateDialog == null || !updateDialog.isShowing()){
		try{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Layout and view ids are looked up by name at run time. A failed lookup lands in the
			// catch below, and then no dialog is shown.
			View viewdialog = inflater.inflate(Utils.getResourceIdByName("R.layout.dialog_brain_d_new_version_notify"), null );
			updateDialog = new BaseDialog(mContext);
			updateDialog.setContentView(viewdialog);
			updateDialog.show();
			updateDialog.setCanceledOnTouchOutside(false);
			TextView tv_cancel = (TextView)viewdialog.findViewById(Utils.getResourceIdByName("R.id.id_btn_cancel"));
			TextView tv_submit = (TextView)viewdialog.findViewById(Utils.getResourceIdByName("R.id.id_btn_update"));
			tv_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View v ) {//update file
                    updateDialog.destroy();
                    File updateFile = new File(path);
                    if(updateFile.exists()){
						// The app type and format come from the robotType set by the last
						// checkBrianDUpdate. Nothing is sent if the file has disappeared.
						DalmeliaConnector.getConnector().sendFile2BrainD( getAppType(),getFormat(),path, updateFile.getName() );
						isCheckUpdate = false;
					}
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // get server json info
                    ServiceUtils.getServiceJsonInfo(mContext);
                    // Declining also disarms the check, so the same update is not offered again
                    // until checkBrianDUpdate re-arms the flag.
                    isCheckUpdate = false;
                    updateDialog.destroy();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	}
	
	
	public void closeStm32UpdateDialog(){
		if(updateDialog != null && updateDialog.isShowing() ){
			updateDialog.destroy();
		}
	}
	public boolean isStm32UpdateDialogShowing(){ 
		// With no dialog ever built, the answer is false.
		return updateDialog != null ? updateDialog.isShowing() : false;
	}
    
    
    
    private String getRobotName(int robotType) {
        String name = "";
        // C-class types all map to "C0". H-class types collapse to the H0 name when the type is
        // H0, and to the H1 name otherwise. All other types use their own enum name.
        if(RobotClass.isCBranDRobot(robotType))
        	name = "C0";
        else if(RobotClass.isHBranDRobot(robotType)){
        	RobotEnum re = RobotEnum.getRobotType(robotType);
        	if(RobotEnum.H0.equals(re)){
        		name = RobotEnum.H0.getName();
        	}else{
            	name = RobotEnum.H1.getName();
        	}
        }
        else
        	name = RobotEnum.getRobotType(robotType).getName();
		return name;
    }
    private String  getLocalVersion(RobotEnum robot) {
    	String verDirF12=PathUtils.F_UPGRADE;
    	// Reads the version of the robot's stored file, or "00.00.00" when no file name matches.
    	String dir = verDirF12+robot.getName()+File.separator;
    	File file = new File(dir);
    	if(!file.exists()){
    		file.mkdirs();
    		// A missing folder is created and reported as "00.00.00".
    		return "00.00.00";
    	}else{
    		File[] files = getDirFilePathList(file);
    		if(files != null && files.length > 0){
    			for (int i = 0; i < files.length; i++) {
    				File f = files[i];
    				if(f !=null && f.exists() ){
    					String path = f.getAbsolutePath();
    					String name = f.getName();
	    			if(path != null && name.startsWith("PartnerX_"+robot.getName())){
	    				String[] stringArr = name.split("_");
	    				// The name must split into exactly six parts. For example,
	    				// "PartnerX_F1_v2.0.1_a_b_c.pnx" splits into PartnerX, F1, v2.0.1, a, b
	    				// and c.pnx, and dropping the first character of the third part gives
	    				// "2.0.1". The first matching file wins.
	    				if(stringArr.length == 6){
	    					String version = stringArr[2];
	    					return  version.substring(1, version.length());
	    				}	
	    			}
    				}
				}
    			
    		}else{
    			return "00.00.00";
    		}
    		
    	}
    	return "00.00.00";
	}
    
    /**
	 * 获取指定文件夹下所有文件的路径列表
	 */
	private File[] getDirFilePathList(File file){

		// A missing folder is created and yields null, as does a path that is a plain file. Only
		// an existing directory returns its listing.
		if(!file.exists()){
			file.mkdirs();
		}else if(file.isDirectory()){
		return file.listFiles();
		}
		return null;
	}
	
	private int getAppType(){
		// The checks run in order, so C-class wins first. C-class and any unmatched type both give
		// 10, and getFormat mirrors this with 3.
		if(RobotClass.isCBranDRobot(robotType)){
			return 10;
		}
		// For example, a robotType equal to S1's value gives 20 here and 11 from getFormat. The
		// two methods are sent together and must stay paired.
		if(robotType == RobotEnum.M0.getValue()){
			return 14;
		}else if(robotType == RobotEnum.M1_1.getValue()){
			return 18;
		}else if(robotType == RobotEnum.M2_1.getValue()){
			return 19;
		}else if(robotType == RobotEnum.S0.getValue()){
			return 15;
		}else if(robotType == RobotEnum.S1.getValue()){
			return 20;
		}else if(robotType == RobotEnum.S2.getValue()){
			return 21;
		}else if(RobotClass.isHBranDRobot(robotType)){
			return 22;
		}
		return 10;
	}
	private int getFormat(){
		if(RobotClass.isCBranDRobot(robotType)){
			return 3;
		}
		if(robotType == RobotEnum.M0.getValue()){
			return 5;
		}else if(robotType == RobotEnum.M1_1.getValue()){
			return 9;
		}else if(robotType == RobotEnum.M2_1.getValue()){
			return 10;
		}else if(robotType == RobotEnum.S0.getValue()){
			return 6;
		}else if(robotType == RobotEnum.S1.getValue()){
			return 11;
		}else if(robotType == RobotEnum.S2.getValue()){
			return 12;
		}else if(RobotClass.isHBranDRobot(robotType)){
			return 15;
		}
		return 3;
	}
	
	
	public String getFUpdatePath(int robotType, String versionName){
		String verDirF12=PathUtils.F_UPGRADE;
		// The folder is chosen by the robot's enum name under F_UPGRADE, matching where
		// checkUpdateF saved the file.
		String dir = verDirF12+ RobotEnum.getRobotType(robotType).getName()+File.separator;
		String lastPath = null;
		try {
			lastPath = getLocalVersionList(new File(dir), versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return lastPath;
    }
	
	
	private String getLocalVersionList(File file, String versionName) throws Exception{
    	File[] files = getDirFilePathList(file);
    	// Exactly one file is required; an empty folder, or one with several files, gives null.
    	if(files != null && files.length == 1){
    		File f = files[0];
    		if(f !=null && f.exists() ){
    			String path = f.getAbsolutePath();
    			String name = f.getName();
    			if(path != null && name.startsWith("PartnerX_")){
    				if(path.endsWith(".pnx")){
    					String[] stringArr = name.split("_");
        				if(stringArr.length == 6){
        					String version = stringArr[2];
        					version = version.substring(1, version.length());
        					// The caller's version is normalised first, so "01.02.03" compares as
        					// "1.2.3". A negative comparison result returns the file path; zero or
        					// positive returns null.
        					int vI = Utils.compareVersion(formatVersionName(versionName), version);
        					if(vI >= 0){ //没有新的版本
        						return null;
        					}else{
        						return path;
        					}
        				}
    				}
    			}
    		}	
    	}
  	  return null;
	}
	
	/**
	 * 格式化版本号，如01.02.03  ->1.2.3
	 */
	private String formatVersionName(String versionName){
		
		// A null version, or one without dots, is returned unchanged.
		if(versionName == null || !versionName.contains(".")){
			return versionName;
		}
		
		String[] vers = versionName.split("\\.");
		String result = "";
		for(int i=0; i<vers.length; i++){
			// Integer.valueOf drops leading zeros, so "01" becomes 1. A non-numeric part throws
			// NumberFormatException, which getFUpdatePath catches and turns into null.
			result += Integer.valueOf(vers[i]);
			if(i < vers.length - 1){
				result += ".";
			}
		}
		return result;
	}
	
	
}
