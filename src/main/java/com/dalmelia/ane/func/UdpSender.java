/*
 * Copies an ActionScript ByteArray argument into a Java array and sends it through the connector's
 * sendUdpMessage, with 0 as the second argument. Returns each byte as two lowercase hex digits
 * followed by a comma. An empty array sends nothing and returns "data is null".
 */
package com.dalmelia.ane.func;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.nio.ByteBuffer;

public class UdpSender implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			// The platform is marked as Flash before every send.
			GlobalConfig.PLATFORM = GlobalConfig.PLATFORM_FLASH;
			LogMgr.d("#### UdpSender-1 GlobalConfig.PLATFORM = " + GlobalConfig.PLATFORM);
			
			FREByteArray byteArray = (FREByteArray)args[0];
			// The byte array must be acquired before its length and buffer are read, and released
			// afterwards. The contents are copied into buf so they remain usable after release.
			byteArray.acquire();
			byte[] buf = new byte[(int)byteArray.getLength()];
			ByteBuffer bb =  byteArray.getBytes();
			bb.get(buf);
			byteArray.release();
			StringBuilder stringBuilder = new StringBuilder("");
			// An empty ByteArray is the case that reaches the else branch here.
			if(buf != null && buf.length > 0){
				DalmeliaConnector.getConnector().sendUdpMessage(buf,0);
				for (int i = 0; i < buf.length; i++) {
					// Masking turns a signed byte into 0 to 255; for example, -1 becomes 255, then
					// "ff". The value 10 gives "a", padded to "0a". So the bytes {10, -1} return
					// "0a,ff,".
					int v = buf[i] & 0xFF;
					String hv = Integer.toHexString(v);
					if (hv.length() < 2) {
						stringBuilder.append(0);
					}
					stringBuilder.append(hv).append(",");
				}
				result = FREObject.newObject(stringBuilder.toString());
				LogMgr.d("#### UdpSender-2 ");
			}else{
				result = FREObject.newObject("data is null");
			}
			
		} catch (FREWrongThreadException e) {
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
