/*
 * Runs one provisioning session per instance. executeForResults builds the datum once and opens a
 * listen socket and a send socket. It starts a listener thread, then alternates guide and data
 * phases on the calling thread until enough distinct devices answer, interrupt is called, or the
 * deadline passes. The two threads share mResults, which is guarded by its own lock, and the
 * volatile stop flags. When sending ends, the sockets are closed, the listener is joined briefly
 * and a copy of the results is returned, never empty.
 */
package com.dalmelia.apdemo.braind;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts the Wi-Fi module in a robot's brain box on the phone's Wi-Fi with ESP-Touch (SmartConfig).
 * The module listens to the air before it has joined any network, so the phone cannot address it:
 * it carries the SSID, the password and the router's BSSID in the LENGTHS of UDP datagrams sent to
 * port 7001. First a guide code (lengths 515, 514, 513, 512) lets the module find the phone's
 * frames, then every byte of the datum goes out as three frames
 * (crc-high|data-high, 0x100+index, crc-low|data-low), each offset by 40. Once joined, the module
 * answers on UDP 18266 with 11 bytes: len(ssid)+len(pwd)+9, its BSSID (6) and its IP (4).
 */
public class EsptouchTask implements IEsptouchTask {

	/**
	 * Where the datagrams go. On a phone this is the LAN's broadcast address; it is never set to
	 * one here, so nothing leaves the machine (the ESP-Touch stand-in listens on loopback).
	 */
	public static String TARGET_HOST = "127.0.0.1";
	public static final int TARGET_PORT = 7001;
	public static final int LISTEN_PORT = 18266;

	private static final int GUIDE_TIME_MS = 2000;
	private static final int DATA_TIME_MS = 4000;
	private static final int INTERVAL_GUIDE_MS = 8;
	private static final int INTERVAL_DATA_MS = 8;
	private static final int TOTAL_TIMEOUT_MS = 58000;
	private static final int EXTRA_LEN = 40;
	private static final int REPLY_LEN = 11;
	private static final int[] GUIDE_CODE = { 515, 514, 513, 512 };

