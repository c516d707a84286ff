/*
 * Reports one Esptouch outcome: success, cancellation, device BSSID and address.
 */
package com.dalmelia.apdemo.braind;

import java.net.InetAddress;

public interface IEsptouchResult {

	boolean isSuc();

	boolean isCancelled();

	String getBssid();

	InetAddress getInetAddress();

}
