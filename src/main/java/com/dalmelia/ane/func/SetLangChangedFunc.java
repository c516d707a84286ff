/*
 * Requires exactly one argument. With an activity present, it starts soft-keyboard observation and
 * keeps the screen on, then echoes the argument in a "CurrLang is:" string.
 */
package com.dalmelia.ane.func;

import android.app.Activity;
import android.view.WindowManager;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.SoftKeyboardUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class SetLangChangedFunc implements FREFunction {

	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		FREObject result = null;
		
		try {
			if (arg1.length != 1) {
				// Any other count is reported with the count itself; for example, two arguments
				// give "error:length2".
				result = FREObject.newObject("error:length" + arg1.length);
			} else {
				LogMgr.d("#### FREFunction:SetLangChangedFunc ");
				Activity activity = arg0.getActivity();
				if (activity != null){
					SoftKeyboardUtil.observeSoftKeyboard(activity);

					// The keep-screen-on flag stays on the window until some other code clears it.
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


					// This concatenates the FREObject itself, so the text comes from its toString
					// rather than from getAsString.
					result = FREObject.newObject("CurrLang is: " + arg1[0]);
				}else{
					result = FREObject.newObject("error:activityisnull");
				}
			}
		} catch(FREWrongThreadException e){
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return result;
	}

}
