/*
 * PopupWindow subclass whose extra showAtLocation overload shows the window and then dismisses it
 * automatically after a delay. The delay is a message posted to the Handler field, which answers
 * it with dismiss; the constructors only pass their arguments through to PopupWindow.
 */
package com.dalmelia.apdemo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class DalmeliaPopUpWindow extends PopupWindow {


    public DalmeliaPopUpWindow(Context context) {
        super(context);

    }

    public DalmeliaPopUpWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DalmeliaPopUpWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DalmeliaPopUpWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DalmeliaPopUpWindow() {
    }

    public DalmeliaPopUpWindow(View contentView) {
        super(contentView);
    }

    public DalmeliaPopUpWindow(int width, int height) {
        super(width, height);
    }

    public DalmeliaPopUpWindow(View contentView, int width, int height) {
        super(contentView, width, height);

    }

    public DalmeliaPopUpWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * time is the delay in milliseconds before dismiss; each call queues its own message, so
     * several calls schedule several dismisses.
     */
    public void showAtLocation(View parent, int gravity, int x, int y,long time) {
       super.showAtLocation(parent,gravity,x,y);

        mHandler.sendEmptyMessageDelayed(0,time);

    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the window, which must have one.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DalmeliaPopUpWindow.this.dismiss();
                    break;
            }
        }
    };
}
