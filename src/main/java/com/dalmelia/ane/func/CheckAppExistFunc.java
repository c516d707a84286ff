/*
 * Native function reporting whether the package named by the first argument is installed,
 * answering "1" or "0" as a string. It initializes the shared connector with the activity before
 * asking it. It returns "Activity null" when no activity is available and null when any exception
 * is caught.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class CheckAppExistFunc implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject obj = null;
		try {
			Activity flashAct = context.getActivity();
			if(flashAct == null)
			{
				obj = obj.newObject("Activity null");
				return obj;
			}
			LogMgr.d("#### FREFunction:CheckAppExistFunc ");
			String packageName = args[0].getAsString();
			DalmeliaConnector.getConnector();
			// The connector is initialized with the current activity on every call, before
			// isAppInstalled is used.
			DalmeliaConnector.initialize(flashAct);
			boolean isInstalled = DalmeliaConnector.getConnector().isAppInstalled(packageName);//判断是否安装
			LogMgr.d("#### FREFunction:CheckAppExistFunc isInstalled = "+isInstalled);
			obj = FREObject.newObject(isInstalled ? "1":"0");

		} catch (FREWrongThreadException e) {}
		catch (IllegalStateException e) {e.printStackTrace();}
		catch(Exception e){e.printStackTrace();}
		
		return obj;
	}

}
