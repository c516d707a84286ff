package com.dalmelia.utils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Form POSTs to the store's servers (Apache HttpClient).
 */
public class HttpClientUtil {

	private static final int TIMEOUT = 10000;
	private static HttpClientUtil httpClientUtil;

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
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		HttpPost post = new HttpPost(url);
		post.setConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build());
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			// the body is read here, so the connection can be closed before the caller reads it
			return new ByteArrayEntity(EntityUtils.toByteArray(response.getEntity()));
		} finally {
			client.close();
		}
	}
}
