/*
 * Native function that hands the host Activity to the AppUpdate singleton's init. It always
 * returns null to ActionScript. An IllegalStateException from getActivity or init is printed and
 * swallowed.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.appUpdate.util.AppUpdate;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class AppUpdateFunc implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject obj = null;
		try {
			Activity flashAct = context.getActivity();
			LogMgr.d("#### FREFunction:AppUpdateFunc");
			AppUpdate.getInstance().init(flashAct);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return obj;
	}

}
