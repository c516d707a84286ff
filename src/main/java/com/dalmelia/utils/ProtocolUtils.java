/*
 * Builds frames with DataProcess.buildProtocol for the robot type that ScanQRAsyncTask reports as
 * connected.
 */
package com.dalmelia.utils;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;

/**
 * Ready-made robot frames that the screens send themselves.
 */
public class ProtocolUtils {

	/**
	 * The "read serial number" request (cmd 0x11/0x0F, no payload) for the connected robot type; the
	 * robot answers F0 09 with the serial, which MyApplication's UDP callback picks up.
	 */
	public static byte[] getSerialNumber() {
		// The type is read on every call, so the frame matches whichever robot is connected at
		// that moment.
		return DataProcess.buildProtocol((byte) ScanQRAsyncTask.getAsyncTask().getConnectedRobotType(),
				(byte) 0x11, (byte) 0x0F, null);
	}
}
