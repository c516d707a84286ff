/*
 * A shared instance with no state builds a URL-encoded form from a map, POSTs it over
 * HttpURLConnection, and hands the whole reply back as an in-memory HttpEntity.
 */
package com.dalmelia.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Form POSTs to the store's servers.
 */
public class HttpClientUtil {

	private static final int TIMEOUT = 10000;
	private static HttpClientUtil httpClientUtil;

	/**
	 * Created lazily under the class lock, so concurrent first calls get one instance.
	 */
	public static synchronized HttpClientUtil getInstance() {
		if (httpClientUtil == null) {
			httpClientUtil = new HttpClientUtil();
		}
		return httpClientUtil;
	}

	/**
	 * Sends map as a form-urlencoded POST (UTF-8) to url.
	 *
	 * @return the reply's body, or null when there is no network or the reply's status is not 200
	 */
	public HttpEntity postRequest(Context context, String url, Map<String, String> map)
			throws ClientProtocolException, IOException {
		if (!MyUtils.getInstance().isNetworkConnected(context)) {
			return null;
		}
		StringBuilder form = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// Example: {a=x y, b=null} becomes a=x+y&b=, in the map's iteration order; a null
				// or empty map sends an empty body.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			// Closing the output ends the request body before the status is read.
			out.close();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			// The body is read fully into a ByteArrayEntity before disconnect, so the entity stays
			// readable after the connection is gone.
			return new ByteArrayEntity(readAll(conn.getInputStream()));
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads a stream to its end into one array and always closes the stream, even when a read
	 * fails.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
