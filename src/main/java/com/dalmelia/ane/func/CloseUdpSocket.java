/*
 * Native function that closes every socket held by the UDPAsyncTask singleton and returns
 * "sucess". It reads no arguments and needs no activity. A caught exception leaves null as the
 * result.
 */
package com.dalmelia.ane.func;

import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class CloseUdpSocket implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject obj = null;
		try {
			
			LogMgr.d("#### FREFunction:CloseUdpSocket");
			UDPAsyncTask.getAsyncTask().closeAllSocket();
			obj = FREObject.newObject("sucess");
		} catch (FREWrongThreadException e) {}
		catch (IllegalStateException e) {e.printStackTrace();}
		
		return obj;
	}

}
