/*
 * The single native context for the extension. It maps the names ActionScript calls to their
 * FREFunction handlers, pushes status events back to Flash and resolves resource ids by name.
 * Instance lazily creates the one object that Extension.createContext returns. Handlers and
 * download callbacks use that same object to send events, so the events go through the context the
 * runtime holds. dispose releases nothing.
 */
package com.dalmelia.ane;

import android.util.Log;

import com.dalmelia.ane.func.ChangeRobotFunc;
import com.dalmelia.ane.func.CheckAppExistFunc;
import com.dalmelia.ane.func.CheckAppUpdateFunc;
import com.dalmelia.ane.func.CheckeBrainDUpdateFunc;
import com.dalmelia.ane.func.CloseAllSocket;
import com.dalmelia.ane.func.CloseUdpSocket;
import com.dalmelia.ane.func.DownLoadFunc;
import com.dalmelia.ane.func.GetAppStatus;
import com.dalmelia.ane.func.GetCurrentLang;
import com.dalmelia.ane.func.GetDeviceWifi;
import com.dalmelia.ane.func.GetFUpdatePath;
import com.dalmelia.ane.func.GetJsonPath;
import com.dalmelia.ane.func.GetProgramStatus;
import com.dalmelia.ane.func.GetRobotSN;
import com.dalmelia.ane.func.InitPadDataFunc;
import com.dalmelia.ane.func.OnPauseFunc;
import com.dalmelia.ane.func.OnResumeFunc;
import com.dalmelia.ane.func.OpenWifiSettings;
import com.dalmelia.ane.func.RefreshFilesFunc;
import com.dalmelia.ane.func.ReleaseAsset2SD;
import com.dalmelia.ane.func.SetAutoReconnectFunc;
import com.dalmelia.ane.func.SetLangChangedFunc;
import com.dalmelia.ane.func.SetOptionFlagFunc;
import com.dalmelia.ane.func.StartAppFunc;
import com.dalmelia.ane.func.StartScanFunc;
import com.dalmelia.ane.func.UdpSender;
import com.dalmelia.ane.func.UploadFile2BrainDFunc;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class threeExtensionContext extends FREContext
{
	private static threeExtensionContext mInstance = null;
	
    /**
     * Creates the context on first use and returns that same object on every later call.
     */
    public static threeExtensionContext Instance()
    {
    	if(mInstance == null)
    	{
    		mInstance = new threeExtensionContext();
    	}
    	return mInstance;
    }
	@Override
	public void dispose()
	{
	}

	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		// 可以在这里实例化调用Java的类
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		// Each key is the name ActionScript passes when calling into the extension. Every
		// getFunctions call builds new handler objects, so state kept in a handler, such as
		// CheckeBrainDUpdateFunc's dialog, belongs to that one instance.
		functionMap.put("InitPadData", new InitPadDataFunc());// 初始化
		functionMap.put("ChangeRobot", new ChangeRobotFunc());
		
		functionMap.put("F2A_GetDeviceWifi", new GetDeviceWifi());
		functionMap.put("F2A_CloseUdpSocket", new CloseUdpSocket());
		functionMap.put("F2A_startSweep", new StartScanFunc());
		functionMap.put("GetLocalLg", new GetCurrentLang());
		functionMap.put("SetLangChanged", new SetLangChangedFunc());
		functionMap.put("F2A_LoadApk", new DownLoadFunc());
		functionMap.put("F2A_OnResume", new OnResumeFunc());
		functionMap.put("F2A_OnPause", new OnPauseFunc());
		functionMap.put("F2A_RefreshFiles", new RefreshFilesFunc());//刷新文件列表
		functionMap.put("F2A_GetProgramStatus", new GetProgramStatus());//获取.AS文件的状态
		functionMap.put("F2A_SetAutoReconnect", new SetAutoReconnectFunc());
		
		// Here the key differs from the class name, so trace calls by the key, not the class name.
		functionMap.put("F2A_IsAppInForeground", new GetAppStatus());
		
		functionMap.put("F2A_StartApp", new StartAppFunc());
		functionMap.put("F2A_CheckeBrainDUpdate", new CheckeBrainDUpdateFunc());
		functionMap.put("F2A_CloseAllSocket", new CloseAllSocket());
		functionMap.put("F2A_SendDownloadFile", new UploadFile2BrainDFunc());//  发送文件到D
		
		functionMap.put("F2A_CheckAppExist", new CheckAppExistFunc());
		functionMap.put("F2A_SetOperationState", new SetOptionFlagFunc());

		functionMap.put("F2A_UdpSend", new UdpSender());//发送udp操作类型
		functionMap.put("F2A_OpenWifiSettings", new OpenWifiSettings());//直接解法打开wifi界面
		functionMap.put("F2A_GetFireWareFile", new GetFUpdatePath());//获取firrware的路径
		functionMap.put("F2A_GetJsonPath", new GetJsonPath());
		functionMap.put("F2A_GetRobotSN", new GetRobotSN());
		
		
		functionMap.put("F2A_CheckAppUpdate", new CheckAppUpdateFunc());
		functionMap.put("F2A_ReleaseAsset2SD", new ReleaseAsset2SD());

		return functionMap;
	}
	
	/**
	 * Walks the nested classes of the class named by rName. For each declared field it asks the
	 * context for the id of "simpleName.field" and writes it in by reflection. For example, field
	 * x in nested class layout is looked up as "layout.x". A new instance is made per field, but
	 * Field.set ignores it for static fields, so static ids are updated. A missing class, a class
	 * with no usable no-arg constructor, or a final field throws out of the method.
	 */
	public static void setResourctID(String rName, FREContext context) throws Exception 
    {
        Class<?> R = Class.forName(rName);
        Class<?>[] clss = R.getDeclaredClasses();
        for(int i = 0; i < clss.length; i++)
        {
            Class<?> cls = clss[i];
            Field[] flds = cls.getDeclaredFields();
            for(int j = 0; j < flds.length; j++)
            {
                Field fld = flds[j];
                fld.setAccessible(true);
                Object obj = cls.newInstance();
                final String name = cls.getSimpleName() + "." + fld.getName();
                int id = context.getResourceId(name);
                fld.set(obj, id);
            }
        }
    }
	
	//向Flash派发状态事件
	public void NotifyFlash(String cmd,String parm)
	{
		// Every event is logged, but it is dispatched only when GlobalConfig.PLATFORM equals
		// PLATFORM_FLASH. On other platforms the event is dropped. dispatchStatusEventAsync
		// returns before ActionScript handles the event.
		LogMgr.d("#### notifyScratch cmd = " + cmd + "  parm = " + parm);
		if(GlobalConfig.PLATFORM == GlobalConfig.PLATFORM_FLASH)
		{
			dispatchStatusEventAsync(cmd,parm);
		}
	}
	
	

	public int getResourceInt(String strRes)
	{
		Log.e("ResTest", "Resource: " + strRes);
		// strRes is a "type.name" string, for example "layout.main", resolved by the runtime
		// context.
		int resID = getResourceId(strRes);
		Log.e("ResTest", "ResourceId: " + resID);
		// Any non-positive id is clamped to 0 so callers can treat 0 as not found. For example, -1
		// becomes 0.
		if (resID <= 0) {
			resID = 0;
		}
		return resID;
	}

}
