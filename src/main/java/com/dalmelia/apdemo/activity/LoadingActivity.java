/*
 * Shows a full-screen loading screen with a rotating image and closes itself when a local
 * broadcast arrives. The receiver is active only between onStart and onStop. When the broadcast
 * arrives, it posts message 1 to uiHandler, and the handler then finishes the activity.
 */
package com.dalmelia.apdemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

/**
 * 连接机器人时的 loading 页面，收到广播后关闭
 */
public class LoadingActivity extends Activity {
	
    private KillActivityReceiver killActivityReceiver;

	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Created on the thread that builds the activity, so messages are handled on that thread's
	 * looper. Only what == 1 has an effect, and it closes the screen.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LoadingActivity.this.finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogMgr.d("#### ScanC0Activity onCreate");
		super.onCreate(savedInstanceState);
		Utils.updateLanguage(this);
		// Must come before setContentView, like the fullscreen flag after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Utils.getResourceIdByName("R.layout.fragment_connect_robot_loading"));
		ImageView imageView = (ImageView) findViewById(Utils.getResourceIdByName("R.id.progressBar"));
		Animation operatingAnim = AnimationUtils.loadAnimation(this, Utils.getResourceIdByName("R.anim.wifi_loading_dialog_rotate"));
		// A linear interpolator keeps the rotation at a constant speed instead of easing in and
		// out.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			imageView.startAnimation(operatingAnim);
		}
		killActivityReceiver = new KillActivityReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// This registration pairs with the unregister in onStop. A broadcast sent while the screen
		// is stopped is not received, so it does not close the screen.
		registBroadCastReceiver();
	}
	
	@Override
    protected void onStop() {
		super.onStop();
		LogMgr.d("#### ScanC0Activity onStop");
		unRegistBroadCastReceiver();
	}
	
	/**
     * 注册广播接收器
     */
    private void registBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActivityConfigs.BROADCAST_EVENT_SHOW_LOADINGACTIVITY);
        localBroadcastManager.registerReceiver(killActivityReceiver, filter);
    }

    /**
     * 注销广播接收器
     */
    private void unRegistBroadCastReceiver() {
        localBroadcastManager.unregisterReceiver(killActivityReceiver);
    }
    
    public class KillActivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            LogMgr.d(">>>> KillActivityReceiver action = " + action + "  context = " + context.getClass().toString());
            if (ActivityConfigs.BROADCAST_EVENT_SHOW_LOADINGACTIVITY.equals(action))
            {
               // The receiver closes the activity through uiHandler rather than calling finish
               // itself.
               uiHandler.sendEmptyMessage(1);
            }
        }
    }
}
