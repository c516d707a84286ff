/*
 * Fixes the setup order of every screen and carries the shared tools they use. onCreate creates
 * the handler, utils and image options first, so the hooks that follow can already post messages
 * or load images. sendHandler posts to handler, whose MyHandler passes messages to handlerMessage
 * on the main thread while the screen lives. scanCallback registers a ConnectStateChangeCallback
 * with ScanQRAsyncTask, and its events reach the three connection hooks on the UI thread.
 */
package com.dalmelia.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.interfaced.ConnectStateChangeCallback;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.appsphone.R;
import com.dalmelia.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * Base of the app's screens. onCreate runs the hooks in this order: init (set the layout), initView
 * (look up the views), setViewData (fill them), initEvent (listeners), getData (start the requests).
 * Replies come back through handler to handlerMessage; the robot link's connection events come to
 * onsuccess, onfailure and ondiscontinue once scanCallback() has registered the screen.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	protected String TAG;
	protected Context mContext;
	protected Handler handler;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected MyUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
		mContext = this;
		// Created before the hooks run, because getData may start work that replies through it.
		handler = new MyHandler(this);
		utils = MyUtils.getInstance();
		imageLoader = ImageLoader.getInstance();
		// RGB_565 halves bitmap memory; the waitnet image covers loading, an empty uri and
		// failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.waitnet)
				.showImageForEmptyUri(R.drawable.waitnet).showImageOnFail(R.drawable.waitnet)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		init(savedInstanceState);
		initView();
		setViewData();
		initEvent();
		getData();
	}

	protected abstract void init(Bundle savedInstanceState);

	protected abstract void initView();

	protected abstract void setViewData();

	protected abstract void initEvent();

	protected abstract void getData();

	protected abstract void handlerMessage(Message msg);

	/** The robot link connected. */
	protected abstract void onsuccess(int type, String content);

	/** The robot link failed to connect. */
	protected abstract void onfailure(int type, String content);

	/** The robot link broke off. */
	protected abstract void ondiscontinue(int type);

	public Parse getParse() {
		return Parse.getInstance();
	}

	/** Sends a message with obj to this screen's handlerMessage. */
	protected void sendHandler(int what, Object obj) {
		// handler is null only before onCreate has run, and messages sent then are dropped.
		if (handler != null) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
	}

	/** Makes this screen the one that hears the robot link's connection events, on the UI thread. */
	protected void scanCallback() {
		// Each call hands ScanQRAsyncTask a new callback bound to this screen.
		ScanQRAsyncTask.setScanQRCallBack(new ConnectStateChangeCallback() {
			// Start and keep-live events are ignored here.
			@Override
			public void onStartConnect() {
			}

			@Override
			public void onSuccess(final int type, final String content) {
				// Events are posted to the UI thread, so the hooks can touch views even when the
				// link reports from a worker thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onsuccess(type, content);
					}
				});
			}

			@Override
			public void onFailure(final int type, final String content) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onfailure(type, content);
					}
				});
			}

			@Override
			public void onDiscontinue(final int error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ondiscontinue(error);
					}
				});
			}

			@Override
			public void onKeepLive(byte[] msg) {
			}
		});
	}

	/** Hands messages to the screen's handlerMessage while the screen is alive. */
	public static class MyHandler extends Handler {

		/**
		 * A weak reference lets a finished screen be garbage-collected while messages for it are
		 * still queued.
		 */
		private final WeakReference<BaseFragmentActivity> activity;

		public MyHandler(BaseFragmentActivity activity) {
			super(Looper.getMainLooper());
			this.activity = new WeakReference<BaseFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFragmentActivity a = activity.get();
			// Messages for a collected or finishing screen are dropped.
			if (a != null && !a.isFinishing()) {
				a.handlerMessage(msg);
			}
		}
	}
}
