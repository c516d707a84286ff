/*
 * Runs once through start(). It checks the network, reads the whole reply of a GET as UTF-8 text
 * and parses it with Resolve. It then posts one Message whose what is one of the three codes
 * given, with the JSONObject as obj only on success.
 */
package com.dalmelia.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.Resolve;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * GETs a URL once on its own thread and reports to the handler: the reply's JSONObject as
 * msgWhat_OK, msgWhat_FAILED when there is no network, the request fails or the status is not 200,
 * msgWhat_ERROR when the reply is not a JSON object. A code of -1 sends nothing. Sibling of
 * PostDataThread.
 */
public class GetDataToJSONThread extends Thread {

	/**
	 * Ten seconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10000;

	private Context context;
	private String uri;
	private Handler handler;
	private int msgWhat_OK;
	private int msgWhat_FAILED;
	private int msgWhat_ERROR;

	/**
	 * @param unused every caller passes false; nothing in the callers tells what true would change
	 */
	public GetDataToJSONThread(Context context, String uri, Handler handler, int msgWhat_OK,
			int msgWhat_FAILED, int msgWhat_ERROR, boolean unused) {
		this.context = context;
		this.uri = uri;
		this.handler = handler;
		this.msgWhat_OK = msgWhat_OK;
		this.msgWhat_FAILED = msgWhat_FAILED;
		this.msgWhat_ERROR = msgWhat_ERROR;
	}

	@Override
	public void run() {
		super.run();
		if (!MyUtils.getInstance().isNetworkConnected(context)) {
			send(msgWhat_FAILED, null);
			return;
		}
		String text;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != 200) {
				send(msgWhat_FAILED, null);
				return;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// Reads until the end of the stream so the full body is in memory before the
				// connection closes.
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				text = new String(bytes.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A bad URL, a timeout or a broken read all end here as a failure.
			LogMgr.e("GetDataToJSONThread", "GET " + uri + " failed: " + e);
			send(msgWhat_FAILED, null);
			return;
		} finally {
			// Runs on every exit from the try, including the early return on a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
		Object obj = Resolve.getInstance().json(text);
		// A JSONArray and text that cannot be parsed both count as an error, not a failure.
		if (obj instanceof JSONObject) {
			send(msgWhat_OK, obj);
		} else {
			send(msgWhat_ERROR, null);
		}
	}

	private void send(int what, Object obj) {
		// A -1 code or no handler drops the message, so a caller can ignore an outcome.
		if (what != -1 && handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}
}
