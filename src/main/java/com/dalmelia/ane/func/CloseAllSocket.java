/*
 * Native function that initializes the shared connector with the current activity, then
 * disconnects all of its connections and returns "sucess". A wrong-thread or illegal state
 * exception leaves the result null.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class CloseAllSocket implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject obj = null;
		try {
			Activity activity = context.getActivity();
			LogMgr.d("#### FREFunction:CloseAllSocket");
			// initialize runs before getConnector on every call, the same order the other
			// connector functions use.
			DalmeliaConnector.initialize(activity);
			DalmeliaConnector.getConnector().disconnectAll();
			obj = FREObject.newObject("sucess");
		} catch (FREWrongThreadException e) {}
		catch (IllegalStateException e) {e.printStackTrace();}
		
		return obj;
	}

}
