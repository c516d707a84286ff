/*
 * Native function that drives the BrainD (STM32) firmware update flow, chosen by an action code in
 * the first argument. Action 102 queries the update server on a background thread with robot type
 * and version, and downloads the file when the server reports a newer one. A finished download
 * reaches Flash as "onDownloadSuccess" with the file path. Action 103 then shows a confirm dialog
 * for that path, whose update button sends the file to the board through the connector. Action 101
 * dismisses the dialog. mContext, updateDialog and fileName persist between calls on the same
 * instance.
 */
package com.dalmelia.ane.func;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.download.DownLoadTask;
import com.dalmelia.apdemo.interfaced.DownloadEventCallback;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.apdemo.util.PathUtils;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.view.BaseDialog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CheckeBrainDUpdateFunc implements FREFunction
{
	private static final int ACTION_CLOSE_DIALOG = 101;//关闭弹出的升级dialog
	private static final int ACTION_CHECK_BRAIN_D_VERSION = 102;//根据版本名检测升级
	private static final int ACTION_CHECK_OPEN_UPDATE_DIALOG = 103;//检测到了升级文件，提示升级
	
	
	private BaseDialog updateDialog;//提示有资源可以升级的时候
	private String callResult;
	/**
	 * Activity from the most recent call. The download task, the dialog and the connector all use
	 * it, so call must run before any of them.
	 */
	private Context mContext;
	public String mSavePath;
	@Override
	public FREObject call(FREContext context, FREObject[] arg1)
	{
		FREObject obj = null;
		String result = null;

		try {

			Activity activity = context.getActivity();
			if(activity == null)
			{
				obj = obj.newObject("error:activity is null");
				return obj;
			}
			mContext = activity;
			LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc arg1.length = "+arg1.length);
			
			// With no arguments the result is "arguments num error". An unknown action code, like
			// action 103, leaves result null before it is wrapped.
			if(arg1.length > 0 )
			{
				int action = arg1[0].getAsInt();
				LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc action = "+action);
				if(action == ACTION_CLOSE_DIALOG)
				{
					LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc ");
					closeStm32UpdateDialog();
					result = "call success";
				}
				else if(action == ACTION_CHECK_OPEN_UPDATE_DIALOG)
				{
					// Action 103 expects the downloaded file path as the second argument.
					String path = arg1[1].getAsString();
					
					showStm32UpdateNotifyDialog(path);
				}
				else if(action == ACTION_CHECK_BRAIN_D_VERSION)
				{
					// Action 102 needs exactly three arguments: action, robot type and version.
					// For example, (102, type, "1.0") starts a check, while two arguments give
					// "param num error".
					if(arg1.length == 3 )
					{
						String robotType = arg1[1].getAsString();
						String version = arg1[2].getAsString();
						LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc robotType = "+robotType+"  version = "+ version);
						// checkUpdate returns at once, so "call success" only means the background
						// check was started.
						checkUpdate(robotType,version);
						result = "call success";
					}else
					{
						result = "param num error";
					}
				}
			}else
			{
				result = "arguments num error";
			}
			obj = FREObject.newObject(result);
		} catch (FREWrongThreadException e) {e.printStackTrace();}
		catch (IllegalStateException e) {e.printStackTrace();}
		catch (FREInvalidObjectException e) {e.printStackTrace();}
		catch (FRETypeMismatchException e) {e.printStackTrace();}
		
		

		return obj;
	}
	
	public String fileName;//脑板更新文件名字
	
	
	  
    /**
     * 检查版本是否需要更新
     */
    private void checkUpdate(final String robottype, final String version) {
    	// The HTTP request runs on its own thread, so call returns without waiting on the network.
    	// Results come back only through the download callback.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				
	        // The query carries the robot type as series and the current version as verName.
	        String update_url = "http://api.update-server.example:81/api/stm/?series="+ robottype + "&verName="+ version;
	        LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc url = "+update_url);
	        HttpGet httpRequest = new HttpGet(update_url);
	        try {
	            HttpClient httpClient = new DefaultHttpClient();
	            HttpResponse httpResponse = httpClient.execute(httpRequest);
	            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
	            // Any status other than 200 ends the check silently.
	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	                String geturl = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	                JSONObject paramjson = new JSONObject(geturl);
	                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
	                // A true top-level "code" is treated as a request error. Only false, or a
	                // missing key since optBoolean defaults to false, goes on to read "data".
	                boolean codebool = paramjson.optBoolean("code");
	                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc codeBool = "+codebool);
	                if (codebool){
	                    Log.e("errordata", "获取数据请求错误");
	                    
	                } else {
	                	LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
	                	
	                    JSONObject maps = paramjson.optJSONObject("data");
	                     LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
	                    if(maps != null)
	                    {
	                        // Parse.isNull and parseLong convert the raw JSON values. The file
	                        // name is also kept in the fileName field.
	                        String FileName = Parse.getInstance().isNull(maps.get("FileName")); //文件名
	                        fileName = FileName;
	                        String code = Parse.getInstance().isNull(maps.get("code"));
	                        String verName = Parse.getInstance().isNull(maps.get("verName"));
	                        String strFileLen = Parse.getInstance().isNull(maps.get("FileLen"));
	                        long FileCrc = Parse.getInstance().parseLong(maps.get("FileCrc"));
	                        
	                        Log.e("errordata", "获取数据请求成功");
	                        LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc code = "+code);
	                        // Only "1" starts a download. Any other value ends the check with
	                        // nothing sent to Flash.
	                        if (code.equals("1")) { // 1 新版 2最新版
	                            // 下载
	                        	
	                            String downloadUtl = "http://files.update-server.example:81/stmfile/"+ FileName;
	                            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc downloadUtl = "+downloadUtl);
	                            String fileDir = PathUtils.APP_UPGRADE;
	                        	// The file is saved under PathUtils.APP_UPGRADE, and FileCrc is
	                        	// handed to the task along with the name.
	                        	DownLoadTask downLoadTask = new DownLoadTask(mContext, downloadUtl, FileName, FileCrc,fileDir);
	                        	downLoadTask.setDownloadListener(downloadEventCallback);
	                        	downLoadTask.start();
	                        }
	                    }
	                }
	            }
	        } catch (Exception e) {
	            // Network, JSON and parsing failures are only printed, and Flash receives no
	            // event.
	            e.printStackTrace();
	           
	        }
			}
		}).start();
    }
    
    /**
     * Listener for the download task. Start, progress and error are only logged. Only onSuccess
     * reaches Flash, with the saved path, which Flash can pass back as the path argument of action
     * 103.
     */
    private DownloadEventCallback downloadEventCallback = new DownloadEventCallback() {
		@Override
		public void onStart() {
			LogMgr.d("#### FREFunction:DownloadEventCallback : onStart()");
		}
		
		@Override
		public void onProgress(int progress) {
			LogMgr.d("#### FREFunction:DownloadEventCallback onProgress() progress = "+progress);
		}
		
		@Override
		public void onError(int code) {
			LogMgr.d("#### FREFunction:DownloadEventCallback onError code = "+ code);
		}
		
		@Override
		public void onSuccess(String path) {
			LogMgr.d("#### FREFunction:DownloadEventCallback onSuccess() path = "+path);
			threeExtensionContext.Instance().NotifyFlash("onDownloadSuccess", path);
		}
	};
    
   
    /**
     * Builds the update prompt from a layout looked up by name and shows it so that touches
     * outside do not close it. It then wires the two buttons and keeps the dialog in updateDialog
     * so action 101 can close it. It depends on mContext having been set by call.
     */
    public void showStm32UpdateNotifyDialog(final String path)
    {
    	LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc path= "+path);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
		// The layout and button ids are resolved from name strings through
		// Utils.getResourceIdByName.
		View viewdialog = inflater.inflate(Utils.getResourceIdByName("R.layout.dialog_brain_d_new_version_notify"), null);
		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
		updateDialog = new BaseDialog(mContext);
		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
		updateDialog.setContentView(viewdialog);
		updateDialog.show();
		updateDialog.setCanceledOnTouchOutside(false);
		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
		TextView tv_cancel = (TextView)viewdialog.findViewById(Utils.getResourceIdByName("R.id.id_btn_cancel"));
		TextView tv_submit = (TextView)viewdialog.findViewById(Utils.getResourceIdByName("R.id.id_btn_update"));
		// The update button dismisses the dialog and sends "onBrainDNewVersion" with the path to
		// Flash. Only if the file is on disk does it then initialize the connector with mContext
		// and send the file to the board.
		tv_submit.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) {
				
				LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
				updateDialog.dismiss();
				LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
				threeExtensionContext.Instance().NotifyFlash("onBrainDNewVersion", path);
				File brainDFile = new File(path);
				if(brainDFile.exists())//升级时候要判断是否存在文件
				{
					DalmeliaConnector.initialize(mContext);
					DalmeliaConnector.getConnector().sendFile2BrainD(10,
			        		3,path,brainDFile.getName());
				}
			}
	    });
	    
	    // The cancel button only dismisses the dialog, and no event reaches Flash.
	    tv_cancel.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
				LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
	            updateDialog.dismiss();
	        }
	    });
    }
    
    /**
     * 升级的时候关闭弹出来的窗口
     */
    private void closeStm32UpdateDialog() 
    {
		// Does nothing when no dialog has been created yet or it is already hidden.
		if (updateDialog != null && updateDialog.isShowing()) 
		{
			LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
			updateDialog.dismiss();//关闭升级
		}
	}
}
