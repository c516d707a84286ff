/*
 * A result record whose only mutable part is the cancelled flag. EsptouchTask sets that flag after
 * construction, on the failure result it returns when no device answered. A success carries the
 * answering module's BSSID as lowercase hex digits, together with its IP address.
 */
package com.dalmelia.apdemo.braind;

import java.net.InetAddress;

/**
 * One answer of an ESP-Touch run: the device's BSSID and IP address, or a failed or cancelled run.
 */
public class EsptouchResult implements IEsptouchResult {

	private final boolean mIsSuc;
	private final String mBssid;
	private final InetAddress mInetAddress;
	/**
	 * Not final, unlike the other fields, because it is set through setIsCancelled after the
	 * object is built.
	 */
	private boolean mIsCancelled;

	public EsptouchResult(boolean isSuc, String bssid, InetAddress inetAddress) {
		this.mIsSuc = isSuc;
		this.mBssid = bssid;
		this.mInetAddress = inetAddress;
	}

	@Override
	public boolean isSuc() {
		return mIsSuc;
	}

	@Override
	public boolean isCancelled() {
		return mIsCancelled;
	}

	public void setIsCancelled(boolean isCancelled) {
		this.mIsCancelled = isCancelled;
	}

	@Override
	public String getBssid() {
		return mBssid;
	}

	@Override
	public InetAddress getInetAddress() {
		return mInetAddress;
	}
}
