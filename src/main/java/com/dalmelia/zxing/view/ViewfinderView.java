/*
 * Custom view laid over the camera preview. Each onDraw reads the framing square from the
 * CameraManager given by setCameraManager and paints the mask, the corner marks and a moving line.
 * It then draws, and clears, the result points collected since the last draw. Finally it schedules
 * its own redraw of the square 20 ms later, which keeps the line moving. addPossibleResultPoint is
 * called from the decode thread, so the point list is swapped under a lock.
 */
package com.dalmelia.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the framing square, marks its
 * corners, sweeps a scan line through it and shows the points the decoder has found.
 */
public final class ViewfinderView extends View {

	/**
	 * Delay between animation frames, in milliseconds.
	 */
	private static final long ANIMATION_DELAY = 20L;
	/**
	 * Each corner mark is an L shape with arms 40 px long and 6 px thick.
	 */
	private static final int CORNER_LENGTH = 40;
	private static final int CORNER_WIDTH = 6;
	/**
	 * Pixels the line moves per frame. With a 675 px square and 20 ms frames, one sweep takes
	 * about 135 frames, roughly 2.7 s.
	 */
	private static final int LINE_STEP = 5;
	/**
	 * Past 20 points the oldest is dropped, so the list stays small between draws.
	 */
	private static final int MAX_RESULT_POINTS = 20;
	private static final int POINT_SIZE = 6;

	private final Paint paint;
	private final int maskColor;
	private final int frameColor;
	private final int resultPointColor;
	private CameraManager cameraManager;
	/**
	 * Top of the scan line; -1 makes the first draw start the line at the top of the square.
	 */
	private int lineTop = -1;
	private List<ResultPoint> possibleResultPoints;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskColor = getResources().getColor(Utils.getResourceIdByName("R.color.viewfinder_mask"));
		frameColor = getResources().getColor(Utils.getResourceIdByName("R.color.viewfinder_frame"));
		resultPointColor = getResources().getColor(Utils.getResourceIdByName("R.color.possible_result_points"));
		possibleResultPoints = new ArrayList<ResultPoint>(5);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return; // not ready yet, early draw before done configuring
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		paint.setColor(maskColor);
		// Four bands cover everything outside the square: full-width bands above and below it, and
		// strips to its left and right.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		// Each pair of rectangles forms one corner: a horizontal arm and a vertical arm from the
		// same corner point.
		canvas.drawRect(frame.left, frame.top, frame.left + CORNER_LENGTH, frame.top + CORNER_WIDTH, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + CORNER_LENGTH, paint);
		canvas.drawRect(frame.right - CORNER_LENGTH, frame.top, frame.right, frame.top + CORNER_WIDTH, paint);
		canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + CORNER_LENGTH, paint);
		canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + CORNER_LENGTH, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - CORNER_LENGTH, frame.left + CORNER_WIDTH, frame.bottom, paint);
		canvas.drawRect(frame.right - CORNER_LENGTH, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - CORNER_LENGTH, frame.right, frame.bottom, paint);

		// The scan line runs down the square and starts again at the top.
		if (lineTop < frame.top || lineTop >= frame.bottom - 2) {
			// The line is 2 px high, so it wraps once it would reach the bottom edge. A line above
			// the square, as on the first draw, also restarts at the top.
			lineTop = frame.top;
		} else {
			lineTop += LINE_STEP;
		}
		// Inset by the corner width, so the line runs between the vertical corner arms.
		canvas.drawRect(frame.left + CORNER_WIDTH, lineTop, frame.right - CORNER_WIDTH, lineTop + 2, paint);

		List<ResultPoint> currentPossible;
		// The list is swapped rather than cleared, so the decode thread can add to a fresh list
		// while the old one is drawn.
		synchronized (this) {
			currentPossible = possibleResultPoints;
			possibleResultPoints = new ArrayList<ResultPoint>(5);
		}
		if (!currentPossible.isEmpty()) {
			Rect previewFrame = cameraManager.getFramingRectInPreview();
			if (previewFrame != null) {
				// Points are in crop coordinates, and scaling maps them onto the screen square.
				// For example, a 675 px square over a 450 px crop gives 1.5, so x = 100 lands at
				// frame.left + 150.
				float scaleX = frame.width() / (float) previewFrame.width();
				float scaleY = frame.height() / (float) previewFrame.height();
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(frame.left + (int) (point.getX() * scaleX),
							frame.top + (int) (point.getY() * scaleY), POINT_SIZE, paint);
				}
			}
		}

		// Invalidates only the square, because the mask outside it doesn't change between frames.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * Redraws the whole view, not only the square.
	 */
	public void drawViewfinder() {
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			possibleResultPoints.add(point);
			if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
				possibleResultPoints.remove(0);
			}
		}
	}
}
