/*
 * Arranges children in fixed-size cells. onMeasure measures each visible child to exactly one cell
 * and makes the layout as tall as the rows needed, and onLayout puts the same visible children, in
 * order, into those rows from the top left. Both cell sizes start at 0, which gives empty cells
 * until they are set.
 */
package com.dalmelia.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of cells of one fixed size (setmCellWidth/setmCellHeight): children fill the rows left to
 * right, as many to a row as fit the width, and the layout is as tall as its rows.
 */
public class FixGridLayout extends ViewGroup {

	private int mCellWidth;
	private int mCellHeight;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	/**
	 * A cell width of 0 or less, or a width narrower than one cell, still gives one column, so the
	 * divisions below never divide by zero.
	 */
	private int columns(int width) {
		if (mCellWidth <= 0) {
			return 1;
		}
		return Math.max(1, width / mCellWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(cellWidthSpec, cellHeightSpec);
				count++;
			}
		}
		int cols = columns(width);
		// Rounds up: width 1000 and cell width 300 give 3 columns, and 7 children need (7 + 2) / 3
		// = 3 rows.
		int rows = (count + cols - 1) / cols;
		setMeasuredDimension(width, resolveSize(rows * mCellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns(r - l);
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Gone children are skipped here as in onMeasure, so the index matches the count that
			// set the height.
			if (child.getVisibility() == GONE) {
				continue;
			}
			int x = (index % cols) * mCellWidth;
			int y = (index / cols) * mCellHeight;
			child.layout(x, y, x + mCellWidth, y + mCellHeight);
			index++;
		}
	}
}
