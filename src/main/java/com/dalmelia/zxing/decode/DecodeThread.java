/*
 * Builds the decode hints once. When started, the thread prepares a looper and creates a
 * DecodeHandler on it. getHandler blocks callers until that handler exists, so the UI thread can
 * send frames right after start.
 */
package com.dalmelia.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.dalmelia.apdemo.activity.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The worker thread that decodes preview frames, so the UI thread never waits on zxing.
 */
final class DecodeThread extends Thread {

	private final ScanActivity activity;
	private final Map<DecodeHintType, Object> hints;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(ScanActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, ResultPointCallback resultPointCallback) {
		this.activity = activity;
		// A new map filled from baseHints, so adding formats and the callback leaves the caller's
		// map untouched.
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		// The robot's codes are QR codes; no requested formats means QR only.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
		}
		// The given formats replace any POSSIBLE_FORMATS entry that came with baseHints.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Lets the reader report candidate points while it decodes; ScanQRHandler passes a
		// callback that draws them on the viewfinder.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	Handler getHandler() {
		try {
			// Waits until run has created the handler. An interrupt ends the wait early and can
			// return null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		// Created after Looper.prepare, so the handler is bound to this thread's looper.
		handler = new DecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
