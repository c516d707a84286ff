/*
 * Wraps the camera for scanning in a fixed portrait layout. openDriver must come first: it opens
 * the camera, attaches the surface and records the screen and preview sizes that the framing
 * rectangles are computed from. After startPreview, requestPreviewFrame delivers one frame at a
 * time to a handler, and the handler asks again for each further frame. closeDriver stops and
 * releases everything and clears the cached rectangles, so the next open computes them again.
 */
package com.dalmelia.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the scanner: opens it on a surface, runs the preview, hands single
 * preview frames to a decode handler, and turns the torch and the zoom.
 */
public final class CameraManager {

	/**
	 * Bounds on the side of the framing square, in screen pixels.
	 */
	private static final int MIN_FRAME_SIZE = 240;
	private static final int MAX_FRAME_SIZE = 1200;

	private final Context context;
	private Camera camera;
	private Point screenResolution;
	/**
	 * Preview frame size in the camera's own landscape orientation, width first.
	 */
	private Point previewResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;
	/**
	 * True once startPreview has run and until the next stop, so repeated start or stop calls are
	 * ignored.
	 */
	private boolean previewing;

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera and shows its preview on the given surface.
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = camera;
		// A second openDriver on an open camera reuses it, rebinding the surface and refreshing
		// the sizes.
		if (theCamera == null) {
			// Camera.open gives the first back-facing camera, or null when the device has none;
			// null becomes an IOException here.
			theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException("No camera");
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);
		// Rotates the on-screen preview for portrait. Frames delivered to callbacks stay
		// landscape, and getFramingRectInPreview accounts for that.
		theCamera.setDisplayOrientation(90);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
		Camera.Parameters parameters = theCamera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only when the camera offers it; otherwise the camera keeps its
		// default mode.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			theCamera.setParameters(parameters);
		}
		// Read after setParameters, so the size is the one in effect for delivered frames.
		Camera.Size size = theCamera.getParameters().getPreviewSize();
		previewResolution = new Point(size.width, size.height);
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			if (previewing) {
				// Clearing the one-shot callback first keeps a pending request from firing after
				// release.
				camera.setOneShotPreviewCallback(null);
				camera.stopPreview();
				previewing = false;
			}
			camera.release();
			camera = null;
			// The cached rectangles are dropped because the next open may bring different sizes.
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to the handler as message {@code what}, with the frame's width
	 * and height as arg1/arg2 and its bytes as obj.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		final Camera theCamera = camera;
		if (theCamera != null && previewing) {
			// One-shot: the camera calls back for a single frame only, so each decode attempt
			// needs a new request. Without a camera, or while not previewing, the call does
			// nothing and no frame arrives.
			theCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// arg1 and arg2 carry the preview size read in openDriver, not a size measured
					// from data.
					Point resolution = previewResolution;
					if (resolution != null && handler != null) {
						handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
					}
				}
			});
		}
	}

	public synchronized void setTorch(boolean on) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			List<String> flashModes = parameters.getSupportedFlashModes();
			String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
			// The mode is set only when the camera lists it, so on a device without a torch the
			// call has no effect.
			if (flashModes != null && flashModes.contains(mode)) {
				parameters.setFlashMode(mode);
				camera.setParameters(parameters);
			}
		}
	}

	/** One zoom step closer (volume up). */
	public synchronized void zoomIn() {
		zoomBy(1);
	}

	/** One zoom step back (volume down). */
	public synchronized void zoomOut() {
		zoomBy(-1);
	}

	private void zoomBy(int step) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.isZoomSupported()) {
				// Clamped to 0..getMaxZoom, so stepping past either end leaves the zoom unchanged.
				// For example, at zoom 30 with a maximum of 30, zoomIn keeps 30.
				int zoom = Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step));
				parameters.setZoom(zoom);
				camera.setParameters(parameters);
			}
		}
	}

	/**
	 * The square on screen where the code should be held, centred, five eighths of the shorter
	 * side of the screen.
	 */
	public synchronized Rect getFramingRect() {
		// Computed once and cached until closeDriver; null before openDriver.
		if (framingRect == null) {
			if (camera == null || screenResolution == null) {
				return null;
			}
			// Example for a 1080 x 1920 screen: 1080 * 5 / 8 = 675, which is inside 240..1200.
			// Then left = (1080 - 675) / 2 = 202 and top = (1920 - 675) / 2 = 622, giving the
			// square (202, 622, 877, 1297).
			int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
			side = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, side));
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The framing rectangle in preview-frame coordinates. The preview is landscape while the screen
	 * is portrait, so the screen's x runs along the frame's y.
	 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect rect = getFramingRect();
			if (rect == null || previewResolution == null) {
				return null;
			}
			Rect inPreview = new Rect(rect);
			// Screen y scales to preview x, and screen x to preview y. With the square above and a
			// 1280 x 720 preview: left = 622 * 1280 / 1920 = 414, right = 1297 * 1280 / 1920 =
			// 864, top = 202 * 720 / 1080 = 134, bottom = 877 * 720 / 1080 = 584. Integer division
			// truncates each value.
			inPreview.left = rect.top * previewResolution.x / screenResolution.y;
			inPreview.right = rect.bottom * previewResolution.x / screenResolution.y;
			inPreview.top = rect.left * previewResolution.y / screenResolution.x;
			inPreview.bottom = rect.right * previewResolution.y / screenResolution.x;
			framingRectInPreview = inPreview;
		}
		return framingRectInPreview;
	}

	/**
	 * The part of a preview frame (YUV, luminance first) inside the framing rectangle.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// Null before openDriver; DecodeHandler then reports the frame as failed.
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return null;
		}
		// Crops the luminance plane only, and the final false asks for no horizontal flip.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
