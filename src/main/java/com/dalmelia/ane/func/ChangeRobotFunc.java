/*
 * Native function that takes a robot type integer. It first makes sure the soft keyboard observer
 * is set up. It then records the robot type on the shared connector, drops every connection and
 * turns auto-reconnect off. The result is a status string, either an error text or "robotType: N".
 * If a wrong-thread, type mismatch, invalid object or illegal state exception is caught, null is
 * returned instead.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.SoftKeyboardUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class ChangeRobotFunc implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] arg1)
	{
		FREObject obj = null;
		
		try {
			
			if(arg1.length < 1)
			{
				// newObject is a static factory, so calling it through the still-null local builds
				// the error string, e.g. "error:length0" for an empty argument array.
				obj =  obj.newObject("error:length"+arg1.length);
				return obj;
			}
			Activity activity = context.getActivity();
			// The soft keyboard setup runs only while bSoftKeyInited is false. With no activity,
			// Flash gets a "SoftKey" status event instead of the observer.
			if(!SoftKeyboardUtil.bSoftKeyInited)
			{
				if(activity != null)
				{
					SoftKeyboardUtil.observeSoftKeyboard(activity);
				}
				else
				{
					threeExtensionContext.Instance().NotifyFlash("SoftKey", "activity is null");
				}
				
			}
			if(activity == null)
			{
				obj = obj.newObject("error:activityisnull");
				return obj;
			}
			// Throws FRETypeMismatchException when the first argument is not numeric, and that
			// leaves the result null.
			int robotType = arg1[0].getAsInt();
			LogMgr.d("#### FREFunction:ChangeRobotFunc robotType = "+robotType);
			DalmeliaConnector.getConnector().setRobotType(robotType);
			DalmeliaConnector.getConnector().disconnectAll();//断开连接
    		DalmeliaConnector.getConnector().setAutoReconnect(false);
			
			// For example, an argument of 2 returns "robotType: 2".
			obj = obj.newObject("robotType: "+robotType);
		} catch (FREWrongThreadException e) {}
		catch (IllegalStateException e) {e.printStackTrace();}
		catch (FRETypeMismatchException e) {e.printStackTrace();}
		catch (FREInvalidObjectException e) {e.printStackTrace();}
		
		
		return obj;
	}

}
