/*
 * Gives the AIR runtime its native context. Every createContext call returns the same shared
 * threeExtensionContext, whatever argument is passed.
 */
package com.dalmelia.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Extension implements FREExtension 
{
	@Override
	public FREContext createContext(String arg0)
	{
		return threeExtensionContext.Instance();
	}
	
	@Override
	public void dispose(){
		
	}

	@Override
	public void initialize(){
		
	}

}
