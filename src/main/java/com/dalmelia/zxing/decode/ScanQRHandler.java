/*
 * Drives the scan loop on the UI thread. The constructor starts the decode thread and the preview
 * and asks for the first frame. Each decode_failed asks for another frame. decode_succeeded passes
 * the result on and stops asking, and restart_preview begins a new round. quitSynchronously stops
 * the preview and the decode thread.
 */
package com.dalmelia.zxing.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.dalmelia.apdemo.activity.ScanActivity;
import com.dalmelia.apdemo.util.Ids;
import com.dalmelia.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.Map;

/**
 * The scanner's UI-thread handler: starts the preview and the decode thread, asks for frames until
 * one decodes, and hands the result to {@link ScanActivity#handleDecode}.
 */
public final class ScanQRHandler extends Handler {

	/**
	 * PREVIEW means a frame is being requested or decoded, SUCCESS means the last frame decoded,
	 * and DONE means quitting.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ScanActivity activity;
	private final DecodeThread decodeThread;
	private final CameraManager cameraManager;
	private State state;

	public ScanQRHandler(final ScanActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, baseHints, characterSet,
				new ResultPointCallback() {
					@Override
					public void foundPossibleResultPoint(ResultPoint point) {
						activity.getViewfinderView().addPossibleResultPoint(point);
					}
				});
		decodeThread.start();
		// Starting in SUCCESS lets restartPreviewAndDecode below make the first frame request.
		state = State.SUCCESS;
		this.cameraManager = cameraManager;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == Ids.R_id_restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == Ids.R_id_decode_succeeded) {
			state = State.SUCCESS;
			// No bitmap is passed, and the scale factor is 1.
			activity.handleDecode((Result) message.obj, (Bitmap) null, 1.0f);
		} else if (message.what == Ids.R_id_decode_failed) {
			// Nothing found in that frame: ask for the next one.
			state = State.PREVIEW;
			// getHandler can block briefly until the decode thread's looper is ready.
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), Ids.R_id_decode);
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		// The quit message is queued behind any decode already waiting, so a frame in progress is
		// finished first.
		Message quit = Message.obtain(decodeThread.getHandler(), Ids.R_id_quit);
		quit.sendToTarget();
		try {
			// Wait at most half a second, as the thread may be in the middle of a decode.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Replies posted before the decode thread stopped are dropped, so handleDecode doesn't run
		// after quitting.
		removeMessages(Ids.R_id_decode_succeeded);
		removeMessages(Ids.R_id_decode_failed);
	}

	private void restartPreviewAndDecode() {
		// Ignored unless the last round ended in success, so a restart while frames are still
		// being requested doesn't start a second chain of requests.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), Ids.R_id_decode);
			activity.drawViewfinder();
		}
	}
}
