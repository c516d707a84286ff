/*
 * TextView that animates a trailing ellipsis, cycling one, two and three dots through a format
 * string resource. A Handler reschedules itself after each update; attaching the view starts the
 * loop and detaching stops it.
 */
package com.dalmelia.apdemo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalmelia.apdemo.util.Utils;

@SuppressLint("NewApi")
public class WaitingTextView extends TextView {
    Context context;
    int textNumber;
    int number = 1;
    UpdateHandler updateHandler;

    /**
     * This constructor sets neither context nor the handler, so a view built this way never
     * animates; the null checks in the attach and detach callbacks allow for that.
     */
    public WaitingTextView(Context context) {
        super(context);
    }

    public WaitingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textNumber = Utils.getResourceIdByName("R.string.text_number");
        // The loop that reruns every 400 ms runs while the view is attached to a window.
        updateHandler = new UpdateHandler();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (updateHandler != null) {
            // Removing pending messages first keeps a second attach from starting a second loop
            // that would run at double speed.
            updateHandler.removeMessages(0);
            updateHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (updateHandler != null) {
            // Without this removal the handler would keep updating and rescheduling itself after
            // the view is gone.
            updateHandler.removeMessages(0);
        }
        super.onDetachedFromWindow();
    }


    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int tPosition = msg.what;
            // number runs 1, 2, 3 and back to 1: 1 gives ".", 2 gives "..", and 3 (3 % 3 is 0)
            // gives "..." and resets it.
            if (number % 3 == 1) {
                setText(String.format(WaitingTextView.this.context.getString(textNumber), "."));
                number++;
            } else if (number % 3 == 2) {
                setText(String.format(WaitingTextView.this.context.getString(textNumber), ".."));

                number++;
            } else {
                setText(String.format(WaitingTextView.this.context.getString(textNumber), "..."));
                number = 1;
            }
            // Reposts the same what value, which is 0 when started from attach, so the
            // removeMessages(0) calls can cancel it.
            sendEmptyMessageDelayed(tPosition, 400);
        }
    }
}
