/*
 * Splits its height into 27 equal bands, one per label; onDraw highlights band mChoose, and
 * onTouchEvent maps the finger to a band, calling the listener only when the band changes.
 */
package com.dalmelia.learn.loginmodule.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The country list's side index: draws "#" and A-Z from top to bottom and reports the letter under the finger.
 */
public class MyLetterListView extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener mListener;
    private int mChoose = -1;
    private final Paint mPaint = new Paint();

    public MyLetterListView(Context context) {
        super(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // E.g. a height of 540 gives 20 px per band; text is then 16 px unless 80% of the width is
        // smaller, and "A" (index 1) sits on baseline 20*2-4 = 36.
        float singleHeight = (float) getHeight() / LETTERS.length;
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.DKGRAY);
            float x = getWidth() / 2f - mPaint.measureText(LETTERS[i]) / 2f;
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // E.g. y = 110 on a height of 540: 110/540*27 = 5.5, cut to 5, "E". Truncation toward zero
        // maps a finger slightly above the top to 0 as well.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Equal indexes are skipped, so a slide within one band fires once; y at the
                // bottom edge gives 27 and is ignored.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            default:
                mChoose = -1;
                invalidate();
                break;
        }
        // Returning true claims the whole gesture, so move events keep arriving after the down.
        return true;
    }
}
