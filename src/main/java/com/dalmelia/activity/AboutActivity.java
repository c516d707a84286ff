/*
 * Shows an about screen with the app's version next to a localized label and the app logo. The
 * back row and the hardware back key both close it. It fills the base activity's hooks: init sets
 * the status bar and layout, initView finds the views, setViewData fills them, and initEvent
 * routes the back row's clicks to onClick.
 */
package com.dalmelia.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.appsphone.R;
import com.dalmelia.base.MyBaseFragmentActivity;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.utils.GetApkVersion;

public class AboutActivity extends MyBaseFragmentActivity {

    private LinearLayout ll_back;
    private TextView tv_version;
    private ImageView iv_logo;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTranslucentStatus();
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_version = (TextView) findViewById(R.id.tv_version);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
    }

    @Override
    protected void setViewData() {
        // The text is the label, a space, then the value GetApkVersion returns. This relies on
        // initView having already found tv_version; otherwise it throws a NullPointerException.
        tv_version.setText(getResources().getString(R.string.banben)+" "+ GetApkVersion.getAppVersionCodeorName(
                getApplicationContext(), 0));

        iv_logo.setImageResource(R.drawable.app_logo);
    }

    @Override
    protected void initEvent() {
        // The activity itself is the listener, so clicks reach onClick below.
        ll_back.setOnClickListener(this);

    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
            finish();
            break;

        default:
            break;
        }

    }

    @Override
    protected void handlerMessage(Message msg) {
        // No message has a case of its own, so every what value falls to default and is ignored.
        switch (msg.what) {

        default:
            break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ishandled;

        // The back key closes the screen and reports the event as handled. Every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            ishandled = true;
        } else {
            ishandled = super.onKeyDown(keyCode, event);
        }

        return ishandled;
    }

    private void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on. Older versions skip the flag but
        // still get the tint manager below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // OR-ing the bit in keeps any flags already set on the window.
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);
    }

    @Override
    protected void onsuccess(int type, String string) {

    }

    @Override
    protected void onfailure(int type, String string) {

    }

    @Override
    protected void ondiscontinue(int port) {

    }
}
