/*
 * Runs on the decode thread's looper. Each decode message carries one preview frame, which is
 * cropped to the framing rectangle, binarized and read by a reader configured once from the hints.
 * The outcome is posted to the activity's handler. A quit message stops the loop for good.
 */
package com.dalmelia.zxing.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalmelia.apdemo.activity.ScanActivity;
import com.dalmelia.apdemo.util.Ids;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes one preview frame per {@link Ids#R_id_decode} message on the decode thread and answers
 * the activity's handler with decode_succeeded (obj = the Result) or decode_failed.
 */
final class DecodeHandler extends Handler {

	private final ScanActivity activity;
	private final MultiFormatReader multiFormatReader;
	/**
	 * Cleared by quit, so any message still queued behind the quit is dropped.
	 */
	private boolean running = true;

	DecodeHandler(ScanActivity activity, Map<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == Ids.R_id_decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == Ids.R_id_quit) {
			running = false;
			// Ends Looper.loop in DecodeThread.run, which lets the thread finish.
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(data, width, height);
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				// decodeWithState keeps the hints set in the constructor instead of setting them
				// again on each call.
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// no code in this frame
			} finally {
				// Reset after every attempt, so reader state from this frame doesn't carry into
				// the next.
				multiFormatReader.reset();
			}
		}
		// While the activity has a handler, every decode message gets exactly one reply.
		// ScanQRHandler needs that reply to ask for the next frame.
		Handler handler = activity.getHandler();
		if (handler != null) {
			if (rawResult != null) {
				Message.obtain(handler, Ids.R_id_decode_succeeded, rawResult).sendToTarget();
			} else {
				Message.obtain(handler, Ids.R_id_decode_failed).sendToTarget();
			}
		}
	}
}
