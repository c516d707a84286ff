/*
 * Native function that starts an app update check for the package named in the first argument. It
 * passes that name, with the activity, to AppUpdate.init. It returns "Start" once init returns,
 * "act is null" when there is no activity, and null when an FRE exception is caught.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.appUpdate.util.AppUpdate;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class CheckAppUpdateFunc implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject obj = null;
		LogMgr.d("#### FREFunction:CheckAppUpdateFunc");
		Activity flashAct = context.getActivity();
		try {
			
			if(flashAct == null)
			{
				obj = obj.newObject("act is null");
				return obj;
			}
			
			String packageName = args[0].getAsString();
			LogMgr.d("#### FREFunction:CheckAppUpdateFunc packageName = "+packageName);
			AppUpdate.getInstance().init(flashAct,packageName);
			// "Start" only means init was invoked. The outcome of the update check is not reported
			// through this return value.
			obj = FREObject.newObject("Start");


		} catch (FREWrongThreadException e) {}
		catch (FRETypeMismatchException e) {e.printStackTrace();}
		catch (FREInvalidObjectException e) {e.printStackTrace();}
		

		return obj;
	}

}
