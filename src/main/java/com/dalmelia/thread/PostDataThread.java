/*
 * Runs one HTTP POST on a background thread and reports the outcome to a Handler. The constructor
 * stores the target URI, form fields, handler and two message codes; start() then runs postData.
 * It sends the success code with the parsed JSON object as msg.obj. On failure it sends the
 * failure code with null; that happens when the request returns no entity or throws a protocol or
 * IO error.
 */
package com.dalmelia.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.utils.HttpClientUtil;
import com.dalmelia.utils.Resolve;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PostDataThread extends Thread {

	private String uri;
	private Map<String, String> map;
	private Handler handler;
	private Context context;
	/**
	 * Passing -1 for either code suppresses that message, since sendEmptyMessage skips the -1
	 * value.
	 */
	private int msgWhat_OK_SUBMISSION;
	private int msgWhat_SUBMISSION_FAILED;
	private HttpClientUtil httpClientUtil = HttpClientUtil.getInstance();

	/**
	 * 有参数
	 * 
	 * @param uri
	 * @param map
	 * @param handler
	 * @param msgWhat_OK_SUBMISSION
	 * @param msgWhat_SUBMISSION_FAILED
	 */
	public PostDataThread(Context context, String uri, Map<String, String> map,
			Handler handler, int msgWhat_OK_SUBMISSION,
			int msgWhat_SUBMISSION_FAILED) {
		this.uri = uri;
		this.map = map;
		this.handler = handler;
		this.context = context;
		this.msgWhat_OK_SUBMISSION = msgWhat_OK_SUBMISSION;
		this.msgWhat_SUBMISSION_FAILED = msgWhat_SUBMISSION_FAILED;
	}

	@Override
	public void run() {
		super.run();

		postData(context, uri, map);

	}

	private void postData(Context context, String uri,Map<String, String> map) {
		System.out.println("uri="+uri);
		try {
			HttpEntity he = httpClientUtil.postRequest(context, uri, map);
            // A null entity is reported the same way as a thrown error.
            if(he==null) sendEmptyMessage(msgWhat_SUBMISSION_FAILED,null);

			else {
				// The body is decoded as UTF-8 before being parsed.
				String responseText = EntityUtils.toString(he,"UTF-8");
            	JSONObject obj = (JSONObject) Resolve.getInstance().json(responseText);
				
				sendEmptyMessage(msgWhat_OK_SUBMISSION,obj);
			}
		} catch (ClientProtocolException e) {
			LogMgr.e("ClientProtocolException", "提交请求异常");
			sendEmptyMessage(msgWhat_SUBMISSION_FAILED,null);

		} catch (IOException e) {
			LogMgr.e("IOException", "提交时IO流处理异常");
			sendEmptyMessage(msgWhat_SUBMISSION_FAILED,null);

		}
	}

	/**
	 * 发送请求结果给handler
	 * 
	 * @param emptyMessage
	 */
	private void sendEmptyMessage(int emptyMessage,Object obj) {
		// With no handler, the result is silently dropped; obtainMessage takes a pooled Message
		// bound to this handler.
		if (emptyMessage != -1 && handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = emptyMessage;
			msg.obj= obj;
			if (handler != null)
				handler.sendMessage(msg);
		}
	}

}