	private final String mApSsid;
	private final String mApBssid;
	private final String mApPassword;
	private final Context mContext;
	/**
	 * Holds the distinct devices that answered. It is guarded by synchronizing on the list itself,
	 * because the listener thread adds to it while the sending thread counts it.
	 */
	private final List<IEsptouchResult> mResults = new ArrayList<IEsptouchResult>();
	/**
	 * Raised whenever the run must stop. mIsCancelled is set only by interrupt, so a timeout ends
	 * the run without marking it cancelled.
	 */
	private volatile boolean mIsInterrupt;
	private volatile boolean mIsCancelled;
	private boolean mIsExecuted;
	private IEsptouchListener mListener;
	private DatagramSocket mSendSocket;
	private DatagramSocket mListenSocket;
	/**
	 * The number of distinct answers that ends the run early. Integer.MAX_VALUE means the run goes
	 * on to the deadline.
	 */
	private int mExpectResultCount;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
		this.mApSsid = apSsid;
		this.mApBssid = apBssid;
		this.mApPassword = apPassword;
		this.mContext = context;
	}

	@Override
	public IEsptouchResult executeForResult() throws RuntimeException {
		// executeForResults never returns an empty list, so get(0) is either the first device that
		// answered or the failure result.
		return executeForResults(1).get(0);
	}

	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
		// The check and set happen under one lock, so a second call, even from another thread,
		// gets IllegalStateException instead of opening the listen port again.
		synchronized (this) {
			if (mIsExecuted) {
				throw new IllegalStateException("the Esptouch task can be executed only once");
			}
			mIsExecuted = true;
		}
		// A count of zero or less means every answer is gathered until the deadline.
		mExpectResultCount = expectTaskResultCount <= 0 ? Integer.MAX_VALUE : expectTaskResultCount;
		byte[] ssid = mApSsid.getBytes(Charset.forName("UTF-8"));
		byte[] pwd = mApPassword.getBytes(Charset.forName("UTF-8"));
		// The phone's IP is read from WifiManager at this point and sealed into the datum before
		// anything is sent.
		int[] dataCode = buildDataCode(ssid, pwd, parseBssid(mApBssid), localIp());
		try {
			mListenSocket = new DatagramSocket(LISTEN_PORT);
			// The receive timeout equals the whole run. The listener therefore ends only by this
			// timeout, by the socket being closed, or by isDone.
			mListenSocket.setSoTimeout(TOTAL_TIMEOUT_MS);
			mSendSocket = new DatagramSocket();
		} catch (SocketException e) {
			// Closing here frees the listen port when only the send socket failed to open.
			close();
			throw new RuntimeException("Esptouch cannot open its sockets: " + e.getMessage(), e);
		}
		// The listener starts before the first datagram goes out, so an early answer is not
		// missed. Its filter is the reply's first byte: a 2-byte SSID and an 8-byte password give
		// 2 + 8 + 9 = 19.
		Thread listener = startListening((byte) (ssid.length + pwd.length + 9));
		try {
			InetAddress target = InetAddress.getByName(TARGET_HOST);
			long deadline = System.currentTimeMillis() + TOTAL_TIMEOUT_MS;
			// One cycle is about 2 s of guide code followed by 4 s of data code. A cycle that
			// starts just before the deadline still runs its full phases, because sendFor watches
			// only its own end time.
			while (!isDone() && System.currentTimeMillis() < deadline) {
				sendFor(target, GUIDE_CODE, INTERVAL_GUIDE_MS, GUIDE_TIME_MS);
				sendFor(target, dataCode, INTERVAL_DATA_MS, DATA_TIME_MS);
			}
		} catch (IOException e) {
			// the send failed: the run ends with what has been received
		} finally {
			// The flag is set before the sockets close, so isDone is true for both threads.
			// Closing the listen socket wakes the listener out of receive.
			mIsInterrupt = true;
			close();
			try {
				// Waits at most one second, so an answer the listener is still adding can make it
				// into the copy below.
				listener.join(1000);
			} catch (InterruptedException e) {
				// continue
			}
		}
		// The list is copied under the lock, so later changes to mResults never reach the caller.
		// With no answer, the caller gets one unsuccessful result, flagged cancelled only if
		// interrupt was called.
		synchronized (mResults) {
			List<IEsptouchResult> results = new ArrayList<IEsptouchResult>(mResults);
			if (results.isEmpty()) {
				EsptouchResult failed = new EsptouchResult(false, null, null);
				failed.setIsCancelled(mIsCancelled);
				results.add(failed);
			}
			return results;
		}
	}

	@Override
	public void interrupt() {
		// Closing the sockets from this thread makes a blocked send or receive fail at once, which
		// ends both loops.
		mIsCancelled = true;
		mIsInterrupt = true;
		close();
	}

	@Override
	public boolean isCancelled() {
		return mIsCancelled;
	}

	@Override
	public void setEsptouchListener(IEsptouchListener listener) {
		mListener = listener;
	}

	/**
	 * Both threads call this on every iteration. A raised stop flag returns true without taking
	 * the lock.
	 */
	private boolean isDone() {
		if (mIsInterrupt) {
			return true;
		}
		synchronized (mResults) {
			return mResults.size() >= mExpectResultCount;
		}
	}

	/** Sends the given lengths over and over, one datagram every interval, for the given time. */
	private void sendFor(InetAddress target, int[] lengths, int intervalMs, int timeMs) throws IOException {
		long end = System.currentTimeMillis() + timeMs;
		// The buffer's bytes are never filled in; only the datagram length carries information.
		// 1600 bytes covers every length used, the largest being 40 + 0x100 + the last datum
		// index.
		byte[] buf = new byte[1600];
		while (!isDone() && System.currentTimeMillis() < end) {
			// isDone is checked between datagrams, so a stop takes effect within one interval
			// instead of after a whole pass.
			for (int i = 0; i < lengths.length && !isDone(); i++) {
				mSendSocket.send(new DatagramPacket(buf, lengths[i], target, TARGET_PORT));
				try {
					Thread.sleep(intervalMs);
				} catch (InterruptedException e) {
					// An interrupted sleep ends the whole run, not just this phase.
					mIsInterrupt = true;
				}
			}
		}
	}

	private Thread startListening(final byte expectFirstByte) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[64];
				while (!isDone()) {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					try {
						// Blocks until a datagram arrives. A timeout or a closed socket ends the
						// thread.
						mListenSocket.receive(packet);
					} catch (SocketTimeoutException e) {
						break;
					} catch (IOException e) {
						break;
					}
					// Other traffic on the port is skipped: a valid reply is exactly 11 bytes long
					// and starts with the expected length byte.
					if (packet.getLength() != REPLY_LEN || buf[0] != expectFirstByte) {
						continue;
					}
					StringBuilder bssid = new StringBuilder();
					// Bytes 1 to 6 become the BSSID as lowercase hex with no separators, so 18 fe
					// 34 a1 b2 c3 gives 18fe34a1b2c3.
					for (int i = 1; i <= 6; i++) {
						bssid.append(String.format("%02x", buf[i] & 0xff));
					}
					InetAddress address;
					try {
						// Bytes 7 to 10 are the device's IPv4 address in network order. They are
						// copied into a new array because buf is reused for the next receive.
						address = InetAddress.getByAddress(new byte[] { buf[7], buf[8], buf[9], buf[10] });
					} catch (IOException e) {
						continue;
					}
					addResult(new EsptouchResult(true, bssid.toString(), address));
				}
			}
		}, "esptouch-listen");
		thread.start();
		return thread;
	}

	/** A device that answers twice is counted once. */
	private void addResult(EsptouchResult result) {
		// Every result added here has a non-null BSSID, so getBssid in the comparison is never
		// null.
		synchronized (mResults) {
			for (IEsptouchResult known : mResults) {
				if (known.getBssid().equals(result.getBssid())) {
					return;
				}
			}
			mResults.add(result);
		}
		// Called outside the lock and on the listener thread, not on the caller's thread or the
		// main thread.
		if (mListener != null) {
			mListener.onEsptouchResultAdded(result);
		}
	}

	private void close() {
		// Either socket can be null, for example when interrupt comes before execution or the
		// listen socket failed to open. Closing a DatagramSocket that is already closed has no
		// effect.
		if (mSendSocket != null) {
			mSendSocket.close();
		}
		if (mListenSocket != null) {
			mListenSocket.close();
		}
	}

	/** The phone's address on the Wi-Fi, for the module's answer. */
	private byte[] localIp() {
		WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
	}

	private static byte[] parseBssid(String bssid) {
		byte[] out = new byte[6];
		String[] parts = bssid.split(":");
		// Parts beyond the sixth are ignored, missing parts stay 0, and a part that is not hex
		// becomes 0. A malformed BSSID therefore still yields six bytes.
		for (int i = 0; i < parts.length && i < 6; i++) {
			try {
				out[i] = (byte) Integer.parseInt(parts[i], 16);
			} catch (NumberFormatException e) {
				out[i] = 0;
			}
		}
		return out;
	}

	/**
	 * The datum: total length, password length, CRC-8 of the SSID, CRC-8 of the BSSID, XOR of all
	 * datum bytes, the phone's IP, the password, the SSID and the BSSID; three lengths per byte.
	 */
	private static int[] buildDataCode(byte[] ssid, byte[] pwd, byte[] bssid, byte[] ip) {
		ByteArrayOutputStream tail = new ByteArrayOutputStream();
		tail.write(ip, 0, ip.length);
		tail.write(pwd, 0, pwd.length);
		tail.write(ssid, 0, ssid.length);
		tail.write(bssid, 0, bssid.length);
		byte[] rest = tail.toByteArray();
		byte[] datum = new byte[5 + rest.length];
		// The length counts the five header bytes. A 2-byte SSID, 8-byte password, 6-byte BSSID
		// and 4-byte IP give 5 + 20 = 25.
		datum[0] = (byte) datum.length;
		datum[1] = (byte) pwd.length;
		datum[2] = crc8(ssid);
		datum[3] = crc8(bssid);
		System.arraycopy(rest, 0, datum, 5, rest.length);
		// The XOR runs while datum[4] is still 0, so the checksum covers every other byte.
		byte xor = 0;
		for (byte b : datum) {
			xor ^= b;
		}
		datum[4] = xor;
		// Three lengths per byte, so a 25-byte datum is sent as 75 datagrams per pass.
		int[] code = new int[datum.length * 3];
		for (int i = 0; i < datum.length; i++) {
			int b = datum[i] & 0xff;
			// Each nibble of the byte is paired with a nibble of the CRC of the byte and its
			// index. With byte 0x5A and a CRC of 0xC3, the lengths are 40 + 0xC5 = 237, 296 + i,
			// and 40 + 0x3A = 98.
			int crc = crc8(new byte[] { (byte) b, (byte) i }) & 0xff;
			code[i * 3] = EXTRA_LEN + ((crc & 0xf0) | (b >> 4));
			code[i * 3 + 1] = EXTRA_LEN + 0x100 + i;
			code[i * 3 + 2] = EXTRA_LEN + (((crc & 0x0f) << 4) | (b & 0x0f));
		}
		return code;
	}

	/** CRC-8, polynomial x^8+x^5+x^4+1 (0x31, bits reflected), start value 0. */
	private static byte crc8(byte[] data) {
		int crc = 0;
		for (byte b : data) {
			crc ^= b & 0xff;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8c : crc >>> 1;
			}
		}
		return (byte) crc;
	}
}
