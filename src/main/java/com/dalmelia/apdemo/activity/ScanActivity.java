/*
 * Runs a full-screen QR scanning screen. It makes sure Wi-Fi is on, opens the camera through
 * CameraManager on a background AsyncTask once the preview surface exists, and lets ScanQRHandler
 * feed decoded results back into handleDecode. A non-empty decoded text sets decodeSucceeded and
 * finishes the activity. The onPause that follows then calls send, which either broadcasts the
 * text locally under send_qr_message or reports a scan error through the extension context.
 * hasSurface decides whether onResume or surfaceCreated starts the camera, and the bound
 * DalmeliaService is told nextBack when the user leaves by back key or button.
 */
package com.dalmelia.apdemo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.zxing.AmbientLightManager;
import com.dalmelia.zxing.BeepManager;
import com.dalmelia.zxing.FinishListener;
import com.dalmelia.zxing.InactivityTimer;
import com.dalmelia.zxing.IntentSource;
import com.dalmelia.zxing.camera.CameraManager;
import com.dalmelia.zxing.decode.ScanQRHandler;
import com.dalmelia.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class ScanActivity extends Activity implements SurfaceHolder.Callback {
	private CameraManager cameraManager;
	private SurfaceView surfaceView;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide whether to
	 * start the camera itself or wait for the surface callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private AmbientLightManager ambientLightManager;

	/**
	 * Set by handleDecode and cleared by resetStatusView. While it is non-null and source is NONE,
	 * the back key restarts the preview instead of leaving.
	 */
	private Result lastResult;
	/**
	 * Result waiting for the decode handler to exist; decodeOrStoreSavedBitmap fills, sends and
	 * clears it.
	 */
	private Result savedResultToShow;
	private ViewfinderView viewfinderView;
	private ScanQRHandler handler;
	private IntentSource source;
	private Collection<BarcodeFormat> decodeFormats;
	private Map<DecodeHintType, ?> decodeHints;
	private String characterSet;
	/**
	 * Text of the latest decode, starting as the empty string. send only broadcasts it when it is
	 * non-empty and decodeSucceeded is set.
	 */
	private String resultString;
	/** 是否解码成功 */
	private boolean decodeSucceeded;

	private ServiceConnection mServiceConnection;
	/**
	 * Null until onServiceConnected runs; both uses below check for null first.
	 */
	private DalmeliaService dalmeliaService;

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// If this Activity is already running and the device is newly
			// unlocked, don't create a second copy
			finish();
			return;
		}
		Utils.updateLanguage(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mContext = this;
		Window window = getWindow();
		window.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(Utils.getResourceIdByName("R.layout.activity_scan"));
		// Paired with onDestroy, which sets the flag back to true.
		GlobalConfig.IS_RECONNECT = false;

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		ambientLightManager = new AmbientLightManager(this);
		decodeSucceeded = false;
		resultString = "";
		// If Wi-Fi is off, the screen tries to turn it on, reports the outcome in a toast and
		// finishes either way. finish() does not return, so the rest of onCreate still runs.
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			boolean isOpenWifi = wifiManager.setWifiEnabled(true);
			if (isOpenWifi) {
				Toast.makeText(
						mContext,
						getResources().getString(
								Utils.getResourceIdByName("R.string.wifi_is_open")),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						mContext,
						getResources().getString(
								Utils.getResourceIdByName("R.string.wifi_is_disable")),
						Toast.LENGTH_SHORT).show();
			}
			finish();
		}
		// Stores the bound service so the back key and the exit button can call nextBack on it.
		mServiceConnection = new ServiceConnection() {

			public void onServiceDisconnected(ComponentName name) {
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				dalmeliaService = ((DalmeliaService.DalmeliaBinder) service).getService();
			}
		};
		// Wires the button in activity_scan to the nextBack-then-finish exit, so that layout must
		// contain the view.
		back();
	}

	@Override
	protected void onStart() {
		// Bound on every start and unbound in onStop, so dalmeliaService may still be null until
		// onServiceConnected runs.
		Intent intent = new Intent(getApplicationContext(), DalmeliaService.class);
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// CameraManager is initialized here rather than in onCreate().
		cameraManager = new CameraManager(getApplication());

		viewfinderView = (ViewfinderView) findViewById(Utils.getResourceIdByName("R.id.viewfinder_view"));
		viewfinderView.setCameraManager(cameraManager);

		// Cleared so the camera task builds a fresh ScanQRHandler. lastResult is cleared so the
		// first back press leaves instead of restarting the preview.
		handler = null;
		lastResult = null;
		surfaceView = (SurfaceView) findViewById(Utils
				.getResourceIdByName("R.id.preview_view"));
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(this);
		}

		beepManager.updatePrefs();
		ambientLightManager.start(cameraManager);

		inactivityTimer.onResume();

		// Resets the decode options on every resume; the handler built in init reads
		// decodeFormats, decodeHints and characterSet.
		source = IntentSource.NONE;
		decodeFormats = null;
		characterSet = null;

	}

	@Override
	protected void onPause() {
		inactivityTimer.onPause();

		ambientLightManager.stop();
		beepManager.close();

		// Quitting the decode handler and closing the driver can block, so they run off the UI
		// thread. The thread works on the handler and cameraManager captured here, so a quick
		// onResume that replaces the fields is not affected.
		final ScanQRHandler oldHandler = handler;
		final CameraManager oldCameraManager = cameraManager;
		handler = null;
		new Thread(new Runnable() {
			public void run() {
				if (oldHandler != null) {
					oldHandler.quitSynchronously();
				}
				oldCameraManager.closeDriver();
			}
		}).start();

		// Without a surface the callback is dropped so onResume can add it again. With a surface
		// it stays registered, so surfaceDestroyed can still clear hasSurface.
		if (!hasSurface) {
			surfaceView = (SurfaceView) findViewById(Utils
					.getResourceIdByName("R.id.preview_view"));
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		// Runs on every pause. A pause that does not follow a successful decode, such as pressing
		// back, ends in the error branch of send.
		send();
		super.onPause();
		LogMgr.d("onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(mServiceConnection);
	}

	@Override
	protected void onDestroy() {
		// Restores the flag that onCreate cleared.
		GlobalConfig.IS_RECONNECT = true;
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True marks the key as handled; branches that defer to super return its answer instead.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键相应事件
			// The service hears nextBack on every back press, even when the press only restarts
			// the preview.
			if (dalmeliaService != null) {
				dalmeliaService.nextBack();
			}
			if (source == IntentSource.NONE && lastResult != null) {
				restartPreviewAfterDelay(0L);
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			// Handle these events so they don't launch the Camera app
			break;
		// Volume keys zoom the preview instead of changing volume, and the key is reported as
		// handled.
		case KeyEvent.KEYCODE_VOLUME_UP:
			cameraManager.zoomIn();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			cameraManager.zoomOut();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged. initCamera still passes it on, and doInBackground then
		// skips init.
		if (holder == null) {
			LogMgr.e("*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Keeps a second surfaceCreated that arrives before surfaceDestroyed from starting the
		// camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume will wait for surfaceCreated rather than start the camera itself.
		hasSurface = false;

	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param scaleFactor
	 *            amount by which thumbnail was scaled
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		inactivityTimer.onActivity();

		lastResult = rawResult;
		beepManager.playBeepSoundAndVibrate();
		resultString = rawResult.getText();
		// Empty text counts as a failed scan: with no intent source the preview restarts at once
		// and the screen stays open. Non-empty text finishes the activity, and the onPause that
		// follows hands it to send.
		if (resultString.equals("")) {
			LogMgr.e("扫描失败");
			if (source == IntentSource.NONE && lastResult != null) {
				restartPreviewAfterDelay(0L);
			}
		} else {
			LogMgr.d("扫描结果" + resultString);
			decodeSucceeded = true;
			finish();
		}

	}

	/**
	 * If a decode handler exists, posts message code 10009 to it after delayMS milliseconds. It
	 * then shows the viewfinder and clears lastResult in every case.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(10009, delayMS);
		}
		resetStatusView();
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	private void resetStatusView() {
		viewfinderView.setVisibility(View.VISIBLE);
		lastResult = null;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Opens the camera off the UI thread. onPreExecute first checks on the UI thread that camera 0
	 * can be opened. If it cannot, it shows a permission toast, turns off auto reconnect and
	 * finishes.
	 */
	private class CamaraAsyncTask extends
			AsyncTask<SurfaceHolder, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isCameraCanUse()) {
				Toast.makeText(ScanActivity.this,
						Utils.getResourceIdByName("R.string.txt_no_camera_permission"),
						Toast.LENGTH_LONG).show();
				// Cancelling before the background step starts keeps init from running when the
				// camera is unusable.
				cancel(true);
				ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
				ScanActivity.this.finish();
			}
		}

		@Override
		protected Void doInBackground(SurfaceHolder... params) {
			SurfaceHolder surfaceHolder = params[0];
			if (surfaceHolder != null) {
				init(surfaceHolder);
			}
			return null;
		}

		/**
		 * check camera can be used ?
		 * @return true if the camera could be opened
		 */
		private boolean isCameraCanUse() {
			// Opens camera 0 and releases it at once. Any exception from open or
			// setDisplayOrientation counts as unusable.
			boolean canUse = true;
			Camera mCamera = null;
			try {
				mCamera = Camera.open(0);
				mCamera.setDisplayOrientation(90);
			} catch (Exception e) {
				canUse = false;
			}
			if (canUse) {
				mCamera.release();
			}
			return canUse;
		}

		private void init(SurfaceHolder surfaceHolder) {
			// Runs on the background thread. It returns early if the camera is already open, opens
			// the driver, asks the UI thread to create the decode handler, then tries to deliver
			// any saved result.
			if (surfaceHolder == null) {
				throw new IllegalStateException("No SurfaceHolder provided");
			}
			if (cameraManager.isOpen()) {
				LogMgr.w("initCamera() while already open -- late SurfaceView callback?");
				return;
			}
			try {
				cameraManager.openDriver(surfaceHolder);
				// The handler is created on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (handler == null) {
							handler = new ScanQRHandler(ScanActivity.this,
									decodeFormats, decodeHints, characterSet,
									cameraManager);
						}
					}
				});
				
				// runOnUiThread posts the handler creation from this background thread, so handler
				// may still be null here. In that case this call only records the null result.
				decodeOrStoreSavedBitmap(null, null);
			} catch (IOException ioe) {
				LogMgr.w(">>>> init Camera Exception : " + ioe.getMessage());
				displayFrameworkBugMessageAndExit();
			} catch (RuntimeException e) {
				LogMgr.w(">>>> init Camera Exception : " + e.getMessage());
				displayFrameworkBugMessageAndExit();
			}
		}

	};
	/**
	 * Initializes the camera and starts the handler to begin previewing.
	 * 
	 * @param surfaceHolder
	 *            The surface object which the camera will draw preview frames
	 *            into.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		new CamaraAsyncTask().execute(surfaceHolder);
	}

	/**
	 * With no handler, the result is kept for later, and a null argument overwrites anything kept.
	 * With a handler, a new result replaces the kept one, any result present is sent as message
	 * 10004, and nothing stays kept. For example, a kept result R plus a call with null sends R; a
	 * null call with nothing kept sends nothing.
	 */
	private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
		// Bitmap isn't used
		if (handler == null) {
			savedResultToShow = result;
		} else {
			if (result != null) {
				savedResultToShow = result;
			}
			if (savedResultToShow != null) {
				Message message = Message.obtain(handler,
						10004,
						savedResultToShow);
				handler.sendMessage(message);
			}
			savedResultToShow = null;
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		// The dialog is built on the UI thread because init calls this method from the background
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivity.this);
				builder.setMessage(getString(Utils.getResourceIdByName("R.string.msg_camera_framework_bug")));
				builder.setPositiveButton(Utils.getResourceIdByName("R.string.button_ok"), new FinishListener(ScanActivity.this));
				builder.setOnCancelListener(new FinishListener(ScanActivity.this));
				builder.show();
			}
		});
	}
	/**
	 * The on-screen exit button mirrors the back key: it notifies the service when one is bound
	 * and always finishes.
	 */
	private void back() {
		findViewById(Utils.getResourceIdByName("R.id.button")).setOnClickListener(new
		View.OnClickListener() {
		@Override public void onClick(View arg0) {
			if (dalmeliaService != null) {
		dalmeliaService.nextBack(); } finish(); } });
	}
	private void send() {
		// Both conditions must hold. decodeSucceeded is only set by a non-empty decode, and
		// resultString starts empty. On success, IS_CONNECT_AGAIN is cleared and the text goes out
		// in a local broadcast with action send_qr_message and extra result. Every other pause
		// reports SweepError to the extension context with an empty argument.
		if (!resultString.isEmpty() && decodeSucceeded) {
			GlobalConfig.IS_CONNECT_AGAIN = false;
			Intent intent = new Intent();
			intent.setAction("send_qr_message");
			intent.putExtra("result", resultString);
			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(mContext);
			broadcastManager.sendBroadcast(intent);
		} else {
			LogMgr.e("扫码出错");
			threeExtensionContext.Instance().NotifyFlash("SweepError", "");
		}
	}

	/**
	 * wifi 切换回调
	 */
	public interface WifiCallback {
		void nextBack();
	}
}
